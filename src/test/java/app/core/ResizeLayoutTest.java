package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.obverix.haoqidai.layout.ResizeLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResizeLayoutTest {
    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, 500, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void opensByCallAndClosesByDrag() {
        ResizeLayout layout = new ResizeLayout(RuntimeEnvironment.getApplication());
        View content = new FrameLayout(RuntimeEnvironment.getApplication());
        layout.addView(new FrameLayout(RuntimeEnvironment.getApplication()));
        layout.addView(content);
        final List<String> events = new ArrayList<String>();
        layout.setPanelSlideListener(new ResizeLayout.PanelSlideListener(null) {
            @Override
            public void onPanelOpened(View panel) {
                events.add("opened");
            }

            @Override
            public void onPanelClosed(View panel) {
                events.add("closed");
            }
        });
        layout.setOverhangSize(250);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 1600);

        // Open by call: the content slides right, leaving the 250 px overhang on screen.
        assertTrue(layout.slideTo(1f));
        settle();
        assertEquals(1f, layout.scale, 0f);
        assertEquals(750, content.getLeft());
        assertTrue(layout.opened);

        // Close by dragging the content most of the way back to the left.
        touch(layout, MotionEvent.ACTION_DOWN, 800);
        touch(layout, MotionEvent.ACTION_MOVE, 700);
        touch(layout, MotionEvent.ACTION_MOVE, 50);
        touch(layout, MotionEvent.ACTION_UP, 50);
        settle();
        assertEquals(0f, layout.scale, 0f);
        assertEquals(0, content.getLeft());
        assertEquals(false, layout.opened);

        // Open by dragging right past the middle.
        touch(layout, MotionEvent.ACTION_DOWN, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 200);
        touch(layout, MotionEvent.ACTION_MOVE, 800);
        touch(layout, MotionEvent.ACTION_UP, 800);
        settle();
        assertEquals(750, content.getLeft());
        assertEquals("[opened, closed, opened]", events.toString());
    }
}
