/*
 * Forwards a click to onDebouncedClick only if more than 500 ms have passed since the last
 * accepted click.
 */
package app.core;

import android.view.View;

/**
 * 在一定的时间里只处理最前面的View.OnClickListener
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    /**
     * Static, so the 500 ms window is shared by every listener.
     */
    private static long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
            onDebouncedClick(view);
        }
    }

    public abstract void onDebouncedClick(View view);

}
