/*
 * Builds the grid that this pull-to-refresh container wraps, picks its subclass by platform level
 * and gives it the R.id.gridview id. Either subclass sends setEmptyView calls up to the outer
 * container. From API 9 on, the grid also passes each overScrollBy call to OverScrollHelper.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.common.widget.MyGridView;
import com.obverix.hqdapp.R;

import o.OverScrollHelper;
import o.EmptyViewHost;

public class PullToRefreshMyGridView extends PullToRefreshAdapterViewBase {
	public PullToRefreshMyGridView(Context context) {
		super(context);
	}

	public PullToRefreshMyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final int ͺ() {
		return PullToRefreshBase.u2bb.ˊ;
	}

	@Override
	protected final ViewGroup createRefreshableView(Context context, AttributeSet attrs) {
		MyGridView gridView = null;
		// overScrollBy only exists on View from API level 9, so older devices get the plain grid
		// without that override.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			gridView = new OverScrollGridView(context, attrs);
		} else {
			gridView = new CompatGridView(context, attrs);
		}
		gridView.setId(R.id.gridview);
		return gridView;
	}

	@TargetApi(9)
	final class OverScrollGridView extends CompatGridView {
		public OverScrollGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The grid's own result is computed first and returned unchanged. The helper call gets
			// zero for both scroll-range ints and a factor of 1.0.
			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Does all of the hard work...
			OverScrollHelper.overScroll(PullToRefreshMyGridView.this, deltaX, scrollX, deltaY, scrollY, 0, 0,
					1.0F, isTouchEvent);
			return returnValue;
		}
	}

	class CompatGridView extends MyGridView implements EmptyViewHost {
		public CompatGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View v) {
			// Redirects to the outer container. Only setEmptyViewInternal reaches MyGridView's own
			// setEmptyView, through super, so it does not loop back here.
			PullToRefreshMyGridView.this.setEmptyView(v);
		}

		@Override
		public void setEmptyViewInternal(View v) {
			super.setEmptyView(v);
		}
	}
}
