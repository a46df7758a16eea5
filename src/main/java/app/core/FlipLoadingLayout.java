/*
 * Pull-to-refresh indicator that shows an arrow which flips by half a turn and back, and swaps the
 * arrow for a progress bar while refreshing. The base layout's hooks drive it: onPullReleased
 * starts rotateUp, onPulled plays rotateDown only while rotateUp is the arrow's current animation,
 * onRefreshing hides the arrow, and onReset restores it. setDrawable sizes and rotates the arrow
 * so it points according to pull mode and orientation.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obverix.hqdapp.R;

@SuppressLint("ViewConstructor")
public final class FlipLoadingLayout extends BaseLoadingLayout {
	private final RotateAnimation rotateUp;
	private final RotateAnimation rotateDown;

	public FlipLoadingLayout(Context context, PullRefreshLayout.PullListener mode,
			int scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// Pulling from the start turns counterclockwise (-180) and any other mode turns clockwise
		// (180), so the two edges flip in opposite senses.
		int rotateAngle = mode == PullRefreshLayout.PullListener.PULL_FROM_START ? -180
				: 180;

		// Both animations pivot at the image centre, last 150 ms and keep their end angle through
		// fillAfter, so the arrow stays flipped until the reverse animation or clearAnimation
		// runs.
		this.rotateUp = new RotateAnimation(0.0F, rotateAngle,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		this.rotateUp.setInterpolator(interpolator);
		this.rotateUp.setDuration(150L);
		this.rotateUp.setFillAfter(true);

		this.rotateDown = new RotateAnimation(rotateAngle, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		this.rotateDown.setInterpolator(interpolator);
		this.rotateDown.setDuration(150L);
		this.rotateDown.setFillAfter(true);
	}

	@Override
	protected final void setDrawable(Drawable drawable) {

		if (drawable != null) {
			int dHeight = drawable.getIntrinsicHeight();
			int dWidth = drawable.getIntrinsicWidth();

			/** Fix up imageView dimens Wrap to drawable. */
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			// The view becomes a square whose side is the larger drawable dimension, so a 40x60
			// drawable gets a 60x60 view and a quarter turn still fits inside it.
			lp.width = lp.height = Math.max(dHeight, dWidth);
			imageView.requestLayout();

			imageView.setScaleType(ImageView.ScaleType.MATRIX);

			Matrix matrix = new Matrix();
			// Centres the drawable in that square; for 40x60 in 60x60 the shift is (10, 0),
			// applied before the rotation.
			matrix.postTranslate((lp.width - dWidth) / 2f,
					(lp.height - dHeight) / 2f);

			float rotation = 0;
			// End mode rotates 90 when vertical and 180 otherwise, start mode rotates 270 when
			// vertical, and every other case keeps 0.
			switch (mode) {
			case PULL_FROM_END:
				rotation = orientation == PullRefreshLayout.Orientation.VERTICAL ? 90 : 180;
				break;
			case PULL_FROM_START:
				if (orientation == PullRefreshLayout.Orientation.VERTICAL) {
					rotation = 270;
				}
				break;
			default:
				break;
			}

			// Rotating about the square's centre keeps the already centred drawable centred.
			matrix.postRotate(rotation, lp.width / 2f, lp.height / 2f);
			imageView.setImageMatrix(matrix);
		}
	}

	@Override
	protected final void onPullProgress(float scaleOfLayout) {
	}

	@Override
	protected final void onPulled() {
		// Comparing against the attached animation makes repeated calls, or a call after reset, do
		// nothing.
		if (this.rotateUp == this.imageView.getAnimation()) {
			this.imageView.startAnimation(this.rotateDown);
		}
	}

	@Override
	protected final void onRefreshing() {
		this.imageView.clearAnimation();
		// While refreshing the arrow is hidden and the progress bar is shown.
		this.imageView.setVisibility(View.INVISIBLE);
		this.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void onPullReleased() {
		this.imageView.startAnimation(this.rotateUp);
	}

	@Override
	protected final void onReset() {
		// Clearing the animation drops the angle kept by fillAfter, so the arrow returns to its
		// matrix orientation before it is shown again.
		this.imageView.clearAnimation();
		this.progressBar.setVisibility(View.GONE);
		this.imageView.setVisibility(View.VISIBLE);
	}

	@Override
	protected final int getDefaultDrawableResId() {
		return R.drawable.default_ptr_flip;
	}
}
