/*
 * Builds and shows a one-field text dialog in a single static call. The text reaches the caller
 * only through OnInputListener, when 确定 is pressed.
 */
package com.drararia.westore.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A dialog asking for one line of text: 确定 hands the text to the listener and closes, 取消 only
 * closes.
 */
public class InputDialog {

	public interface OnInputListener {
		void onInput(String text);
	}

	private InputDialog() {
	}

	public static void show(Context context, String title, String hint,
			final OnInputListener listener) {
		final EditText input = new EditText(context);
		input.setHint(hint);
		FrameLayout frame = new FrameLayout(context);
		// A 20dp side padding in pixels; at density 2.0 the sides get 40px, the top 20px and the
		// bottom none.
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		frame.setPadding(pad, pad / 2, pad, 0);
		frame.addView(input);

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(frame)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// A null listener is allowed; 确定 then only closes the dialog.
						if (listener != null) {
							listener.onInput(input.getText().toString());
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
		// Asks for the keyboard to open with the dialog, which is why it is set before show.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}
}
