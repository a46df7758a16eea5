/*
 * A LinearLayout that reads the index_page_gap dimension in whole pixels when constructed and
 * holds two point drawable ids, with the unselected one at index 0 and the selected one at index
 * 1.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obverix.hqdapp.R;

public class PageIndicator extends LinearLayout {
    private Context context;

    public PageIndicator(final Context context) {
        super(context);
        this.context = context;
        this.pageGap = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.index_page_gap);
    }

    public PageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.pageGap = this.context.getResources()
                .getDimensionPixelOffset(R.dimen.index_page_gap);
    }

    /**
     * Set by both constructors; getDimensionPixelOffset truncates the scaled dimension to an int.
     */
    private int pageGap;

    /**
     * This array initializer runs before either constructor body.
     */
    private int[] pointDrawables = new int[] {
            R.drawable.unselect_point,
            R.drawable.select_point
            };
}
