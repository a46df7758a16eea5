/*
 * Turns each battery broadcast into a whole percentage and passes it to levelListener, which must
 * be set before a broadcast arrives.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public final class BatteryReceiver extends BroadcastReceiver {

    public LevelListener levelListener;
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int percent = 0;
        // Missing extras give 0; integer division truncates, so level 37 of scale 50 gives 74.
        if (level >= 0 && scale > 0) {
            percent = 100 * level / scale;
        }
        levelListener.onLevelChanged(percent);
    }

    public interface LevelListener {
        void onLevelChanged(int level);
    }
}
