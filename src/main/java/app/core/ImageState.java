package app.core;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Exposes readiness, emptiness, a tag, a state code and the current bitmap.
 */
public interface ImageState<V extends View> {
    boolean isReady();

    boolean isEmpty();

    Object getTag();

    int getState();

    Bitmap getBitmap();
}
