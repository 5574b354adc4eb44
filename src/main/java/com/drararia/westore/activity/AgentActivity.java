/*
 * Shows a single screen fragment chosen by an int extra that createIntent sets. onCreate maps the
 * extra through newScreen, gives the fragment the whole extras bundle as its arguments and puts it
 * in agent_content. An id newScreen does not know finishes the activity at once. The fragment is
 * kept in a field so that onKeyDown and onActivityResult can forward to it.
 */
package com.drararia.westore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.callenor.haigou.R;
import com.callenor.haigou.wxapi.WeixinPayActivity;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.activity.account.GesturePasswordFragment;

import app.agent.AddressFragment;
import app.agent.AgentPage;
import app.agent.CustomerListFragment;
import app.agent.CustomerListFragment2;
import app.agent.CustomerManageFragment;
import app.agent.CustomerSearchFragment;
import app.agent.InviteMemberFragment;
import app.agent.MemberSearchFragment;
import app.agent.OrderConfirmFragment;
import app.agent.OrderManageFragment;
import app.agent.OrderSearchFragment;
import app.agent.OrderStatusFragment;
import app.agent.PartnerOrderFragment;
import app.agent.SharePanel;
import app.goodsedit.GoodsEditFragment;

/**
 * Hosts one screen, chosen by the id the intent carries. The intent's extras become the screen's
 * arguments. A screen that is not part of this app only finishes.
 */
public class AgentActivity extends FragmentActivity {

	/**
	 * Key of the int extra: createIntent writes it and onCreate reads it.
	 */
	private static final String EXTRA_SCREEN = "com.drararia.westore.EXTRA_SCREEN";

	private BaseFragment fragment;

	public static Intent createIntent(Context context, int screen) {
		return new Intent(context, AgentActivity.class).putExtra(EXTRA_SCREEN, screen);
	}

	/**
	 * Each known id gives a new fragment instance; any other id gives null, including 0, which is
	 * what a missing extra reads as.
	 */
	static BaseFragment newScreen(int screen) {
		switch (screen) {
		case 594198:
			return new CustomerSearchFragment();
		case 65572:
			return new InviteMemberFragment();
		case 9642802:
			return new MemberSearchFragment();
		case 8001:
			return new CustomerManageFragment();
		case 8002:
			return new CustomerListFragment();
		case 8003:
			return new CustomerListFragment2();
		case 8004:
			return new OrderManageFragment();
		case 8005:
			return new PartnerOrderFragment();
		case 8006:
			return new OrderStatusFragment();
		case 8007:
			return new OrderSearchFragment();
		case 8008:
			return new GoodsEditFragment();
		case 8009:
			return new GesturePasswordFragment();
		case 8010:
			return new ConfirmOrderFragment();
		case 8011:
			return new WeixinPayActivity();
		case 8012:
			return new OrderConfirmFragment();
		case 8013:
			return new AgentPage();
		case 8014:
			return new SharePanel();
		case 8015:
			return new AddressFragment();
		default:
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent);
		fragment = newScreen(getIntent().getIntExtra(EXTRA_SCREEN, 0));
		// Return right after finish so no fragment transaction runs for an unknown screen.
		if (fragment == null) {
			finish();
			return;
		}
		// The bundle passed on holds EXTRA_SCREEN as well as the caller's own extras.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.agent_content, fragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The screen sees the key first. BaseFragment's own handling claims back and returns false
		// for every other key, which then falls through to super.
		if (fragment != null && fragment.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (fragment != null) {
			// Every result is also passed on to the kept screen, after the activity's own
			// handling.
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
