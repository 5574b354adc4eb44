package com.drararia.westore.activity.account;

import java.lang.reflect.Field;

import com.drararia.westore.ApiExecutor;

/**
 * Runs on the main thread when the login finds no network: says so and clears the drawn gesture
 * so it can be drawn again.
 */
class NoNetworkRunnable implements Runnable {

	final GesturePasswordFragment.LoginCallback callback;

	NoNetworkRunnable(GesturePasswordFragment.LoginCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		GesturePasswordFragment fragment = outerFragment();
		if (fragment == null) {
			return;
		}
		ApiExecutor.showToast(fragment.activity, "网络不可用");
		if (fragment.gestureView != null) {
			fragment.gestureView.setResetDelay(0);
		}
	}

	/**
	 * LoginCallback is an inner class and offers no getter for its fragment, so the fragment is
	 * read from the callback's reference to its enclosing instance.
	 */
	private GesturePasswordFragment outerFragment() {
		for (Field field : callback.getClass().getDeclaredFields()) {
			if (GesturePasswordFragment.class.isAssignableFrom(field.getType())) {
				try {
					field.setAccessible(true);
					return (GesturePasswordFragment) field.get(callback);
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}
		return null;
	}
}
