/*
 * Exercises the gesture pattern screen hosted by AgentActivity: setting, checking, changing and
 * skipping a pattern, and giving up after wrong tries. Each test opens the screen with 1235 saved,
 * draws patterns as touch events over its 3×3 grid, and reads the tip text, the saved preference,
 * the login session and the screen it starts.
 */
package com.drararia.westore.activity.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.ShopTestBase;
import com.drararia.westore.activity.AgentActivity;
import com.drararia.westore.activity.MainTabFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GesturePasswordTest extends ShopTestBase {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * verify and modify pick the mode; the saved pattern is reset to 1235 first.
	 */
	GesturePasswordFragment open(boolean verify, boolean modify) {
		ApiExecutor.putPreference(app, "gesture_password", "1235");
		AgentActivity a = Robolectric.buildActivity(AgentActivity.class, AgentActivity.createIntent(app, 8009)
				.putExtra("com.drararia.westore.EXTRA_VALUE", verify)
				.putExtra(GesturePasswordFragment.MODIFY_GESTURE_PASSWORD, modify)).setup().get();
		return (GesturePasswordFragment) a.getSupportFragmentManager().findFragmentById(R.id.agent_content);
	}

	/** Draws the cells as one touch down, a move over each next cell, and up. */
	static String draw(GesturePasswordFragment f, String cells) {
		View v = f.gestureView;
		for (int i = 0; i <= cells.length(); i++) {
			// Cells 1 to 9 fill the grid row by row: '5' gives n=4, column 1, row 1, the view's
			// centre. The extra last round repeats the last cell for the UP event.
			int n = cells.charAt(Math.min(i, cells.length() - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length() ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (n % 3 + .5f) * v.getWidth() / 3, (n / 3 + .5f) * v.getHeight() / 3, 0));
		}
		return f.tipText.getText().toString();
	}

	String saved() {
		return ApiExecutor.getPreference(app, "gesture_password", "");
	}

	/**
	 * Passes once the screen finished itself and started the main tab screen.
	 */
	void assertMainOpened(GesturePasswordFragment f) throws Exception {
		waitFor(() -> f.activity.isFinishing() && shadowOf(f.activity).peekNextStartedActivity() != null);
		assertEquals(MainTabFragmentActivity.class.getName(), nextStarted(f.activity).getComponent().getClassName());
	}

	@Test
	public void setupStoresThePatternAndLogsIn() throws Exception {
		ApiExecutor.putPreference(app, "logined_username", "agent01");
		ApiExecutor.putPreference(app, "logined_user_password", "123456");
		AgentApplication.getLoginSession(app).setLoggedIn(false);
		GesturePasswordFragment f = open(false, false);
		// A first valid draw asks for a second.
		assertEquals("再次绘制解锁图案", draw(f, "7895"));
		draw(f, "7895");
		assertEquals("7895", saved());
		assertMainOpened(f);
		assertTrue(AgentApplication.getLoginSession(app).isLoggedIn());
	}

	@Test
	public void verifyOpensTheMainScreen() throws Exception {
		GesturePasswordFragment f = open(true, false);
		draw(f, "1235");
		assertMainOpened(f);
	}

	@Test
	public void setupNeedsFourPointsAndTwoEqualDraws() throws Exception {
		GesturePasswordFragment f = open(false, false);
		assertEquals("手势密码至少需要4个点，请重新设置", draw(f, "123"));
		draw(f, "7895");
		assertEquals("与上一次绘制不一致，请重新设置", draw(f, "7896"));
		// Rejected setups leave the earlier pattern saved.
		assertEquals("1235", saved());
	}

	@Test
	public void fourWrongDrawsLogOut() throws Exception {
		ApiExecutor.putPreference(app, "logined_user_password", "123456");
		GesturePasswordFragment f = open(true, false);
		assertEquals("密码错误", draw(f, "9874"));
		settle();
		// The wrong-pattern tip is replaced after a delay, which settle() lets pass.
		assertEquals("请输入原手势密码", f.tipText.getText().toString());
		draw(f, "9874");
		assertEquals("还有1次输入机会，如果再次输入错误将直接跳到登陆画面，并清除手势密码", draw(f, "9874"));
		assertEquals("已经连续4次输错手势密码，系统正在退出登陆并跳到登陆画面、清除手势密码", draw(f, "9874"));
		// After the fourth miss the session ends and pattern and password are cleared, yet the
		// main screen still opens.
		assertMainOpened(f);
		assertFalse(AgentApplication.getLoginSession(app).isLoggedIn());
		assertEquals("", saved() + ApiExecutor.getPreference(app, "logined_user_password", ""));
	}

	@Test
	public void modifyChecksTheOldPatternThenSetsANewOne() throws Exception {
		GesturePasswordFragment f = open(false, true);
		// Modify first checks the old pattern, 1235.
		assertEquals("密码错误", draw(f, "7895"));
		assertEquals("绘制新解锁图案", draw(f, "1235"));
		settle();
		draw(f, "7895");
		draw(f, "7895");
		assertEquals("7895", saved());
	}

	@Test
	public void skipKeepsThePatternAndOtherAccountClearsIt() throws Exception {
		GesturePasswordFragment f = open(false, false);
		f.skipView.performClick();
		assertMainOpened(f);
		assertEquals("1235", saved());
		f = open(true, false);
		// In verify mode the other-account link clears the pattern, while skip kept it.
		f.rootView.findViewById(R.id.fragment_login_account).performClick();
		assertMainOpened(f);
		assertEquals("", saved());
	}
}
