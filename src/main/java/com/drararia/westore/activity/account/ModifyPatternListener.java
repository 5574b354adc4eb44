/*
 * Handles the old-pattern check in modify mode. Each wrong pattern lowers the fragment's
 * remainingTries: from 4, the values 3 and 2 show an error and restore the prompt 500 ms later, 1
 * shows a last-chance warning, and 0 starts a logout. A match swaps in a setup view, so later
 * drawings go to SetupPatternListener.
 */
package com.drararia.westore.activity.account;

import android.os.Handler;
import android.text.Html;
import android.view.View;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.ui.gesturelock.GestureLock;

import api.ApiCallback;
import api.ApiTask;

class ModifyPatternListener implements GestureLock.PatternListener {
	
	final GesturePasswordFragment fragment;

	ModifyPatternListener(GesturePasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPatternComplete(String pattern) {

	}

	@Override
	public void onPatternError() {
		fragment.gestureView.setResetDelay(500);
		// The counter is shared with the fragment and reset only by a match.
		fragment.remainingTries--;
		if (fragment.remainingTries > 1) {
			fragment.tipText.setText(Html
					.fromHtml("<font color='#c70c1e'>密码错误</font>"));
		} else if (fragment.remainingTries == 1) {
			fragment.tipText
					.setText(Html
							.fromHtml("<font color='#c70c1e'>还有1次输入机会，输入错误将直接跳到登陆画面，并清除手势密码</font>"));
		}

		if (fragment.remainingTries > 1) {
			new Handler().postDelayed(new ModifyResetTipRunnable(this), 500);

		} else if (fragment.remainingTries <= 0) {
			fragment.tipText
					.setText(Html
							.fromHtml("<font color='#c70c1e'>已经连续4次输错手势密码，系统正在退出登陆并跳到登陆画面、清除手势密码</font>"));
			ApiExecutor.execute(new ApiTask(), new ApiCallback[]{fragment.new LogoutCallback()});
		}
	}

	@Override
	public void onPatternMatched() {
		// Resets to 4, the same value as the fragment's maxTries.
		fragment.remainingTries = 4;
		fragment.tipText.setText("绘制新解锁图案");

		fragment.skipView.setVisibility(View.VISIBLE);
		fragment.lockIndicator.setVisibility(View.VISIBLE);

		// The old checking view must be removed before the setup view is attached to the same
		// container.
		fragment.gestureContainer.removeAllViews();
		fragment.gestureView = fragment.createSetupView();
		fragment.gestureView.setParentView(fragment.gestureContainer);
	}
}
