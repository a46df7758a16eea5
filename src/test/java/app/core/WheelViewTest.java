package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {
    private static MotionEvent event(int action, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 50, y, 0);
    }

    @Test
    public void dragTurnsCurrentItemAndTapReportsRow() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(context, Robolectric.buildAttributeSet().build());
        wheel.setViewAdapter(new BaseListAdapter(context) {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            protected CharSequence getItemText(int index) {
                return "item " + index;
            }
        });
        wheel.setCyclic(false);
        wheel.setVisibleItems(5);
        final List<Integer> reported = new ArrayList<Integer>();
        wheel.changeListeners.add(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int index) {
                reported.add(index);
            }
        });
        int row = (int) (40 * context.getResources().getDisplayMetrics().density);

        wheel.setCurrentItem(3, false, 0);
        assertEquals(3, wheel.currentItem);
        assertEquals(5 + 2, wheel.getChildCount());

        // A tap one row below the middle reports the next item; the current item stays.
        float middle = 2.5f * row;
        wheel.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, middle + row));
        wheel.dispatchTouchEvent(event(MotionEvent.ACTION_UP, middle + row));
        assertEquals(1, reported.size());
        assertEquals(4, (int) reported.get(0));
        assertEquals(3, wheel.currentItem);

        // Dragging up by two rows turns the wheel two items on; past the end it stops at the last.
        wheel.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, middle));
        wheel.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, middle - row));
        wheel.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, middle - 2 * row));
        assertEquals(5, wheel.currentItem);
        wheel.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, middle - 20 * row));
        wheel.dispatchTouchEvent(event(MotionEvent.ACTION_UP, middle - 20 * row));
        assertEquals(9, wheel.currentItem);
        assertEquals(1, reported.size());
        // Rows 6..12 are kept (two above the middle plus a spare); the middle one shows item 9.
        assertEquals("item 9", ((TextView) wheel.getChildAt(3)).getText().toString());
        assertEquals("", ((TextView) wheel.getChildAt(4)).getText().toString());
    }
}
