package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Draws the drawable into a view-sized bitmap, then applies the mask that subclasses return from
 * createMask. Only the pixels the mask covers remain.
 */
public abstract class MaskImageView extends ImageView {
	
	/**
	 * DST_IN keeps the drawable's pixels scaled by the mask's alpha. Where the mask is
	 * transparent, the output is transparent.
	 */
	private static final PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	private Context context;
	private Paint paint;
	private WeakReference<Bitmap> cachedMask;
	private Bitmap maskBitmap;

	public MaskImageView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void invalidate() {
		// Drops the cached output and recycles the mask. The next onDraw rebuilds both, because it
		// checks isRecycled before reusing them.
		cachedMask = null;
		if (maskBitmap != null){
			maskBitmap.recycle();
		}
		super.invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			Bitmap output = null;
			// The offscreen layer is restored in finally, including on the early return and on
			// exceptions.
			int restoreCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
			try {
				if (cachedMask != null){
					output = cachedMask.get();
				}
				// The output is held only weakly, so it may be collected under memory pressure.
				// When that happens it is rebuilt here.
				if (output == null || output.isRecycled()){
					Drawable drawable = getDrawable();
					if (drawable != null) {
						// The buffer is view-sized at 4 bytes per pixel, so 200x200 costs 160,000
						// bytes. A zero width or height makes createBitmap throw. The catch below
						// then skips drawing.
						output = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas maskCanvas = new Canvas(output);
						drawable.setBounds(0, 0, this.getWidth(), this.getHeight());
						drawable.draw(maskCanvas);
						
						if (maskBitmap == null || maskBitmap.isRecycled()){
							maskBitmap = createMask();
						}
						paint.reset();
						paint.setFilterBitmap(false);
						paint.setXfermode(maskXfermode);
						maskCanvas.drawBitmap(maskBitmap, 0, 0, paint);  
						
						cachedMask = new WeakReference<Bitmap>(output);
					}
				}
				// With no drawable and no cached output, nothing is drawn.
				if (output == null){
					return;
				}
				// The xfermode is cleared so the masked result composites normally onto the layer.
				paint.setXfermode(null);
				canvas.drawBitmap(output, 0, 0, paint);
				
			} catch (Exception e) {
				// Any exception skips drawing for this frame. The layer is still restored in
				// finally.
				System.gc();
				getId();
				
			} finally {
				canvas.restoreToCount(restoreCount);
			}
		} else {
			// In edit mode the plain ImageView drawing is used, without the mask.
			super.onDraw(canvas);
		}
	}

	public abstract Bitmap createMask();
}
