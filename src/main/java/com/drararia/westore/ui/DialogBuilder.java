/*
 * Builds a plain Dialog with no window title. Its content is a vertical LinearLayout holding a
 * title, a message, any added views and then a right-aligned button row. Each part starts hidden;
 * the setters fill in and show their part and return this for chaining. show and dismiss act on
 * the one dialog made in the constructor.
 */
package com.drararia.westore.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with an optional title, a message, an optional content view and up to two buttons.
 * A button hands its click to its listener (which closes the dialog when it wants); a button
 * set without a listener just closes it.
 */
public class DialogBuilder {

	private final Dialog dialog;
	private final LinearLayout content;
	private final TextView titleView;
	private final TextView messageView;
	private final Button negativeButton;
	private final Button positiveButton;

	public DialogBuilder(Context context) {
		// A 16dp base unit in pixels that all spacing scales from; at density 2.0 pad is 32 and
		// the minimum width is 544px (17 × 32).
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		dialog = new Dialog(context);
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(pad, pad, pad, pad / 2);
		content.setMinimumWidth(pad * 17);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setPadding(0, 0, 0, pad / 2);
		titleView.setVisibility(View.GONE);
		content.addView(titleView, matchWidth());

		messageView = new TextView(context);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageView.setVisibility(View.GONE);
		content.addView(messageView, matchWidth());

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		buttons.setPadding(0, pad / 2, 0, 0);
		// The negative button is added first, so it sits left of the positive one under END
		// gravity.
		negativeButton = new Button(context);
		negativeButton.setVisibility(View.GONE);
		buttons.addView(negativeButton);
		positiveButton = new Button(context);
		positiveButton.setVisibility(View.GONE);
		buttons.addView(positiveButton);
		content.addView(buttons, matchWidth());

		dialog.setContentView(content);
	}

	private static LinearLayout.LayoutParams matchWidth() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public DialogBuilder setTitle(String title) {
		titleView.setText(title);
		// A null or empty title hides the view, so it takes no space.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public DialogBuilder setMessage(CharSequence message) {
		messageView.setText(message);
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		return this;
	}

	public DialogBuilder setMessageGravity(int gravity) {
		messageView.setGravity(gravity);
		return this;
	}

	/** Puts a view (for example an option list) under the message. */
	public DialogBuilder setView(View view) {
		// Index childCount − 1 is the button row, so each added view goes after the earlier ones
		// and above the buttons; with the three starting children, the first view goes in at index
		// 2.
		content.addView(view, content.getChildCount() - 1, matchWidth());
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		setButton(positiveButton, text, listener);
		return this;
	}

	public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		setButton(negativeButton, text, listener);
		return this;
	}

	private void setButton(Button button, String text, View.OnClickListener listener) {
		// Calling this again for the same button replaces its text and listener.
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// A missing listener is replaced by one that closes this dialog.
		button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
