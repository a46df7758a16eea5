/*
 * Click listener whose static timestamp makes every instance drop clicks arriving within 500 ms of
 * the last accepted one; dropped clicks don't reset it.
 */
package app.core;

import android.view.View;

public abstract class DebouncedClickListener2 implements View.OnClickListener {
    private static long lastClickTime = 0;

    public abstract void onDebouncedClick(View view);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
    }
}
