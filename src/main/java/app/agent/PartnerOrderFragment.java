/*
 * Shows partner orders split into four status tabs, each an OrderStatusFragment with its status
 * passed through arguments, under a search header. Checking a tab replaces the content container
 * with that tab's fragment and records it in current. Search text from the keyboard's search
 * action, the Enter key or the header's right button is trimmed and passed to current's search
 * method. Losing focus or tapping the clear icon empties the input, and initBadges puts a fixed
 * "99+" badge on four buttons.
 */
package app.agent;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.activity.MainTabFragmentActivity;
import com.drararia.westore.ui.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class PartnerOrderFragment extends BaseFragment implements
View.OnFocusChangeListener, View.OnKeyListener,
		RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener {

	public static MainTabFragmentActivity activity;
	
	/**
	 * A one-method contract for receiving search text.
	 */
	public static interface SearchCallback{
		
		public void search(String text);
		
	}
	
	private List fragments;
	
	private RadioGroup statusGroup;
	private RadioButton defaultStatusButton;
	private EditText searchInput;
	private RelativeLayout searchHead;
	/**
	 * The fragment last passed to showFragment; the search handlers forward text only when it is
	 * an OrderStatusFragment.
	 */
	BaseFragment current;
	public int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 加载所有fragent
	 */
	private void initFragments() {
		// Rebuilt with new instances on every call, including each onResume.
		fragments = new ArrayList();

		Bundle orderOneListArgs = new Bundle();
		// Every index is an OrderStatusFragment; the order must match onCheckedChanged.
		// order_statue equals index plus 1.
		BaseFragment orderOneListFragment = new OrderStatusFragment();
		// Each fragment gets its own Bundle holding one status constant under STATUE_EXTRA_KEY.
		orderOneListArgs.putString(OrderStatusFragment.STATUE_EXTRA_KEY, OrderStatusFragment.STATUS_UNPAID);
		orderOneListFragment.setArguments(orderOneListArgs);
		fragments.add(orderOneListFragment);

		Bundle orderTwoListArgs = new Bundle();
		BaseFragment orderTwoListFragment = new OrderStatusFragment();
		orderTwoListArgs.putString(OrderStatusFragment.STATUE_EXTRA_KEY, OrderStatusFragment.STATUS_DONE);
		orderTwoListFragment.setArguments(orderTwoListArgs);
		fragments.add(orderTwoListFragment);

		Bundle orderThreeListArgs = new Bundle();
		BaseFragment orderThreeListFragment = new OrderStatusFragment();
		orderThreeListArgs.putString(OrderStatusFragment.STATUE_EXTRA_KEY, OrderStatusFragment.STATUS_UNFINISHED);
		orderThreeListFragment.setArguments(orderThreeListArgs);
		fragments.add(orderThreeListFragment);

		Bundle orderFourListArgs = new Bundle();
		BaseFragment orderFourListFragment = new OrderStatusFragment();
		orderFourListArgs.putString(OrderStatusFragment.STATUE_EXTRA_KEY, OrderStatusFragment.STATUS_REFUND);
		orderFourListFragment.setArguments(orderFourListArgs);
		fragments.add(orderFourListFragment);
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_all_partner_order, null);

		titleBar.setShowTitleBar(false);
		searchHead = findViewById(R.id.order_custom_head_ll);
		// The fragment handles clicks for the header, input, clear icon and right button; onClick
		// dispatches on view id, and the header's id falls to the default case.
		searchHead.setOnClickListener(this);
		searchInput = searchHead
				.findViewById(R.id.order_customer_search);
		searchInput.setOnClickListener(this);
		// Key, editor-action and focus events also go to this fragment, so both Enter and the
		// keyboard's search action run a search.
		searchInput.setOnKeyListener(this);
		searchInput.setOnEditorActionListener(this);
		searchInput.setOnFocusChangeListener(this);
		searchHead.findViewById(R.id.iv_search_clear_icon).setOnClickListener(
				this);
		searchHead.findViewById(R.id.action_bar_titlebar_right).setOnClickListener(this);
		// 加载所有Fragment
		initFragments();

		// Runs after rootView is inflated because it looks up bt1 to bt4 in it.
		initBadges();
		statusGroup = findViewById(R.id.all_partner_order_group);
		statusGroup.setOnCheckedChangeListener(this);
		defaultStatusButton = findViewById(R.id.order_statue_1);
		// showFragment is also called directly below, so index 0 is shown whether or not this
		// check changes the group's state.
		defaultStatusButton.setChecked(true);

		showFragment((BaseFragment) fragments.get(0));
	}

	void initBadges() {
		// Each badge sits at the top right of one button with text "99+", margin 15 and a red
		// background; the four blocks differ only in the target view.
		BadgeView badgeView1 = new BadgeView(super.activity,
				findViewById(R.id.bt1));
		badgeView1.setText("99+");
		badgeView1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView1.setBadgeMargin(15);
		badgeView1.setBadgeBackgroundColor(Color.parseColor("#FF0000"));

		BadgeView badgeView2 = new BadgeView(super.activity,
				findViewById(R.id.bt2));
		badgeView2.setText("99+");
		badgeView2.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView2.setBadgeMargin(15);
		badgeView2.setBadgeBackgroundColor(Color.parseColor("#FF0000"));

		BadgeView badgeView3 = new BadgeView(super.activity,
				findViewById(R.id.bt3));
		badgeView3.setText("99+");
		badgeView3.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView3.setBadgeMargin(15);
		badgeView3.setBadgeBackgroundColor(Color.parseColor("#FF0000"));

		BadgeView badgeView4 = new BadgeView(super.activity,
				findViewById(R.id.bt4));
		badgeView4.setText("99+");
		badgeView4.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView4.setBadgeMargin(15);
		badgeView4.setBadgeBackgroundColor(Color.parseColor("#FF0000"));
	}

	@Override
	public void onResume() {
		// 加载所有fragment
		initFragments();
		// current still points to the previous instance until a tab change calls showFragment
		// again.
		super.onResume();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab ids order_statue_1 to order_statue_4 map to indexes 0 to 3; other ids are ignored.
		switch (checkedId) {
		case R.id.order_statue_1:
			showFragment((BaseFragment) fragments.get(0));
			break;
		case R.id.order_statue_2:
			showFragment((BaseFragment) fragments.get(1));
			break;
		case R.id.order_statue_3:
			showFragment((BaseFragment) fragments.get(2));
			break;
		case R.id.order_statue_4:
			showFragment((BaseFragment) fragments.get(3));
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
		// The search handlers then target the tab just chosen.
		current = fragment;
		FragmentTransaction transaction = super.activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_order_all_partner_content, fragment);
		transaction.commit();
	}
	
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus clears the query text without running a new search.
		if (!hasFocus) {
			searchInput.getText().clear();
		}
	}
	

	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is handled; other actions return false so the editor's
		// default handling proceeds.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Text is trimmed, so "  abc " searches for "abc"; an empty query is still passed on.
			final String text = searchInput.getText().toString().trim();
			if (current instanceof OrderStatusFragment) {
				((OrderStatusFragment) current).search(text);

			}else if (current instanceof OrderStatusFragment) {
				((OrderStatusFragment) current).search(text);
			}

			// true is returned for the search action even when current is not an
			// OrderStatusFragment.
			return true;
		}
		return false;
	}
	
	/**
	 * 回车键盘监听
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Both ACTION_DOWN and ACTION_UP reach the Enter check, and either one triggers a search.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
		case KeyEvent.ACTION_UP:
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				final String text = searchInput.getText().toString().trim();
				if (current instanceof OrderStatusFragment) {
					((OrderStatusFragment) current).search(text);

				}else if (current instanceof OrderStatusFragment) {
					((OrderStatusFragment) current).search(text);
				}
				// Returning true consumes the Enter event, so it is not passed on to the input.
				handled = true;
				break;
			default:
				handled = false;
			}
			break;
		default:
			handled = false;
		}

		return handled;
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first for every view, then the id switch handles the search header
		// controls.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.action_bar_titlebar_right:
			final String text = searchInput.getText().toString().trim();
			if (current instanceof OrderStatusFragment) {
				((OrderStatusFragment) current).search(text);

			}else if (current instanceof OrderStatusFragment) {
				((OrderStatusFragment) current).search(text);
			}
			break;
		case R.id.iv_search_clear_icon:
			// The input is cleared only while the clear icon is shown on screen.
			if (searchHead.findViewById(R.id.iv_search_clear_icon).isShown()) {
				searchInput.getText().clear();
			}
			break;
		case R.id.order_customer_search:
			// Tapping the input makes it focusable, including in touch mode, so it can take
			// keyboard focus.
			searchInput.setFocusable(true);
			searchInput.setFocusableInTouchMode(true);
			break;

		default:
			break;
		}
	}
}
