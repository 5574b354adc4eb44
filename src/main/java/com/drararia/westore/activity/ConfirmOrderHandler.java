package com.drararia.westore.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each message, such as the Alipay result (what 1), to the fragment on the main thread.
 */
class ConfirmOrderHandler extends Handler {

	final ConfirmOrderFragment fragment;

	ConfirmOrderHandler(ConfirmOrderFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		fragment.handleMessage(msg.what, msg);
	}
}
