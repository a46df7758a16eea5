/*
 * While enabled, walks up from a view through its ancestors and appends one index segment to path
 * for each list, grid or pager ancestor. A row at position 3 in a ListView on page 1 of a
 * ViewPager adds "_3_1". Nothing is appended while enabled is false.
 */
package app.core;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListView;

public final class ViewPathBuilder {
	
	boolean enabled;
	StringBuilder path = new StringBuilder();

	public final void appendViewPath(View view) {
		if (enabled) {
			View iter = view;
			while (view.getParent() != null) {
				if (iter.getParent() instanceof ListView) {
					path.append("_" + ((ListView) iter.getParent()).getPositionForView(iter));
				} else if (iter.getParent() instanceof GridView) {
					path.append("_" + ((GridView) iter.getParent()).getPositionForView(iter));
				} else if (iter.getParent() instanceof ViewPager) {
					path.append("_" + ((ViewPager) iter.getParent()).getCurrentItem());
				}
				ViewParent parent2 = iter.getParent();
				// The climb stops at a parent that is not a View, such as the window's view root.
				if (!(parent2 instanceof View)) {
					break;
				}
				iter = (View) parent2;
			}
		}
	}
}
