package com.drararia.westore.activity.account;

/**
 * Puts the original-pattern prompt back 500 ms after a wrong pattern in verify mode.
 */
class VerifyResetTipRunnable implements Runnable {

	final VerifyPatternListener listener;

	VerifyResetTipRunnable(VerifyPatternListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.tipText.setText("请输入原手势密码");
	}
}
