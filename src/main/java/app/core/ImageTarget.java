/*
 * Describes an image destination: its size limits, its view, whether it is cancelled, and setters
 * for a Drawable or Bitmap that each return a boolean.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract interface ImageTarget {
	public abstract boolean setDrawable(Drawable drawable);

	public abstract int getMaxWidth();

	public abstract int getMaxHeight();

	public abstract boolean isCancelled();

	public abstract boolean setBitmap(Bitmap bitmap);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract View getView();
}
