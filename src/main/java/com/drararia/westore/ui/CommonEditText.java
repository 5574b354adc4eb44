package com.drararia.westore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's plain input field, used for the search boxes.
 */
public class CommonEditText extends EditText {

	public CommonEditText(Context context) {
		super(context);
	}

	public CommonEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
