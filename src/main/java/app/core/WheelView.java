package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel: a vertical strip of rows from a BaseListAdapter with the current item in the middle
 * row. Dragging turns it row by row and it settles on the nearest row; a tap on a row (no drag)
 * tells the changeListeners that row's index.
 */
public class WheelView extends LinearLayout {
	public BaseListAdapter items;
	public boolean circular;
	public int currentItem;
	public final List<OnWheelChangedListener> changeListeners = new LinkedList<OnWheelChangedListener>();

	private int visibleItems = 5;
	private final int rowHeight;
	private final int touchSlop;
	private final ViewRecycler recycler = new ViewRecycler(this);
	private final Paint linePaint = new Paint();
	/** Adapter index of the first child row. */
	private int firstItem;
	/** How far the rows are dragged down from their rest position, in pixels. */
	private int scrollingOffset;
	private float downY;
	private float lastY;
	private boolean dragging;
	private ValueAnimator settleAnimator;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(BaseListAdapter adapter) {
		items = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		removeAllViews();
		recycler.clear();
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		circular = cyclic;
		removeAllViews();
		recycler.clear();
		rebuild();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
		requestLayout();
	}

	/**
	 * Makes index the current item. With animated, the rows slide there from where they are over
	 * duration ms; the current item changes at once either way. An index past the ends wraps on a
	 * cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index, boolean animated, int duration) {
		int count = itemCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!circular) {
				return;
			}
			index = wrap(index);
		}
		if (index == currentItem) {
			return;
		}
		int offset = scrollingOffset + (index - currentItem) * rowHeight;
		currentItem = index;
		if (animated) {
			settle(offset, duration);
		} else {
			scrollingOffset = 0;
			rebuild();
		}
	}

	private int itemCount() {
		return items == null ? 0 : items.getCount();
	}

	private int wrap(int index) {
		int count = itemCount();
		return ((index % count) + count) % count;
	}

	/** Keeps rows for the visible items plus one above and below, and those the offset shows. */
	private void rebuild() {
		if (items == null) {
			return;
		}
		int half = visibleItems / 2;
		int shift = scrollingOffset / rowHeight;
		int start = currentItem - half - 1 - Math.max(shift, 0);
		int end = currentItem + half + 1 + Math.max(-shift, 0);
		ItemRange range = new ItemRange(start, end - start + 1);
		firstItem = recycler.detachOutOfRange(this, firstItem, range);
		if (getChildCount() == 0) {
			firstItem = range.start;
			addView(row(firstItem));
		}
		while (firstItem > range.start) {
			firstItem--;
			addView(row(firstItem), 0);
		}
		while (firstItem + getChildCount() < range.start + range.count) {
			addView(row(firstItem + getChildCount()));
		}
		scrollTo(0, (currentItem - half - firstItem) * rowHeight - scrollingOffset);
		invalidate();
	}

	private View row(int index) {
		View row;
		if (circular ? itemCount() > 0 : index >= 0 && index < itemCount()) {
			row = items.getItem(wrap(index), ViewRecycler.pollView(recycler.headViews), this);
		} else {
			row = items.getEmptyItem(ViewRecycler.pollView(recycler.tailViews), this);
		}
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
		return row;
	}

	/** Moves the rows by dy pixels; each half row passed makes the next item current. */
	private void turn(int dy) {
		int count = itemCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += dy;
		int steps = Math.round(scrollingOffset / (float) rowHeight);
		int target = currentItem - steps;
		if (circular) {
			target = wrap(target);
		} else {
			target = Math.max(0, Math.min(count - 1, target));
			steps = currentItem - target;
		}
		scrollingOffset -= steps * rowHeight;
		if (!circular) {
			// At either end the rows give by at most half a row.
			scrollingOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, scrollingOffset));
		}
		currentItem = target;
		rebuild();
	}

	/** Slides the rows from offset back to rest on the current item. */
	private void settle(int offset, long duration) {
		if (settleAnimator != null) {
			settleAnimator.cancel();
		}
		scrollingOffset = offset;
		rebuild();
		settleAnimator = ValueAnimator.ofInt(offset, 0);
		settleAnimator.setDuration(duration);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollingOffset = (Integer) animation.getAnimatedValue();
				rebuild();
			}
		});
		settleAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(visibleItems * rowHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Lines above and below the middle row mark the current item.
		float top = getScrollY() + (visibleItems / 2) * rowHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, linePaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (items == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (settleAnimator != null) {
				settleAnimator.cancel();
			}
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int dy = (int) (event.getY() - lastY);
				turn(dy);
				lastY += dy;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				settle(scrollingOffset, 200);
			} else {
				if (scrollingOffset != 0) {
					settle(scrollingOffset, 200);
				}
				itemTapped(event.getY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			settle(scrollingOffset, 200);
			break;
		}
		return true;
	}

	/** Tells the listeners the index of the row under y. */
	private void itemTapped(float y) {
		float middle = (visibleItems / 2) * rowHeight + rowHeight / 2f + scrollingOffset;
		int index = currentItem + Math.round((y - middle) / rowHeight);
		if (index < 0 || index >= itemCount()) {
			if (!circular || itemCount() == 0) {
				return;
			}
			index = wrap(index);
		}
		for (OnWheelChangedListener listener : new LinkedList<OnWheelChangedListener>(changeListeners)) {
			listener.onChanged(this, index);
		}
	}
}
