package com.drararia.westore.activity.account;

class ModifyResetTipRunnable implements Runnable {
	
	final ModifyPatternListener modifyFragment;

	ModifyResetTipRunnable(ModifyPatternListener modifyFragment) {
		this.modifyFragment = modifyFragment;
	}

	@Override
	public void run() {
		modifyFragment.fragment.tipText.setText("请输入原手势密码");
	}
}
