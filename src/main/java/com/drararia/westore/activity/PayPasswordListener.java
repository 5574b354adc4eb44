package com.drararia.westore.activity;

import com.drararia.westore.ApiExecutor;

import api.ApiCallback;
import api.ApiTask;
import app.agent.PasswordDialog;

/**
 * The payment password dialog's callback: a typed password is verified by the server, and the
 * dialog shows the order total.
 */
class PayPasswordListener implements PasswordDialog.PaymentCallback {

	final ConfirmOrderFragment fragment;

	PayPasswordListener(ConfirmOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPasswordEntered(String value) {
		ApiExecutor.execute(new ApiTask(), new ApiCallback[] { fragment.new VerifyPasswordCallback(value) });
	}

	@Override
	public double getAmount() {
		return fragment.orderTotal == null ? 0 : fragment.orderTotal.optDouble("total_amount", 0);
	}
}
