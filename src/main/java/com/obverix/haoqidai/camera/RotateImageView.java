/*
 * An ImageView that prepares a rotation toward a target angle. setDegree normalizes the angle and
 * picks the shorter turning direction from currentDegree. It records start and end times at a
 * fixed speed, then calls invalidate to request a redraw.
 */
package com.obverix.haoqidai.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
    private int currentDegree = 0;

    private int startDegree = 0;

    private int targetDegree = 0;

    private boolean clockwise = false;

    private long animationStartTime = 0L;

    private long animationEndTime = 0L;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDegree(int degree) {
        // normalize to [0, 360)
        int normalized;
        if(degree >= 0) {
            normalized = degree % 360;
        }else{
            // For -90: -90 % 360 is -90, plus 360 gives 270, and 270 % 360 is 270.
            normalized = (degree % 360 + 360) % 360;
        }
        // Repeating the current target leaves the running timing untouched.
        if(normalized == targetDegree) {
            return;
        }
        targetDegree = normalized;
        startDegree = currentDegree;
        animationStartTime = AnimationUtils.currentAnimationTimeMillis();
        int diff;
        if((diff = targetDegree - currentDegree) < 0) {
            diff += 360;
        }
        // rotate the shorter way round, at 180 degrees per second
        int shortest = diff > 180 ? diff - 360 : diff;
        clockwise = shortest >= 0;
        animationEndTime = animationStartTime + Math.abs(shortest) * 1000 / 180;
        invalidate();
    }
}
