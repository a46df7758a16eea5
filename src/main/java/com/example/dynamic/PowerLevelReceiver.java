package com.example.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

// This BroadcastReceiver receives battery level broadcasts. The battery level 
// data is contained in the Intent that's passed in. The receiver passes the
// level as a percentage to the onLevelChanged() method of the LevelListener.

public class PowerLevelReceiver extends BroadcastReceiver {
    
    // The listener for this receiver
    public LevelListener listener;

    public interface LevelListener {
        void onLevelChanged(int level);
    }
    
    /**
     * The listener must be assigned before the first broadcast arrives, since it is called without
     * a null check.
     */
    @Override
    public void onReceive(Context context, Intent intent){

        // Try to get battery level information from the Intent
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // A missing extra reads as -1, which gives 0 percent. Example: level 37, scale 50 gives
        // 74; integer division truncates.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Calculate the battery level as a percentage
        level = ((level >= 0 && scale > 0) ? (level*100/scale) : 0);
        
        // Signal that the battery level value has changed
        listener.onLevelChanged(level);

    }

}
