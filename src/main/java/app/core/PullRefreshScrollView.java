package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView under a pull-to-refresh header (the overdue page).
 */
public final class PullRefreshScrollView extends PullRefreshLayout<ScrollView> {

	public PullRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The XML children go into the scroll view, below the header. */
	@Override
	public void addView(android.view.View child, int index, android.view.ViewGroup.LayoutParams params) {
		if (refreshableView != null && child != refreshableView && child != headerLayout) {
			refreshableView.addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context);
	}

	/** Ready when the scroll view shows its top. */
	@Override
	protected boolean isReadyForPull() {
		return refreshableView.getScrollY() == 0;
	}
}
