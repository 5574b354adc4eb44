package com.drararia.westore.activity.account;

class VerifyResetTipRunnable implements Runnable {

	final VerifyPatternListener verifyFragment;

	VerifyResetTipRunnable(VerifyPatternListener verifyFragment) {
		this.verifyFragment = verifyFragment;
	}

	@Override
	public void run() {
		verifyFragment.fragment.tipText.setText("请输入原手势密码");
	}
}
