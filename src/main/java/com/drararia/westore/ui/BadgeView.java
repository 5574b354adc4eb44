/*
 * Puts a styled label over a target view by moving the target into a new container. The
 * constructor sets the label's look from the screen density, then attach puts a FrameLayout
 * holding the target and the badge into the target's slot in its parent. Position and margin live
 * in fields. applyPosition turns them into the badge's FrameLayout gravity and margins, and the
 * position and margin setters call it again. When the target has no ViewGroup parent, nothing is
 * moved and the badge is never placed.
 */
package com.drararia.westore.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small rounded label shown over a target view. The constructor puts the target into a
 * FrameLayout that takes its place (and layout params) in its parent, and lays the badge on top.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private final GradientDrawable background = new GradientDrawable();
	private int position = POSITION_TOP_RIGHT;
	private int margin;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// A 5dp default margin in pixels, for example 10px at density 2.0.
		margin = (int) (5 * density);
		background.setCornerRadius(9 * density);
		background.setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		attach(target);
	}

	private void attach(View target) {
		// A null target, or one not yet in a ViewGroup, stops here.
		ViewParent p = target == null ? null : target.getParent();
		if (!(p instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) p;
		// The index and params are read before removal, so the container goes back into the same
		// slot with the same sizing.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		if (parent instanceof RelativeLayout) {
			// Sibling rules name the target's id, so the container that takes its place carries it.
			container.setId(target.getId());
		}
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The badge is added after the target, so it draws on top of it.
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		parent.addView(container, index, lp);
		applyPosition();
	}

	/** 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre. */
	public void setBadgePosition(int position) {
		this.position = position;
		applyPosition();
	}

	/** Distance from the target's edges, in dp. */
	public void setBadgeMargin(int margin) {
		// Given in dp and stored in px; setBadgeMargin(3) at density 3.0 stores 9.
		this.margin = (int) (margin * getResources().getDisplayMetrics().density);
		applyPosition();
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
		invalidate();
	}

	private void applyPosition() {
		// Until attach has placed the badge in its FrameLayout, the settings only stay in the
		// fields.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (position) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			// Any value outside 1, 3, 4 and 5 gives top right, the same as 2.
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		// A centred badge uses no margin, so it sits in the exact middle.
		int m = position == POSITION_CENTER ? 0 : margin;
		lp.setMargins(m, m, m, m);
		// Setting the params again makes the view lay itself out anew.
		setLayoutParams(lp);
	}
}
