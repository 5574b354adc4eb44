package com.drararia.westore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callenor.haigou.R;

/**
 * The bar above each screen: back at the left, a title or a custom view, a text or icon button at
 * the right.
 */
public class TitleBar {

	private final View bar;
	private final TextView titleView;
	private final TextView rightButton;
	private final FrameLayout customHolder;

	TitleBar(Context context, View.OnClickListener backListener) {
		bar = View.inflate(context, R.layout.title_bar, null);
		titleView = bar.findViewById(R.id.action_bar_titlebar_title);
		rightButton = bar.findViewById(R.id.action_bar_titlebar_right);
		customHolder = bar.findViewById(R.id.action_bar_titlebar_custom);
		getBackButton().setOnClickListener(backListener);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setShowTitleBar(boolean show) {
		bar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public View getTitleBar() {
		return bar;
	}

	public View getBackButton() {
		return bar.findViewById(R.id.action_bar_titlebar_left_layout);
	}

	public TextView getRightButton() {
		return rightButton;
	}

	public void setRightText(String text, View.OnClickListener listener) {
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(listener);
	}

	/** An icon button at the right: its art, named by its word while the given text is empty. */
	public void setRightButton(String text, View.OnClickListener listener) {
		setRightText(text, listener);
		rightButton.setBackgroundResource(R.drawable.title_bar_search);
		rightButton.setHint(R.string.title_bar_search);
	}

	public void setCustomTitleView(View view) {
		titleView.setVisibility(View.GONE);
		customHolder.removeAllViews();
		customHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
