package com.example.iD;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Stack;

import o.AppState;
import o.ClickLogger;

/**
 * Stacks children vertically and watches touches only to log clicks. Interception always returns
 * false, so children still receive every event.
 */
public class DynamicLayout extends ViewGroup {

	private Context context;
	private ClickLogger logger;
	private Stack<View> viewStack;
	private View touchedView;

	/**
	 * Every constructor makes sure the shared AppState.instance exists, then logs through it.
	 */
	public DynamicLayout(Context context) {
		super(context);
		this.context = context;
		if (AppState.instance == null) {
			AppState.instance = new AppState();
		}
		logger = AppState.instance;
	}

	public DynamicLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		if (AppState.instance == null) {
			AppState.instance = new AppState();
		}
		logger = AppState.instance;
	}

	public DynamicLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (AppState.instance == null) {
			AppState.instance = new AppState();
		}
		logger = AppState.instance;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Find out the width and height that the parent wants this view to
		// be. The modes are one of MeasureSpec.EXACTLY, MeasureSpec.AT_MOST
		// or MeasureSpec.UNSPECIFIED.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// The variable specWidth holds the width that we should be. It stays
		// 0 when the width is unspecified.
		int specWidth = 0;
		// With UNSPECIFIED the reported width stays 0.
		switch (widthMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			specWidth = widthSize;
			break;

		case MeasureSpec.UNSPECIFIED:
		default:
			break;
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The height available to our children, without padding; -1 when the
		// height is unspecified.
		int childHeightMeasureSpec = -1;

		// The height of our content: the available height when EXACTLY,
		// else the sum of the child heights, capped at the available height when AT_MOST.
		int lastHeight = 0;
		// Despite its name, childHeightMeasureSpec holds a size, not a packed spec. With
		// UNSPECIFIED it stays -1 and children are measured without a height limit.
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			// Lay everything out at most that big.
			childHeightMeasureSpec = heightSize - getPaddingTop() - getPaddingBottom();
			break;

		case MeasureSpec.EXACTLY:
			// Lay everything out that big.
			childHeightMeasureSpec = heightSize - getPaddingTop() - getPaddingBottom();
			lastHeight = childHeightMeasureSpec;
			break;

		case MeasureSpec.UNSPECIFIED:
		default:
			break;
		}

		int childCount = getChildCount();
		int maxHeight = 0;

		// The width available to our children, without padding.
		int childWidthSize = specWidth - getPaddingLeft() - getPaddingRight();

		for (int i = 0; i < childCount; ++i) {
			// Ignore the views that are GONE since we aren't even
			// trying to decide where they should go.
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();

			if (child.getVisibility() != GONE) {
				int childWidthMeasureSpec = 0;

				// WRAP_CONTENT children may be at most as wide as the
				// available width, MATCH_PARENT children exactly as wide,
				// and others get exactly the width they ask for.

				if (lp.width == LayoutParams.WRAP_CONTENT) {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.AT_MOST);
				} else if (lp.width == LayoutParams.MATCH_PARENT) {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
				} else {
					childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
				}

				int childHeightMeasureSpecs = 0;

				// The height is treated the same way.

				if (childHeightMeasureSpec < 0
						&& (lp.height == LayoutParams.WRAP_CONTENT || lp.height == LayoutParams.MATCH_PARENT)) {
					childHeightMeasureSpecs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				} else if (lp.height == LayoutParams.WRAP_CONTENT) {
					childHeightMeasureSpecs = MeasureSpec.makeMeasureSpec(childHeightMeasureSpec,
							MeasureSpec.AT_MOST);
				} else if (lp.height == LayoutParams.MATCH_PARENT) {
					childHeightMeasureSpecs = MeasureSpec.makeMeasureSpec(childHeightMeasureSpec, MeasureSpec.EXACTLY);
				} else {
					childHeightMeasureSpecs = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
				}

				child.measure(childWidthMeasureSpec, childHeightMeasureSpecs);

				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				// When our height is not EXACTLY, grow by each stacked child,
				// but with AT_MOST never beyond the available height.
				if (heightMode != MeasureSpec.EXACTLY) {
					lastHeight += childHeight;
					// Example: 300 available and children measuring 450 in total give 300.
					if (heightMode == MeasureSpec.AT_MOST)
						lastHeight = Math.min(lastHeight, childHeightMeasureSpec);

				}
			}
		}

		// Report our width and the content height plus padding.
		maxHeight = lastHeight;
		maxHeight += getPaddingTop() + getPaddingBottom();

		// Example: content 300 plus padding 10 and 10 reports a height of 320.
		setMeasuredDimension(specWidth, maxHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Stack the children vertically, one below the other.
		int y = getPaddingTop();

		int childCount = getChildCount();

		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);

			// Take the height and width of the view.
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();

			// Each child's top is the sum of the measured heights before it, starting at the top padding.
			child.layout(getPaddingLeft(), y, getPaddingLeft() + w, y + h);

			// Increase Y of the next one.
			y += h;

		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN records the topmost leaf under the finger. UP repeats the lookup and logs only if
		// the same view is still on top, so a drag onto another view logs nothing.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Obtain the view stack
			viewStack = new Stack<View>();
			collectViewsAt(this, (int) ev.getRawX(), (int) ev.getRawY());

			// pop the top view
			if (viewStack.isEmpty())
				return false;
			// Traversal pushes later children last, so the popped view is the one drawn on top.
			touchedView = viewStack.pop();
			break;
		case MotionEvent.ACTION_UP:
			viewStack = new Stack<View>();
			collectViewsAt(this, (int) ev.getRawX(), (int) ev.getRawY());

			// pop the top view
			if (viewStack.isEmpty())
				return false;
			View toBeProcessed = viewStack.pop();

			// check if the top view is still the touched view
			if (toBeProcessed != touchedView)
				return false;

			// Log the clicked view
			if (toBeProcessed instanceof Button) {
				try {
					Button btn = (Button) toBeProcessed;
					// A tag that is not a String throws ClassCastException. The catch keeps any
					// logging failure from affecting touch handling.
					logger.logClick(btn.toString(), btn.getText().toString(), (String) btn.getTag(), context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (toBeProcessed instanceof ImageView) {
				try {
					ImageView btn = (ImageView) toBeProcessed;
					logger.logClick(btn.toString(), context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (toBeProcessed instanceof TextView) {
				// EditText extends TextView. This break leaves the switch without logging, so taps
				// on text fields are never logged.
				if (toBeProcessed instanceof EditText)
					break;
				try {
					TextView btn = (TextView) toBeProcessed;
					logger.logClick(btn.toString(), btn.getText().toString(), (String) btn.getTag(), context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	// Pushes the visible leaf views whose on-screen area contains the point.
	private void collectViewsAt(View view, int touchX, int touchY) {
		// A leaf runs the loop once. A group with no children pushes nothing, and a group that is
		// not VISIBLE hides its whole subtree. Only leaves are ever pushed.
		int count = 1;
		if (view instanceof ViewGroup)
			count = ((ViewGroup) view).getChildCount();
		for (int i = 0; i < count; i++) {
			if (!(view instanceof ViewGroup)) {

				Rect r = new Rect();
				view.getGlobalVisibleRect(r);

				if (r.contains(touchX, touchY) && view.getVisibility() == View.VISIBLE) {
					viewStack.push(view);
				}
			} else if (view.getVisibility() == View.VISIBLE) {
				collectViewsAt(((ViewGroup) view).getChildAt(i), touchX, touchY);
			}
		}
	}

}
