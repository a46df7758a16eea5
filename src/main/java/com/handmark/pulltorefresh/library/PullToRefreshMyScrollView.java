/*
 * Wraps a MyScrollView in the pull-to-refresh container and decides, from its scroll offset,
 * whether it sits at its top or bottom edge. From API 9 on, the scroll view is an inner subclass
 * that passes each overScrollBy call to OverScrollHelper, together with how far its first child
 * can scroll.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.common.widget.MyScrollView;
import com.obverix.hqdapp.R;

import o.OverScrollHelper;

public class PullToRefreshMyScrollView extends PullToRefreshBase {
	public PullToRefreshMyScrollView(Context context) {
		super(context);
	}

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final int ͺ() {
		return PullToRefreshBase.u2bb.ˊ;
	}

	@Override
	protected final ViewGroup createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView = null;
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			scrollView = new OverScrollScrollView(context, attrs);
		} else {
			scrollView = new MyScrollView(context, attrs);
		}
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected final boolean ˏ() {
		// True only at offset 0, the very top.
		return ((MyScrollView) ˏ).getScrollY() == 0;
	}

	@Override
	protected final boolean ᐝ() {
		View scrollViewChild = ((MyScrollView) ˏ).getChildAt(0);
		if (null != scrollViewChild) {
			// The bottom is reached once the offset hits the first child's height minus this
			// container's height. A 1500 child in a 600 container reaches it from offset 900. With
			// no child the result is false.
			return ((MyScrollView) ˏ).getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}

	@TargetApi(9)
	final class OverScrollScrollView extends MyScrollView {
		public OverScrollScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The range passed on is the first child's height minus the height inside the padding,
			// floored at 0. A 1200 child in a 500 view with 20 and 30 padding gives 750. A shorter
			// child gives 0.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Does all of the hard work...
			OverScrollHelper.overScroll(PullToRefreshMyScrollView.this, deltaX, scrollX, deltaY, scrollY,
					getChildCount() > 0
							? Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()))
							: 0, 0, 1.0F, isTouchEvent);
			return returnValue;
		}
	}
}
