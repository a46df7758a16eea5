/*
 * Adapts an ImageView as an image target. Drawables and bitmaps go straight into the view, and
 * animated drawables are started. When the base class gives no positive size limit, the
 * ImageView's own max width or height is read by reflection.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public final class ImageViewCallback extends BaseImageTarget {
	public ImageViewCallback(ImageView target) {
		super(target);
	}

	@Override
	public final int getMaxWidth() {
		int width = super.getMaxWidth();
		if (width > 0)
			return width;
		// If viewReference no longer holds the view, the non-positive base value is returned.
		ImageView view = (ImageView) viewReference.get();
		if (view != null) {
			width = getFieldValue(view, "mMaxWidth");
		}
		return width;
	}

	@Override
	public final int getMaxHeight() {
		int height = super.getMaxHeight();
		if (height > 0)
			return height;
		ImageView view = (ImageView) viewReference.get();
		if (view != null) {
			height = getFieldValue(view, "mMaxHeight");
		}
		return height;
	}

	@Override
	public final int getHeight() {
		ImageView view = (ImageView) viewReference.get();
		// While the view is held, height comes from ScaleType.fromView rather than the base class.
		if (view != null)
			return ScaleType.fromView(view);
		return super.getHeight();
	}

	@Override
	protected final void showDrawable(Drawable drawable, View view) {
		ImageView imageView = (ImageView) view;
		imageView.setImageDrawable(drawable);
		// Starting the animation makes frame animations play instead of showing only their first
		// frame.
		if ((drawable instanceof AnimationDrawable)) {
			((AnimationDrawable) drawable).start();
		}
	}

	@Override
	protected final void showBitmap(Bitmap bitmap, View view) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	// Reads a private int field of ImageView by reflection; 0 if unset or unavailable
	private static int getFieldValue(ImageView view, String fieldName) {
		int fieldValue = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int val = ((Integer) field.get(view)).intValue();

			// Only values from 1 to Integer.MAX_VALUE - 1 are kept; 0, negatives and
			// Integer.MAX_VALUE give 0, as does any reflection failure, which is logged.
			if ((val > 0) && (val < Integer.MAX_VALUE))
				fieldValue = val;
		} catch (Exception e) {
			Logger.error(e);
		}
		return fieldValue;
	}
}
