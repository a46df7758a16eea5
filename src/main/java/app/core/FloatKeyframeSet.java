/*
 * Float specialisation of a keyframe set that maps an animation fraction to a float value. With
 * exactly two keyframes it uses a cached start, end and range together with the set's
 * interpolator. Otherwise it locates the keyframe pair around the fraction and applies the next
 * keyframe's interpolator, extrapolating beyond 0 and 1. A custom evaluator, when present,
 * replaces linear interpolation at every path. clone and copy both produce a new set built from
 * copies of each keyframe.
 */
package app.core;

import android.view.animation.Interpolator;

import java.util.ArrayList;

final class FloatKeyframeSet extends KeyframeSet {
    private float endValue;
    /**
     * Gates the one-time caching of start, end and range. A set never recomputes them, so keyframe
     * values changed after the first evaluate are not seen on the two-frame path.
     */
    private boolean firstRun = true;
    private float startValue;
    private float valueRange;

    public FloatKeyframeSet(Keyframe.FloatKeyframe... keyframes) {
        super(keyframes);
    }

    public final float evaluate(float fraction) {
        // Only this two-keyframe path uses the set-level interpolator. The multi-keyframe paths
        // use each next keyframe's own interpolator instead.
        if (this.frameCount == 2) {
            if (this.firstRun) {
                this.firstRun = false;
                this.startValue = ((Keyframe.FloatKeyframe) this.keyframes.get(0)).value;
                this.endValue = ((Keyframe.FloatKeyframe) this.keyframes.get(1)).value;
                this.valueRange = this.endValue - this.startValue;
            }
            if (this.interpolator != null) {
                fraction = this.interpolator.getInterpolation(fraction);
            }
            if (this.evaluator == null) {
                return this.startValue + this.valueRange * fraction;
            }
            return ((Number) this.evaluator.evaluate(fraction, Float.valueOf(this.startValue), Float.valueOf(this.endValue))).floatValue();
        }
        // Fractions at or below 0 are mapped through the first two keyframes. Negative input
        // extrapolates: with frames (0, 10) and (0.5, 20), fraction -0.5 gives (-0.5-0)/0.5 = -1
        // and a value of 0.
        if (fraction <= 0.0f) {
            Keyframe.FloatKeyframe prevKeyframe = (Keyframe.FloatKeyframe) this.keyframes.get(0);
            Keyframe.FloatKeyframe nextKeyframe = (Keyframe.FloatKeyframe) this.keyframes.get(1);
            float prevValue = prevKeyframe.value;
            float nextValue = nextKeyframe.value;
            float prevFraction = prevKeyframe.fraction;
            float nextFraction = nextKeyframe.fraction;
            Interpolator interpolator = nextKeyframe.interpolator;
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            fraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (this.evaluator == null) {
                return ((nextValue - prevValue) * fraction) + prevValue;
            }
            return ((Number) this.evaluator.evaluate(fraction, Float.valueOf(prevValue), Float.valueOf(nextValue))).floatValue();
        } else if (fraction >= 1.0f) {
            Keyframe.FloatKeyframe prevKeyframe2 = (Keyframe.FloatKeyframe) this.keyframes.get(this.frameCount - 2);
            Keyframe.FloatKeyframe nextKeyframe2 = (Keyframe.FloatKeyframe) this.keyframes.get(this.frameCount - 1);
            float prevValue2 = prevKeyframe2.value;
            float nextValue2 = nextKeyframe2.value;
            float prevFraction2 = prevKeyframe2.fraction;
            float nextFraction2 = nextKeyframe2.fraction;
            Interpolator interpolator = nextKeyframe2.interpolator;
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            // The interpolated overall fraction is rescaled to 0..1 within the pair's fraction
            // span before the value is blended.
            fraction = (fraction - prevFraction2) / (nextFraction2 - prevFraction2);
            if (this.evaluator == null) {
                return ((nextValue2 - prevValue2) * fraction) + prevValue2;
            }
            return ((Number) this.evaluator.evaluate(fraction, Float.valueOf(prevValue2), Float.valueOf(nextValue2))).floatValue();
        } else {
            // Walks forward to the first keyframe whose fraction exceeds the input, then blends
            // with its predecessor. For frames 0→10, 0.5→20 and 1→40 at 0.75, the interval
            // fraction is (0.75-0.5)/0.5 = 0.5, giving 30.
            Keyframe.FloatKeyframe prevKeyframe3 = (Keyframe.FloatKeyframe) this.keyframes.get(0);
            int i = 1;
            while (i < this.frameCount) {
                Keyframe.FloatKeyframe nextKeyframe3 = (Keyframe.FloatKeyframe) this.keyframes.get(i);
                if (fraction < nextKeyframe3.fraction) {
                    Interpolator interpolator = nextKeyframe3.interpolator;
                    if (interpolator != null) {
                        fraction = interpolator.getInterpolation(fraction);
                    }
                    float intervalFraction = (fraction - prevKeyframe3.fraction) / (nextKeyframe3.fraction - prevKeyframe3.fraction);
                    float prevValue3 = prevKeyframe3.value;
                    float nextValue3 = nextKeyframe3.value;
                    if (this.evaluator == null) {
                        return ((nextValue3 - prevValue3) * intervalFraction) + prevValue3;
                    }
                    return ((Number) this.evaluator.evaluate(intervalFraction, Float.valueOf(prevValue3), Float.valueOf(nextValue3))).floatValue();
                }
                prevKeyframe3 = nextKeyframe3;
                i++;
            }
            // Reached only when no keyframe fraction is above the input, for example when the last
            // keyframe sits below 1. In that case the last keyframe's value is returned unchanged.
            return ((Number) ((Keyframe) this.keyframes.get(this.frameCount - 1)).getValue()).floatValue();
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    @Override
    public final KeyframeSet copy() {
        return deepCopy();
    }

    /**
     * Only the copied keyframes are passed to the new set's constructor. The new instance starts
     * with firstRun true and recomputes its two-frame cache on first use.
     */
    private FloatKeyframeSet deepCopy() {
        ArrayList<Keyframe> keyframes = this.keyframes;
        int numKeyframes = this.keyframes.size();
        Keyframe.FloatKeyframe[] newKeyframes = new Keyframe.FloatKeyframe[numKeyframes];
        for (int i = 0; i < numKeyframes; i++) {
            newKeyframes[i] = (Keyframe.FloatKeyframe) ((Keyframe) keyframes.get(i)).copy();
        }
        return new FloatKeyframeSet(newKeyframes);
    }

    @Override
    public final Object getValue(float fraction) {
        return Float.valueOf(evaluate(fraction));
    }
}
