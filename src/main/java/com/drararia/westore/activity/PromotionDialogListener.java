/*
 * Holds a confirm-order fragment and a DialogBuilder, and on a click only calls the builder's
 * dismiss.
 */
package com.drararia.westore.activity;

import android.view.View;

import com.drararia.westore.ui.DialogBuilder;

/**
 * The promotion dialog's OK: closes it.
 */
class PromotionDialogListener implements View.OnClickListener {

	final ConfirmOrderFragment fragment;
	final DialogBuilder dialog;

	PromotionDialogListener(ConfirmOrderFragment fragment, DialogBuilder dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
