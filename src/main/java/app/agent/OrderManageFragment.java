/*
 * Hosts two order tabs in a radio group and swaps the chosen child fragment into the content
 * container when the checked tab changes. onCreate copies the Fragement and BackTabMenu intent
 * extras into static fields, which BackClickListener and onKeyDown read to decide whether back
 * closes the activity. initView sets the title and back button, builds the fragment list and
 * checks the first tab, showing index 0.
 */
package app.agent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.callenor.haigou.R;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.activity.MainTabFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderManageFragment extends BaseFragment implements
		RadioGroup.OnCheckedChangeListener {
	

	public static MainTabFragmentActivity activity;
	/**
	 * Static, so the value from the latest onCreate is what BackClickListener and onKeyDown see.
	 */
	static String fragmentExtra = " ";
	static String backTabMenu;// 是否从tab 直接进入全部订单页面
	// Fragement 对象
	private List fragments;

	private RadioGroup radioGroup;
	private RadioButton myOrderRadio;
	public int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();
		fragmentExtra = intent.getStringExtra("Fragement");
		backTabMenu = intent.getStringExtra("BackTabMenu");
		super.onCreate(savedInstanceState);
	}

	/**
	 * 加载所有fragent
	 */
	private void initFragments() {
		// Index 0 is AgentPage and index 1 is PartnerOrderFragment; onCheckedChanged relies on
		// this order.
		fragments = new ArrayList();
		fragments.add(new AgentPage());
		fragments.add(new PartnerOrderFragment());
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_all_order, null);
		// 设置页面标题
		titleBar.setTitle(R.string.order_all_manager);
		titleBar.getBackButton().setOnClickListener(new BackClickListener(this));

		// 加载所有Fragment
		initFragments();
		// 加载其它控件
		radioGroup = findViewById(R.id.radiogroup_order_all);
		radioGroup.setOnCheckedChangeListener(this);
		myOrderRadio = findViewById(R.id.order_radioBtn_my);
		// 默认选中我的订单
		myOrderRadio.setChecked(true);
		// 默认显示第一个页面
		showFragment((BaseFragment) fragments.get(0));
	}

	@Override
	public void onResume() {
		// 加载所有fragment
		initFragments();
		// The list is rebuilt before resuming, so tab switches after a resume show new fragment
		// instances.
		super.onResume();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// Each tab id maps to a fixed index in fragments; unknown ids are ignored.
		case R.id.order_radioBtn_my:
			showFragment((BaseFragment) fragments.get(0));
			break;
		case R.id.order_radioBtn_panter:
			showFragment((BaseFragment) fragments.get(1));
			break;
		default:
			break;
		}
	}

	/**
	 * 显示当前Fragement
	 * 
	 * @param fragment
	 */
	private void showFragment(BaseFragment fragment) {
		// Uses the host activity's fragment manager, replacing whatever occupies the content
		// container.
		FragmentTransaction transaction = super.activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_order_all_content, fragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// With the Fragement extra "code" the activity closes outright; otherwise BackTabMenu
			// decides.
			if ("code".equals(fragmentExtra)) {
				super.activity.finish();
			} else {
				if (!"isTrue".equals(backTabMenu)) {// 从tab 直接进入全部页面时不关闭
					super.activity.finish();
				}
			}

		}
		// The superclass result is returned whether or not finish was called.
		return super.onKeyDown(keyCode, event);
	}

}
