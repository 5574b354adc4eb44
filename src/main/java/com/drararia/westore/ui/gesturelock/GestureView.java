package com.drararia.westore.ui.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture lock pad. A touch down, moves and up connect the cells the finger passes over.
 * <p>
 * Geometry: the view's width and height are each cut into equal thirds; cell n (1..9) centres at
 * column (n-1)%3, row (n-1)/3, that is at x = ((n-1)%3 + 0.5) * width/3 and
 * y = ((n-1)/3 + 0.5) * height/3. A touch point selects a cell when it lies within
 * 0.4 * min(width/3, height/3) of that centre; each cell is taken once.
 * <p>
 * Setup mode (verify false) hands every drawn pattern to onPatternComplete. Verify mode calls
 * onPatternMatched when the pattern equals the saved one, else onPatternError. The drawn path
 * stays until setResetDelay, or until the next touch starts a new one.
 */
public class GestureView extends View {

	private static final int COLOR_IDLE = 0xFFBBBBBB;
	private static final int COLOR_SELECTED = 0xFF2E8AE6;
	private static final int COLOR_ERROR = 0xFFC70C1E;

	private final boolean verify;
	private final String savedPassword;
	private final GestureLock.PatternListener listener;
	private final List<Integer> path = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private boolean drawing;
	private boolean error;
	private float touchX;
	private float touchY;

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clearPath();
		}
	};

	public GestureView(Context context, boolean verify, String savedPassword,
			GestureLock.PatternListener listener) {
		super(context);
		this.verify = verify;
		this.savedPassword = savedPassword == null ? "" : savedPassword;
		this.listener = listener;
		density = getResources().getDisplayMetrics().density;
	}

	/** Adds this view to the parent, filling it. */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Clears the drawn path after the delay (at once for 0). */
	public void setResetDelay(long ms) {
		removeCallbacks(clearTask);
		if (ms <= 0) {
			clearPath();
		} else {
			postDelayed(clearTask, ms);
		}
	}

	void clearPath() {
		path.clear();
		error = false;
		drawing = false;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(clearTask);
			clearPath();
			drawing = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			addCellAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				addCellAt(x, y);
				drawing = false;
				invalidate();
				finishPattern();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPath();
			return true;
		default:
			break;
		}
		touchX = x;
		touchY = y;
		invalidate();
		return true;
	}

	private void finishPattern() {
		if (path.isEmpty() || listener == null) {
			return;
		}
		StringBuilder pattern = new StringBuilder();
		for (int cell : path) {
			pattern.append(cell);
		}
		if (!verify) {
			listener.onPatternComplete(pattern.toString());
		} else if (savedPassword.equals(pattern.toString())) {
			listener.onPatternMatched();
		} else {
			error = true;
			invalidate();
			listener.onPatternError();
		}
	}

	private void addCellAt(float x, float y) {
		float cellW = getWidth() / 3f;
		float cellH = getHeight() / 3f;
		float radius = 0.4f * Math.min(cellW, cellH);
		for (int n = 1; n <= 9; n++) {
			float dx = x - ((n - 1) % 3 + 0.5f) * cellW;
			float dy = y - ((n - 1) / 3 + 0.5f) * cellH;
			if (dx * dx + dy * dy <= radius * radius && !path.contains(n)) {
				path.add(n);
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 3f;
		float cellH = getHeight() / 3f;
		float radius = 0.3f * Math.min(cellW, cellH);
		int active = error ? COLOR_ERROR : COLOR_SELECTED;

		paint.setStrokeWidth(3 * density);
		paint.setColor(active);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 1; i < path.size(); i++) {
			canvas.drawLine(centerX(path.get(i - 1), cellW), centerY(path.get(i - 1), cellH),
					centerX(path.get(i), cellW), centerY(path.get(i), cellH), paint);
		}
		if (drawing && !path.isEmpty()) {
			int last = path.get(path.size() - 1);
			canvas.drawLine(centerX(last, cellW), centerY(last, cellH), touchX, touchY, paint);
		}

		for (int n = 1; n <= 9; n++) {
			float cx = centerX(n, cellW);
			float cy = centerY(n, cellH);
			boolean selected = path.contains(n);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(selected ? active : COLOR_IDLE);
			canvas.drawCircle(cx, cy, radius, paint);
			if (selected) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, radius / 3, paint);
			}
		}
	}

	private static float centerX(int cell, float cellW) {
		return ((cell - 1) % 3 + 0.5f) * cellW;
	}

	private static float centerY(int cell, float cellH) {
		return ((cell - 1) / 3 + 0.5f) * cellH;
	}
}
