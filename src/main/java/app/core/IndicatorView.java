/*
 * Pull-to-refresh indicator: an arrow image on a background that slides in and out and can flip.
 * The PullListener mode picks the edge. PULL_FROM_END uses the bottom resources and an arrow
 * turned 180 degrees through its image matrix; every other mode uses the top resources. Callers
 * start inAnimation, outAnimation, rotateDown or rotateUp on this view or its arrow. The listener
 * shows the view when a slide starts and hides it when the slide-out ends.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obverix.hqdapp.R;

import app.core.PullRefreshLayout.PullListener;

@SuppressLint({ "ViewConstructor" })
public final class IndicatorView extends FrameLayout implements Animation.AnimationListener {

	public final RotateAnimation rotateDown;
	public final RotateAnimation rotateUp;

	public Animation inAnimation;
	public Animation outAnimation;
	public ImageView arrowView;
	
	
	public IndicatorView(Context context, PullListener mode) {
		super(context);

		arrowView = new ImageView(context);

		Drawable arrowD = getResources().getDrawable(R.drawable.indicator_arrow);
		arrowView.setImageDrawable(arrowD);

		// The same dimension pads all four sides of the arrow inside its background.
		final int padding = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
		arrowView.setPadding(padding, padding, padding, padding);

		addView(arrowView);
		
		int inAnimId;
		int outAnimId;
		// Every mode other than PULL_FROM_END falls back to the top-edge animations and
		// background.
		switch (mode) {
			case PULL_FROM_END:
				inAnimId = R.anim.slide_in_from_bottom;
				outAnimId = R.anim.slide_out_to_bottom;
				setBackgroundResource(R.drawable.indicator_bg_bottom);

				arrowView.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix matrix = new Matrix();
				// Rotates about the drawable's centre; a 48×48 arrow turns around (24, 24). The
				// MATRIX scale type set above is what makes setImageMatrix take effect.
				matrix.setRotate(180, arrowD.getIntrinsicWidth() / 2f, arrowD.getIntrinsicHeight() / 2f);
				arrowView.setImageMatrix(matrix);

				break;
			default:
				inAnimId = R.anim.slide_in_from_top;
				outAnimId = R.anim.slide_out_to_top;
				setBackgroundResource(R.drawable.indicator_bg_top);
				break;
		}

		inAnimation = AnimationUtils.loadAnimation(context, inAnimId);
		inAnimation.setAnimationListener(this);

		outAnimation = AnimationUtils.loadAnimation(context, outAnimId);
		outAnimation.setAnimationListener(this);

		final LinearInterpolator interpolator = new LinearInterpolator();
		// rotateDown and rotateUp are exact inverses, 0 to -180 degrees and back, around the view
		// centre over 150 ms; fillAfter keeps the arrow at its end angle between them.
		rotateDown = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(interpolator);
		rotateDown.setDuration(150);
		rotateDown.setFillAfter(true);

		rotateUp = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(interpolator);
		rotateUp.setDuration(150);
		rotateUp.setFillAfter(true);
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the end of the slide-out hides the view and drops any arrow rotation; the end of
		// the slide-in just confirms the view is visible.
		if (animation == outAnimation) {
			this.arrowView.clearAnimation();
			this.setVisibility(GONE);
		} else if (animation == inAnimation) {
			this.setVisibility(VISIBLE);
		}
		this.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Any start makes the view visible, so the slide-out is seen while it runs.
		this.setVisibility(VISIBLE);
	}
	
}
