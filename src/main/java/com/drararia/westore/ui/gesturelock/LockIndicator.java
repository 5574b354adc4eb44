/*
 * Draws nine circles in a 3x3 grid: filled blue for each digit 1-9 found in the path string,
 * outlined grey otherwise. setPath stores the string and redraws. Order and repeats in the string
 * make no difference, and other characters are ignored.
 */
package com.drararia.westore.ui.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3x3 preview of a gesture pattern: the cells named in the path string are filled.
 */
public class LockIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private String path = "";

	public LockIndicator(Context context) {
		this(context, null);
	}

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	/** Highlights the cells whose numbers (1-9) appear in the path. */
	public void setPath(String path) {
		this.path = path == null ? "" : path;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for a 30dp square, which resolveSize keeps unless the parent's spec is exact or
		// smaller.
		int size = (int) (30 * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 3f;
		float cellH = getHeight() / 3f;
		float radius = 0.3f * Math.min(cellW, cellH);
		paint.setStrokeWidth(density);
		for (int n = 1; n <= 9; n++) {
			// Cell n is selected when its digit character appears anywhere in the string; for
			// example, n = 5 looks for '5'.
			boolean selected = path.indexOf((char) ('0' + n)) >= 0;
			paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(selected ? 0xFF2E8AE6 : 0xFFBBBBBB);
			// Cell n centres in column (n-1)%3 and row (n-1)/3, so cell 6 lands in the middle row,
			// right column.
			canvas.drawCircle(((n - 1) % 3 + 0.5f) * cellW, ((n - 1) / 3 + 0.5f) * cellH, radius,
					paint);
		}
	}
}
