/*
 * Computes integer animation values from an ordered list of integer keyframes for a given
 * fraction. With exactly two keyframes it caches start, end and difference on first use and
 * interpolates directly; otherwise it finds the keyframe interval holding the fraction,
 * extrapolating from the first or last pair when the fraction lies outside 0 to 1. Each interval
 * applies the next keyframe's interpolator to the raw fraction and uses the set's evaluator when
 * one is present.
 */
package app.core;

import android.view.animation.Interpolator;

import java.util.ArrayList;

final class IntKeyframeSet extends KeyframeSet {
    private int delta;
    private int endValue;
    /**
     * Two-keyframe sets read start, end and delta only on the first call and reuse them
     * afterwards.
     */
    private boolean needsSetup = true;
    private int startValue;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Both clone and copy return a new set built by duplicate rather than a field copy.
        return duplicate();
    }

    @Override
    public final KeyframeSet copy() {
        return duplicate();
    }

    public IntKeyframeSet(Keyframe.IntKeyframe... intKeyframes) {
        super(intKeyframes);
    }

    @Override
    public final Object getValue(float fraction) {
        return getIntValue(fraction);
    }

    /**
     * Each keyframe is duplicated, so the new set shares no keyframe objects and starts with
     * needsSetup true.
     */
    private IntKeyframeSet duplicate() {
        ArrayList<Keyframe> arrayList = this.keyframes;
        Keyframe.IntKeyframe[] copies = new Keyframe.IntKeyframe[this.keyframes.size()];
        int count = copies.length;
        for (int i = 0; i < count; i++) {
            copies[i] = (Keyframe.IntKeyframe) arrayList.get(i).duplicate();
        }
        return new IntKeyframeSet(copies);
    }

    public final int getIntValue(float fraction) {
        // Example: start 0, end 100 and fraction 0.25 with no interpolator or evaluator give 0 +
        // (int) 25.0 = 25.
        if (this.keyframeCount == 2) {
            if (this.needsSetup) {
                this.needsSetup = false;
                this.startValue = ((Keyframe.IntKeyframe) this.keyframes.get(0)).value;
                this.endValue = ((Keyframe.IntKeyframe) this.keyframes.get(1)).value;
                this.delta = this.endValue - this.startValue;
            }
            if (this.interpolator != null) {
                fraction = this.interpolator.getInterpolation(fraction);
            }
            if (this.evaluator == null) {
                return this.startValue + ((int) (fraction * ((float) this.delta)));
            }
            return ((Number) this.evaluator.evaluate(fraction, this.startValue, this.endValue)).intValue();
        } else if (fraction <= 0.0f) {
            // Fractions at or below 0 extrapolate along the first pair: keyframes (0, 10) and
            // (0.5, 20) at fraction -0.5 give intervalFraction -1 and value 0.
            Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) this.keyframes.get(0);
            Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) this.keyframes.get(1);
            int prevValue = prevKeyframe.value;
            int nextValue = nextKeyframe.value;
            float prevFraction2 = prevKeyframe.fraction;
            float nextFraction = nextKeyframe.fraction;
            Interpolator interpolator = nextKeyframe.interpolator;
            // the interpolator is applied to the overall fraction before mapping it into the interval
            float intervalFraction = ((interpolator != null ? interpolator.getInterpolation(fraction) : fraction) - prevFraction2) / (nextFraction - prevFraction2);
            if (this.evaluator == null) {
                return (int) (((float) (nextValue - prevValue)) * intervalFraction) + prevValue;
            }
            return ((Number) this.evaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
        } else if (fraction >= 1.0f) {
            // Fractions at or above 1 extrapolate along the last pair the same way.
            Keyframe.IntKeyframe prevKeyframe2 = (Keyframe.IntKeyframe) this.keyframes.get(this.keyframeCount - 2);
            Keyframe.IntKeyframe nextKeyframe2 = (Keyframe.IntKeyframe) this.keyframes.get(this.keyframeCount - 1);
            int prevValue2 = prevKeyframe2.value;
            int nextValue2 = nextKeyframe2.value;
            float prevFraction3 = prevKeyframe2.fraction;
            float nextFraction2 = nextKeyframe2.fraction;
            Interpolator interpolator2 = nextKeyframe2.interpolator;
            float intervalFraction2 = ((interpolator2 != null ? interpolator2.getInterpolation(fraction) : fraction) - prevFraction3) / (nextFraction2 - prevFraction3);
            if (this.evaluator == null) {
                return (int) (((float) (nextValue2 - prevValue2)) * intervalFraction2) + prevValue2;
            }
            return ((Number) this.evaluator.evaluate(intervalFraction2, prevValue2, nextValue2)).intValue();
        } else {
            // Walks to the first keyframe whose fraction exceeds the input; with (0, 0), (0.5,
            // 100), (1, 50) and fraction 0.75, intervalFraction is 0.5 and the result is 100 +
            // (int)(-25.0) = 75.
            Keyframe.IntKeyframe prevKeyframe3 = (Keyframe.IntKeyframe) this.keyframes.get(0);
            int i = 1;
            while (i < this.keyframeCount) {
                Keyframe.IntKeyframe nextKeyframe3 = (Keyframe.IntKeyframe) this.keyframes.get(i);
                if (fraction < nextKeyframe3.fraction) {
                    Interpolator interpolator3 = nextKeyframe3.interpolator;
                    float intervalFraction3 = ((interpolator3 != null ? interpolator3.getInterpolation(fraction) : fraction) - prevKeyframe3.fraction) / (nextKeyframe3.fraction - prevKeyframe3.fraction);
                    int prevValue3 = prevKeyframe3.value;
                    int nextValue3 = nextKeyframe3.value;
                    if (this.evaluator == null) {
                        return (int) (((float) (nextValue3 - prevValue3)) * intervalFraction3) + prevValue3;
                    }
                    return ((Number) this.evaluator.evaluate(intervalFraction3, prevValue3, nextValue3)).intValue();
                }
                i++;
                prevKeyframe3 = nextKeyframe3;
            }
            // Reached only when no later keyframe's fraction exceeds the input, and returns the
            // last keyframe's value.
            return ((Number) ((Keyframe) this.keyframes.get(this.keyframeCount - 1)).getValue()).intValue();
        }
    }
}
