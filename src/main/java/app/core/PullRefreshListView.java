package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView under a pull-to-refresh header (the home screen's list).
 */
public final class PullRefreshListView extends PullRefreshLayout<ListView> {
	public final ListView innerListView;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		innerListView = refreshableView;
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (divider, selector...) apply to the list; it gets its own id.
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		innerListView.setAdapter(adapter);
	}

	/** Ready when the list is empty or its first row is fully shown at the top. */
	@Override
	protected boolean isReadyForPull() {
		if (refreshableView.getCount() == 0) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = refreshableView.getChildAt(0);
		return first == null || first.getTop() >= 0;
	}
}
