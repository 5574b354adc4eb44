package com.drararia.westore.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * The title bar's back goes the way the back key does in ConfirmOrderFragment.onKeyDown.
 */
class BackClickListener implements View.OnClickListener {

	final ConfirmOrderFragment fragment;

	BackClickListener(ConfirmOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
