package com.drararia.westore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.drararia.westore.activity.MainTabFragmentActivity;

import shopserver.ShopServer;

/**
 * Starts the shop server stand-in on a free loopback port, points the app's server setting at it
 * and logs the seed's member in, as the app's login does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		ApiExecutor.putPreference(RuntimeEnvironment.getApplication(), "api_server", server.url());
		ApiExecutor.putPreference(RuntimeEnvironment.getApplication(), "logined_user_memberId", "m1");
		ApiExecutor.putPreference(RuntimeEnvironment.getApplication(), "logined_username", "m1");
		LoginSession session = AgentApplication.getLoginSession(RuntimeEnvironment.getApplication());
		session.setLoggedIn(true);
		session.setUserInfo(new JSONObject("{\"member_id\":\"m1\",\"name\":\"张三\",\"mobile\":\"13800000001\","
				+ "\"member_lv_id\":\"1\",\"is_partner\":true,\"has_pay_password\":true}"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Starts the launcher as on a device, where its pager lays out its first page before the
	 * server's first answer comes: the server (which answers under its own lock) waits until then.
	 */
	public MainTabFragmentActivity startMain(Intent intent) {
		synchronized (server) {
			return Robolectric.buildActivity(MainTabFragmentActivity.class, intent).setup().get();
		}
	}

	/** Runs the main looper until the condition holds, while server answers come in. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** Lets every running request answer. */
	public static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The texts a person sees on the screen, in order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	/**
	 * Visible, and not a pager's page beside the one it settles on (no frames are drawn here, so
	 * its scroll does not move; its pages are as wide as the pager).
	 */
	public static boolean onScreen(View view) {
		if (view.getParent() instanceof ViewPager) {
			ViewPager pager = (ViewPager) view.getParent();
			if (view.getLeft() != pager.getCurrentItem() * pager.getWidth()) {
				return false;
			}
		}
		return view.getVisibility() == View.VISIBLE;
	}

	private static void collect(View view, List<String> texts) {
		if (!onScreen(view)) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
