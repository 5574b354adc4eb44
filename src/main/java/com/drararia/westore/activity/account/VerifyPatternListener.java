/*
 * Checks the stored pattern in verify mode. Wrong drawings count down the fragment's
 * remainingTries: from 4, the values 3 and 2 show an error and restore the prompt after 500 ms, 1
 * warns that this is the last chance, and 0 starts LogoutCallback. A match resets the counter and
 * then clears the lock, goes to the main screen or logs in, depending on the fragment's flags.
 */
package com.drararia.westore.activity.account;

import android.os.Handler;
import android.text.Html;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.ui.gesturelock.GestureLock;

import api.ApiCallback;
import api.ApiTask;

class VerifyPatternListener implements GestureLock.PatternListener {

	final GesturePasswordFragment fragment;

	VerifyPatternListener(GesturePasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPatternComplete(String pattern) {

	}

	@Override
	public void onPatternError() {
		fragment.gestureView.setResetDelay(500);
		fragment.remainingTries--;
		if (fragment.remainingTries > 1) {
			fragment.tipText.setText(Html
					.fromHtml("<font color='#c70c1e'>密码错误</font>"));
		} else if (fragment.remainingTries == 1) {
			fragment.tipText
					.setText(Html
							.fromHtml("<font color='#c70c1e'>还有1次输入机会，如果再次输入错误将直接跳到登陆画面，并清除手势密码</font>"));
		}

		if (fragment.remainingTries > 1) {
			new Handler().postDelayed(new VerifyResetTipRunnable(this), 500);
		} else if (fragment.remainingTries <= 0) {
			fragment.tipText
					.setText(Html
							.fromHtml("<font color='#c70c1e'>已经连续4次输错手势密码，系统正在退出登陆并跳到登陆画面、清除手势密码</font>"));
			ApiExecutor.execute(new ApiTask(), new ApiCallback[]{fragment.new LogoutCallback()});
		}
	}

	@Override
	public void onPatternMatched() {
		fragment.remainingTries = 4;
		// In title-bar mode a correct pattern turns the gesture lock off by blanking the stored
		// pattern and its flag.
		if (fragment.showTitleBar) {
			ApiExecutor.putPreference(fragment.activity, "gesture_password", "");
			ApiExecutor.putPreference(fragment.activity, "gesture_pw_show", false);
			fragment.activity.finish();
		} else {
			if (fragment.clearOnExit) {
				fragment.goToMain();
			} else {
				// A login request is sent only when the session is not already logged in.
				if (fragment.loginSession.isLoggedIn()) {
					fragment.goToMain();
				} else {
					new ApiTask().execute(fragment.new LoginCallback());
				}
			}
		}
	}
}
