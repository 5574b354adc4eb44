package com.drararia.westore.ui.pulltorefresh.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refresh header above one scrolling view. Dragging down while that view is at its top pulls
 * the header open; releasing it fully open calls
 * {@link OnRefreshListener2#onPullDownToRefresh()} and keeps it showing until
 * {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Refresh callbacks: on a pull down from the top, and kept for a pull up (unused). */
	public interface OnRefreshListener2 {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private final T refreshableView;
	private OnRefreshListener2 listener;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its first row at the top (or shows nothing). */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		this.listener = listener;
	}

	/** Refresh done: hides the header. */
	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	/** Reset: stops any pull, hides the header and goes back to the first row. */
	public void reset() {
		dragging = false;
		onRefreshComplete();
		if (refreshableView instanceof android.widget.AbsListView) {
			((android.widget.AbsListView) refreshableView).setSelection(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(ev.getY());
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(y);
			if (dragging) {
				int pull = (int) ((y - downY) / 2);
				setHeaderHeight(Math.max(0, pull));
				header.setText(pull >= headerHeight ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			checkDragStart(y);
			if (dragging) {
				dragging = false;
				boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (y - downY) / 2 >= headerHeight;
				if (release) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					header.setText("正在刷新...");
					if (listener != null) {
						listener.onPullDownToRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void checkDragStart(float y) {
		if (!dragging && !refreshing && y - downY > touchSlop && isReadyForPull()) {
			dragging = true;
		}
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			header.setLayoutParams(lp);
		}
	}
}
