/*
 * Turns a programmatic scroll or a fling gesture into a stream of vertical step callbacks by
 * polling an Android Scroller from a Handler message loop. startScroll and onFling each reset
 * lastY to 0, restart the scroller and post message 0. Each handled message reports the change in
 * Y since the previous one and re-posts itself until the scroller finishes. When the message-0
 * loop ends, stopScroll reports onScrollStop and posts message 1, whose handling reports
 * onScrollFinish if startScroll had set scrolling. Only startScroll triggers onScrollStart.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Scroller;

public final class ScrollController {
    float flingDistance;
    Handler handler;
    Context context;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    int lastY;
    ScrollListener listener;
    GestureDetector gestureDetector;
    private int stopMode;
    Scroller scroller;
    boolean scrolling;
    private int flingMode;

    public ScrollController(Context context, ScrollListener listener) {
        this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
            public final boolean onScroll(MotionEvent el, MotionEvent e2, float xDis, float yDis) {
                return true;
            }

            public final boolean onFling(MotionEvent el, MotionEvent e2, float xDiv, float yDiv) {
                ScrollController.this.lastY = 0;
                // The cast binds before the division, so a y velocity of -3001 becomes 3001 and
                // then 1500. The sign is flipped, and the Y range is unbounded in both directions.
                ScrollController.this.scroller.fling(0, ScrollController.this.lastY, 0, (int) -yDiv / 2, 0, 0, -2147483647, 2147483647);
                // Clearing pending messages of both kinds before posting 0 keeps a single loop
                // running, even if an earlier scroll or stop was still in flight.
                ScrollController.this.handler.removeMessages(0);
                ScrollController.this.handler.removeMessages(ScrollController.this.stopMode);
                ScrollController.this.handler.sendEmptyMessage(0);
                return true;

            }
        };
        this.flingMode = 0;
        this.stopMode = 1;
        this.handler = new Handler() {
            public final void handleMessage(Message msg) {
                ScrollController.this.scroller.computeScrollOffset();
                int curY = ScrollController.this.scroller.getCurrY();
                // The step is previous Y minus current Y, so movement toward larger Y reports
                // negative steps; zero steps are not reported.
                int subY = ScrollController.this.lastY - curY;
                ScrollController.this.lastY = curY;
                if (subY != 0) {
                    ScrollController.this.listener.onScrollStep(subY);
                }

                int curFinalY = ScrollController.this.scroller.getFinalY();
                // Forcing the scroller finished once current Y equals final Y ends the loop on
                // this same message rather than polling until the scroller's own duration runs
                // out.
                if (Math.abs(curY - curFinalY) <= 0) {
                    int finalY = ScrollController.this.scroller.getFinalY();
                    ScrollController.this.scroller.forceFinished(true);
                }

                if (!ScrollController.this.scroller.isFinished()) {
                    ScrollController.this.handler.sendEmptyMessage(msg.what);
                } else if (msg.what == ScrollController.this.flingMode) {
                    ScrollController.this.stopScroll();
                } else if (ScrollController.this.scrolling) {
                    ScrollController.this.listener.onScrollFinish();
                    ScrollController.this.scrolling = false;
                }

            }
        };
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);
        this.scroller = new Scroller(context);
        this.listener = listener;
        this.context = context;
    }

    public final void startScroll(int dY, int mTime) {
        this.scroller.forceFinished(true);
        this.lastY = 0;
        Scroller scr = this.scroller;
        int time = mTime;
        // A duration of 0 is replaced by 4000 ms.
        if (mTime == 0) {
            time = 4000;
        }
        scr.startScroll(0, 0, 0, dY, time);
        this.handler.removeMessages(0);
        this.handler.removeMessages(this.stopMode);
        this.handler.sendEmptyMessage(0);
        if (!this.scrolling) {
            this.scrolling = true;
            this.listener.onScrollStart();
        }

    }

    final void stopScroll() {
        this.listener.onScrollStop();
        this.handler.removeMessages(0);
        this.handler.removeMessages(this.stopMode);
        this.handler.sendEmptyMessage(this.stopMode);
    }

    /**
     * Leaves every field unset, including handler, scroller and listener, and both message codes
     * at 0.
     */
    public ScrollController() {}

    /**
     * Returns {width, height} of the default display in pixels.
     */
    public static int[] getScreenSize(GestureActivity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return new int[]{wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()};
    }

    public interface ScrollListener {
        void onScrollStart();

        void onScrollFinish();

        void onScrollStep(int step);

        void onScrollStop();
    }
}
