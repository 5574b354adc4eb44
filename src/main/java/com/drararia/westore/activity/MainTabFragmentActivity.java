/*
 * Shows two tabs and swaps the customer and order management fragments in main_tab_content
 * whenever the RadioGroup selection changes. Both fragments are created once with the activity and
 * reused on every switch.
 */
package com.drararia.westore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.callenor.haigou.R;
import com.drararia.westore.BaseFragment;

import app.agent.CustomerManageFragment;
import app.agent.OrderManageFragment;

/**
 * The launcher: a customer management tab and an order management tab.
 */
public class MainTabFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private final BaseFragment customerTab = new CustomerManageFragment();
	private final BaseFragment orderTab = new OrderManageFragment();

	public static Intent newIntent(Context context) {
		return new Intent(context, MainTabFragmentActivity.class);
	}

	/**
	 * Builds the same intent as newIntent.
	 */
	public static Intent getInstance(Context context) {
		return newIntent(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		RadioGroup tabs = findViewById(R.id.main_tab_group);
		tabs.setOnCheckedChangeListener(this);
		// The listener is registered first, so this check fires onCheckedChanged and places the
		// customer fragment.
		tabs.check(R.id.main_tab_customer);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than the order tab shows the customer tab.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_tab_content, checkedId == R.id.main_tab_order ? orderTab : customerTab).commit();
	}
}
