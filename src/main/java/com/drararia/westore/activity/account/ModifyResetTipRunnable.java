package com.drararia.westore.activity.account;

/**
 * Restores the original-pattern prompt 500 ms after a wrong pattern in modify mode.
 */
class ModifyResetTipRunnable implements Runnable {
	
	final ModifyPatternListener listener;

	ModifyResetTipRunnable(ModifyPatternListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.tipText.setText("请输入原手势密码");
	}
}
