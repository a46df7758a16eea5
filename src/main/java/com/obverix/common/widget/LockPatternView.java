package com.obverix.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid on which a pattern is drawn by touch (GesturePasswordActivity). Each cell the
 * finger enters joins the pattern once; lifting the finger hands the pattern on. The cells drawn
 * show blue (red in the Wrong mode), joined by lines, unless the view is in stealth mode.
 */
public class LockPatternView extends View {

	public enum DisplayMode {
		Correct, Wrong
	}

	/** A cell of the grid, row and column from 0 to 2. */
	public static final class PatternCell {
		public final int row;
		public final int column;

		PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public interface OnPatternListener {
		void onPatternCellAdded(ArrayList pattern);

		void onPatternDetected(ArrayList pattern);
	}

	public final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>();
	public DisplayMode displayMode = DisplayMode.Correct;
	private final boolean[][] drawLookup = new boolean[3][3];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private boolean stealthMode;
	private boolean tactileFeedback = true;
	private float cellWidth;
	private float cellHeight;

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	public void setInStealthMode(boolean stealth) {
		stealthMode = stealth;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPatternDrawLookup() {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				drawLookup[row][column] = false;
			}
		}
	}

	/** The cells as digits, row * 3 + column each: the top row left to right is "012". */
	public static String patternToString(List<PatternCell> cells) {
		StringBuilder out = new StringBuilder();
		for (PatternCell cell : cells) {
			out.append(cell.row * 3 + cell.column);
		}
		return out.toString();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
		cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			clearPatternDrawLookup();
			displayMode = DisplayMode.Correct;
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			addCellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(pattern);
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** A point counts for a cell within a third of the cell's size from its centre. */
	private void addCellAt(float x, float y) {
		if (cellWidth <= 0 || cellHeight <= 0) {
			return;
		}
		int column = (int) ((x - getPaddingLeft()) / cellWidth);
		int row = (int) ((y - getPaddingTop()) / cellHeight);
		if (row < 0 || row > 2 || column < 0 || column > 2 || drawLookup[row][column]) {
			return;
		}
		float dx = x - centerX(column);
		float dy = y - centerY(row);
		if (dx * dx + dy * dy > (cellWidth / 3f) * (cellHeight / 3f)) {
			return;
		}
		drawLookup[row][column] = true;
		pattern.add(new PatternCell(row, column));
		if (tactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (listener != null) {
			listener.onPatternCellAdded(pattern);
		}
		invalidate();
	}

	private float centerX(int column) {
		return getPaddingLeft() + (column + 0.5f) * cellWidth;
	}

	private float centerY(int row) {
		return getPaddingTop() + (row + 0.5f) * cellHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int drawn = displayMode == DisplayMode.Wrong ? 0xFFE53935 : 0xFF1E88E5;
		float radius = Math.min(cellWidth, cellHeight) / 6f;
		paint.setStrokeWidth(radius / 2f);
		for (int i = 1; !stealthMode && i < pattern.size(); i++) {
			PatternCell a = pattern.get(i - 1);
			PatternCell b = pattern.get(i);
			paint.setColor(drawn);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				paint.setColor(drawLookup[row][column] && !stealthMode ? drawn : 0xFFCCCCCC);
				canvas.drawCircle(centerX(column), centerY(row), radius, paint);
			}
		}
	}
}
