package com.obverix.common.widget.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * {@link ImageView} that crops the drawn image to a mask bitmap supplied by subclasses.
 */
public abstract class BaseImageView extends ImageView {

  @SuppressWarnings("unused")
  private static final String TAG = BaseImageView.class.getSimpleName();

  /**
   * The mask image that is applied to the dedicated view.
   */
  private Bitmap mask;

  /**
   * Cached image with the mask already applied.
   */
  private WeakReference<Bitmap> cachedBitmap;

  /**
   * The canvas drawing that applies the xfer mode.
   */
  private Paint paint;

  /**
   * The xfer mode drawing (eraser).
   */
  private static final Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

  protected Context context;

  /**
   * Every constructor creates the anti-aliased paint that onDraw reuses.
   */
  public BaseImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public BaseImageView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public BaseImageView(final Context context) {
    super(context);
    this.context = context;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  /**
   * Dropping the cache and recycling the mask makes the next draw rebuild both, calling createMask
   * again.
   */
  @Override
  public void invalidate() {
    cachedBitmap = null;
    if (mask != null)
      mask.recycle();

    super.invalidate();
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onDraw(Canvas canvas) {

    if (!isInEditMode()) {
      // The layer is always restored in finally, so the canvas save count stays balanced even when
      // drawing fails.
      int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG
          | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
          | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
      try {

        // The cache is held weakly, so it can be collected under memory pressure and is rebuilt
        // here.
        Bitmap bitmap = cachedBitmap != null ? cachedBitmap.get() : null;
        if (bitmap == null || bitmap.isRecycled()) {

          Drawable drawable = getDrawable();
          if (drawable != null) {
            // The bitmap matches the view size, and the drawable is stretched to the full bounds.
            // ARGB_8888 keeps the alpha channel that masking needs.
            bitmap =
                Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(c);

            // apply the mask
            if (mask == null || mask.isRecycled()) {
              mask = createMask();
            }

            // DST_IN keeps the drawn image only where the mask has alpha, scaled by that alpha.
            // The mask is drawn at the top-left without scaling.
            paint.reset();
            paint.setFilterBitmap(false);
            paint.setXfermode(maskXfermode);
            c.drawBitmap(mask, 0, 0, paint);
            cachedBitmap = new WeakReference<Bitmap>(bitmap);
          }
        }

        if (bitmap != null) {

          // draw the cached bitmap with the mask applied
          paint.setXfermode(null);
          // The xfermode is cleared so the already-masked result is drawn normally.
          canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        }

      } catch (Exception e) {
        System.gc();
        getId();
      } finally {
        canvas.restoreToCount(sc);
      }
    } else {
      // In the layout editor the plain ImageView drawing is used, and createMask is never called.
      super.onDraw(canvas);
    }
  }

  /**
   * Allows subclasses to create their specific mask bitmap.
   * 
   * @return the bitmap to apply over the source image.
   */
  public abstract Bitmap createMask();

}
