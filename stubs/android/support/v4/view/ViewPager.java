// Stands in for the support library's ViewPager: a frame that shows its adapter's fragment
// pages one at a time, switched by setCurrentItem or a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.y_2;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private y_2 adapter;
	private OnPageChangeListener listener;
	private int currentItem;
	private int offscreenPageLimit = 1;
	private final int touchSlop;
	private float downX, downY;
	private boolean dragging;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(y_2 adapter) {
		this.adapter = adapter;
		if (adapter == null) {
			return;
		}
		if (getId() == View.NO_ID) {
			setId(View.generateViewId());
		}
		currentItem = clamp(currentItem);
		adapter.showPage(getId(), currentItem);
	}

	public y_2 getAdapter() {
		return adapter;
	}

	public void setCurrentItem(int item) {
		if (adapter == null) {
			currentItem = Math.max(0, item);
			return;
		}
		item = clamp(item);
		if (item == currentItem) {
			return;
		}
		currentItem = item;
		adapter.showPage(getId(), item);
		if (listener != null) {
			listener.onPageSelected(item);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Every page is kept once added; the limit is only remembered. */
	public void setOffscreenPageLimit(int limit) {
		offscreenPageLimit = Math.max(1, limit);
	}

	public int getOffscreenPageLimit() {
		return offscreenPageLimit;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int clamp(int item) {
		int count = adapter.getCount();
		return Math.max(0, Math.min(item, count - 1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackSwipe(ev);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackSwipe(ev);
		return true;
	}

	/** A horizontal swipe longer than a fifth of the width turns one page. */
	private void trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (!dragging && adapter != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > 2 * Math.abs(dy)) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				if (listener != null) {
					listener.onPageScrollStateChanged(1);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				float moved = ev.getX() - downX;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(moved) > getWidth() / 5f) {
					setCurrentItem(currentItem + (moved < 0 ? 1 : -1));
				}
				if (listener != null) {
					listener.onPageScrollStateChanged(0);
				}
			}
			break;
		default:
			break;
		}
	}
}
