/*
 * Pull-to-refresh indicator that turns its image: while the user pulls, onPullProgress rotates it
 * through an image matrix pivoted on the drawable's centre; once refreshing, a looping
 * RotateAnimation spins it; onReset stops the animation and restores the unrotated matrix. The
 * pivot comes from setDrawable, so it stays at 0,0 until a non-null drawable arrives.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obverix.hqdapp.R;

public final class RotateLoadingLayout extends BaseLoadingLayout {

    private final boolean rotateOnce;

    private final RotateAnimation rotateAnimation;
    private final Matrix rotateMatrix;

    private float halfWidth;
    private float halfHeight;

    public RotateLoadingLayout(Context context, PullRefreshLayout.PullListener loadingCallback, int loadPosition, TypedArray attrArray) {
        super(context, loadingCallback, loadPosition, attrArray);

        // ptrRotateDrawableWhilePulling, default true, picks the pull rotation curve used in
        // onPullProgress.
        rotateOnce = attrArray.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);
        // The image matrix only affects drawing when the scale type is MATRIX, so this must
        // precede any rotation.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        rotateMatrix = new Matrix();
        imageView.setImageMatrix(rotateMatrix);

        // Two full turns about the centre every 1.2 s, repeated until onReset clears it.
        rotateAnimation = new RotateAnimation(0.0f, 720.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(1200L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    protected final void setDrawable(Drawable drawable) {
        if (drawable != null) {
            // Half the intrinsic size rounded to whole pixels: a 45-pixel-wide drawable gives
            // 22.5, rounded to 23.
            halfWidth = Math.round(drawable.getIntrinsicWidth() / 2.0f);
            halfHeight = Math.round(drawable.getIntrinsicHeight() / 2.0f);
        }
    }

    protected final void onPullProgress(float progress) {
        float rotation;
        if (rotateOnce) {
            // Unbounded: progress 1 gives 90 degrees, 2 gives 180.
            rotation = progress * 90.0f;
        } else {
            // Stays at 0 until progress 0.5, then climbs to 180 at progress 1 (0.75 gives 90) and
            // holds there.
            rotation = Math.max(0.0f, Math.min(180.0f, progress * 360.0f - 180.0f));
        }

        rotateMatrix.setRotate(rotation, halfWidth, halfHeight);
        imageView.setImageMatrix(rotateMatrix);
    }

    protected final void onPulled() {
    }

    protected final void onPullReleased() {
    }

    protected final void onRefreshing() {
        imageView.startAnimation(rotateAnimation);
    }

    protected final void onReset() {
        imageView.clearAnimation();
        rotateMatrix.reset();
        imageView.setImageMatrix(rotateMatrix);
    }

    protected final int getDefaultDrawableResId() {
        return R.drawable.default_ptr_rotate;
    }

}
