package com.drararia.westore.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

/**
 * Message dialogs with one or two buttons.
 */
public class DialogHelper {

	private DialogHelper() {
	}

	/**
	 * Shows a message dialog and returns it. The positive button always shows (an empty text reads
	 * 确定); the negative one shows when it has a text or a listener (an empty text reads 取消).
	 * A button with a listener hands it the click and leaves closing to it; a button without one
	 * just closes the dialog.
	 */
	public static Dialog showDialog(Context context, String message, String title,
			String positiveText, String negativeText, View.OnClickListener positiveListener,
			boolean cancelable, View.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(TextUtils.isEmpty(positiveText) ? "确定" : positiveText, null);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if (negativeText != null || negativeListener != null) {
			builder.setNegativeButton(TextUtils.isEmpty(negativeText) ? "取消" : negativeText, null);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		bind(dialog.getButton(AlertDialog.BUTTON_POSITIVE), positiveListener);
		bind(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), negativeListener);
		return dialog;
	}

	private static void bind(Button button, View.OnClickListener listener) {
		if (button != null && listener != null) {
			button.setOnClickListener(listener);
		}
	}
}
