package com.drararia.westore;

import android.app.Activity;

import com.drararia.westore.activity.MainTabFragmentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: the server stand-in with its seed, then the launcher, and prints what the
 * screen shows. Run with the README's start command.
 */
public class AppStart extends ShopTestBase {

	@Test
	public void start() throws Exception {
		Activity main = startMain(MainTabFragmentActivity.newIntent(RuntimeEnvironment.getApplication()));
		settle();
		System.out.println("== " + main.getClass().getSimpleName() + " shows:");
		for (String text : visibleTexts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
