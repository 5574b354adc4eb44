// Stands in for the support library's ViewPager: a frame that shows its adapter's fragment
// pages one at a time, switched by setCurrentItem.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.y_2;
import android.util.AttributeSet;
import android.view.View;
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

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(y_2 adapter) {
		this.adapter = adapter;
		if (getId() == View.NO_ID) {
			setId(View.generateViewId());
		}
		currentItem = clamp(currentItem);
		adapter.showPage(getId(), currentItem);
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

	/** Every page is kept once added, so there is no limit to keep. */
	public void setOffscreenPageLimit(int limit) {
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	private int clamp(int item) {
		return Math.max(0, Math.min(item, adapter.getCount() - 1));
	}
}
