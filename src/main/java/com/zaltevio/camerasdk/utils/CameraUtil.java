package com.zaltevio.camerasdk.utils;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Camera helpers. sContext is the context of the screen that opened the camera; it is cleared
 * when the screen's fragment is recycled.
 */
public class CameraUtil {
    public static Context sContext;

    /**
     * Rotation of the screen of sContext in degrees (0, 90, 180, 270); 0 without a context.
     */
    public static int getDisplayRotation() {
        if (sContext == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
