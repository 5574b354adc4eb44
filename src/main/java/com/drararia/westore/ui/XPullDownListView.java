/*
 * Extends ListView with a header whose height follows a downward drag from the top, and a footer
 * that loads more. onTouchEvent grows the header to half the drag distance. Releasing it at
 * headerHeight or more sets refreshing and calls onRefresh, and stopRefresh collapses it again.
 * Footer taps and the internal scroll listener both go through startLoadMore, which the flags
 * loadEnabled, loading and refreshing gate; stopLoadMore clears loading. Scroll events are
 * forwarded to any listener given to setOnScrollListener.
 */
package com.drararia.westore.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a "加载更多" footer. A pull down at the top calls
 * onRefresh; tapping the footer, or scrolling to it, calls onLoadMore while loading is enabled.
 */
public class XPullDownListView extends ListView {

	public interface XPullDownListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView headerText;
	private final TextView footerText;
	private final int headerHeight;
	private final int touchSlop;
	private XPullDownListViewListener listener;
	private OnScrollListener scrollListener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private String refreshTime;
	private boolean refreshing;
	private boolean pulling;
	private boolean loadEnabled;
	private boolean loading;
	private float downY;

	public XPullDownListView(Context context) {
		this(context, null);
	}

	public XPullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// This is the release threshold, 60dp in pixels (180 px at density 3), which half the
		// finger travel must reach.
		headerHeight = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Header and footer sit in wrappers, so a zero height or GONE content takes no room.
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setTextColor(Color.GRAY);
		// setHeaderHeight later casts these params to LinearLayout.LayoutParams, which holds
		// because the text view sits in this LinearLayout.
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.GRAY);
		footerText.setText("加载更多");
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (48 * density)));
		addFooterView(footer, null, false);

		// super is called because the overridden setOnScrollListener only stores the caller's
		// listener, so this internal listener stays attached and forwards every event.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				// getCount includes the header and footer rows, so seeing position getCount - 1 at
				// idle means the footer is on screen.
				if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Only a scroll by the user loads more, not a layout that happens to show the footer.
				if (scrollState != SCROLL_STATE_IDLE && first + visible >= total) {
					startLoadMore();
				}
				if (scrollListener != null) {
					scrollListener.onScroll(view, first, visible, total);
				}
			}
		});
	}

	public void setXPullDownListViewListener(XPullDownListViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener for forwarding instead of replacing the internal one.
		scrollListener = l;
	}

	/** Shows the footer and lets it load more, or hides it. */
	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		// Clearing loading and the footer text lets the next startLoadMore run even if
		// stopLoadMore was never called.
		loading = false;
		footerText.setText("加载更多");
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerText.setText("加载更多");
		}
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	void startLoadMore() {
		// Returns without a callback when loading is disabled, a load or refresh is running, or no
		// listener is set; this also stops repeated onScroll calls at the bottom from firing
		// onLoadMore more than once per load.
		if (!loadEnabled || loading || refreshing || listener == null) {
			return;
		}
		loading = true;
		footerText.setText("正在加载...");
		listener.onLoadMore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Records the down point here too, since a child that consumes ACTION_DOWN keeps it
			// from reaching onTouchEvent.
			downY = ev.getY();
			pulling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float y = ev.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = y;
			pulling = false;
			return super.onTouchEvent(ev);
		}
		if (!pulling && !refreshing && action != MotionEvent.ACTION_CANCEL
				&& y - downY > touchSlop && isAtTop()) {
			pulling = true;
			// The list must not take this gesture as a scroll, a tap or a long press.
			cancelListTouch(ev);
		}
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		// The header grows at half the finger travel: a 400 px drag gives 200, which with
		// headerHeight 180 shows 松开刷新.
		int pull = Math.max(0, (int) ((y - downY) / 2));
		if (action == MotionEvent.ACTION_MOVE) {
			setHeaderHeight(pull);
			setHeaderText(pull >= headerHeight ? "松开刷新" : "下拉刷新");
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pulling = false;
			// Only an UP at headerHeight or more refreshes; a cancel or a short pull collapses the
			// header to 0.
			if (action == MotionEvent.ACTION_UP && pull >= headerHeight) {
				refreshing = true;
				setHeaderHeight(headerHeight);
				setHeaderText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
			}
		}
		// While pulling, the list never sees these events, so it neither scrolls nor clicks.
		return true;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void cancelListTouch(MotionEvent ev) {
		// Works on a copy so the caller's event keeps its action; the copy is recycled after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void setHeaderText(String hint) {
		// Adds the last update time on a second line when one has been set.
		headerText.setText(TextUtils.isEmpty(refreshTime) ? hint : hint + "\n最近更新：" + refreshTime);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		// Skips setLayoutParams when the height is unchanged, so move events that map to the same
		// height cause no layout pass.
		if (lp.height != height) {
			lp.height = height;
			headerText.setLayoutParams(lp);
		}
	}
}
