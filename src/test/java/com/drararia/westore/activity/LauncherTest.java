package com.drararia.westore.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.callenor.haigou.R;
import com.drararia.westore.ShopTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LauncherTest extends ShopTestBase {

	@Test
	public void startShowsBothTabsAndTheMemberListFromTheServer() throws Exception {
		final Activity main = startMain(MainTabFragmentActivity.newIntent(RuntimeEnvironment.getApplication()));
		final View screen = main.getWindow().getDecorView();
		waitFor(() -> visibleTexts(screen).contains("李娜"));
		assertTrue(visibleTexts(screen).contains("客户管理"));
		assertTrue(visibleTexts(screen).contains("订单管理"));

		main.findViewById(R.id.main_tab_order).performClick();
		// The order filter group exists only once the order tab is built.
		waitFor(() -> main.findViewById(R.id.radiogroup_order_all) != null);
	}
}
