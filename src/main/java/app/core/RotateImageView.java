/*
 * ImageView that records a target angle and the timing of a rotation each time setDegree is
 * called, then requests a redraw.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	private int currentDegree = 0;
	private int animationProgress = 0;
	private int targetDegree = 0;
	private boolean clockwise = false;
	private long startTime = 0;
	private long endTime = 0;

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateImageView(Context context) {
		super(context);
	}

	public void setDegree(int degree) {
		if (degree >= 0) {
			// Normalises any angle, e.g. 720 gives 0 and -90 gives 270; -360 gives 360, hence the
			// upper bound of 360.
			degree = degree % 360;
		} else {
			degree = degree % 360 + 360;
		}
		// now, 0 <= degree <= 360

		if (degree == this.targetDegree) {
			return;
		} 

		this.targetDegree = degree;
		this.animationProgress = 0;
		this.startTime = AnimationUtils.currentAnimationTimeMillis();

		// Maps the target into (-180, 180] to choose direction and length, e.g. 270 becomes -90,
		// so counter-clockwise, lasting 1000 * 90 / 180 = 500 ms.
		int currentDegree = targetDegree;
		if (currentDegree < 0) {
			currentDegree += 360;
		}
		if (currentDegree > 180) {
			currentDegree -= 360;
		}
		// now: -180 < currentDegree <= 180

		if (currentDegree < 0) {
			clockwise = false;
		} else {
			clockwise = true;
		}

		// each 180 degrees, uses one second.
		long duration = 1000 * Math.abs(currentDegree) / 180;
		this.endTime = startTime + duration;

		invalidate();
	}


}
