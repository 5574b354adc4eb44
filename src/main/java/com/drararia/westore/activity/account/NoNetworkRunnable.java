package com.drararia.westore.activity.account;

import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;

/**
 * Runs on the main thread when the login finds no network, and says so.
 */
class NoNetworkRunnable implements Runnable {

	final GesturePasswordFragment.LoginCallback callback;

	NoNetworkRunnable(GesturePasswordFragment.LoginCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		ApiExecutor.showToast(AgentApplication.instance, "网络不可用");
	}
}
