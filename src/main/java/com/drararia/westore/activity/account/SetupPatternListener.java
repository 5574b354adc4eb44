/*
 * Runs the two-step pattern setup: the first valid drawing is remembered and drawn on the
 * indicator, and the second must equal it before it is saved to preferences. Patterns shorter than
 * 4 characters are rejected without using up a step. In setup mode, this listener's error and
 * match callbacks do nothing.
 */
package com.drararia.westore.activity.account;

import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.ui.gesturelock.GestureLock;

import api.ApiTask;

class SetupPatternListener implements GestureLock.PatternListener {

	final GesturePasswordFragment fragment;

	SetupPatternListener(GesturePasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPatternComplete(String pattern) {
		if (pattern.length() < 4) {
			fragment.tipText.setText(Html
					.fromHtml("<font color='#c70c1e'>手势密码至少需要4个点，请重新设置</font>"));
			fragment.gestureView.setResetDelay(100);
		} else {
			if (fragment.firstDraw) {
				fragment.gestureView.setResetDelay(0);
				fragment.tipText.setText("再次绘制解锁图案");
				fragment.firstPattern = pattern;
				fragment.lockIndicator.setPath(pattern);
			} else {
				// On a mismatch, firstPattern is kept, so the user retries only the confirming
				// drawing.
				if (TextUtils.equals(fragment.firstPattern, pattern)) {
					ApiExecutor.putPreference(fragment.activity,
							"gesture_password", pattern);
					ApiExecutor.putPreference(fragment.activity,
							"gesture_pw_show", true);

					Toast.makeText(fragment.activity, "设置成功",
							Toast.LENGTH_SHORT).show();
					fragment.gestureView.setResetDelay(0);

					// Title-bar mode only saves the pattern. clearOnExit goes straight to the main
					// screen, and otherwise a login with the stored credentials runs first.
					if (!fragment.showTitleBar) {
						if (fragment.clearOnExit) {
							fragment.goToMain();
						} else {
							new ApiTask().execute(fragment.new LoginCallback());
						}
					}

					// The activity finishes in every matching case, even while the login request
					// is still pending.
					fragment.activity.finish();
				} else {
					fragment.tipText
							.setText(Html
									.fromHtml("<font color='#c70c1e'>与上一次绘制不一致，请重新设置</font>"));
					fragment.gestureView.setResetDelay(100);
				}
			}

			// Reached only for patterns of at least 4 characters, so a short first drawing still
			// counts as the first.
			fragment.firstDraw = false;
		}
	}

	@Override
	public void onPatternError() {
	}

	@Override
	public void onPatternMatched() {
	}
}
