package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullRefreshListViewTest {
    private final int[] refreshes = new int[1];

    private PullRefreshListView list() {
        PullRefreshListView view = new PullRefreshListView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout<?> refreshView) {
                refreshes[0]++;
            }
        });
        return view;
    }

    private static void drag(View view, float... ys) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    @Test
    public void pullPastHeaderRefreshesAndCompleteResets() {
        PullRefreshListView view = list();
        assertTrue(view.headerLayout.getHeight() > 0);

        drag(view, 10, 40, 60);  // well short of the header's height (the pull moves at half speed)
        assertEquals(0, refreshes[0]);
        assertFalse(view.isRefreshing());

        drag(view, 10, 40, 200, 400, 700);
        assertEquals(1, refreshes[0]);
        assertTrue(view.isRefreshing());

        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        assertEquals(PullRefreshLayout.RESET, view.state);
    }
}
