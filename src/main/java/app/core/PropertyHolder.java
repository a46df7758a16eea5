package app.core;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the name of an animated property and the keyframes from which its
 * animated value is calculated.
 */
public class PropertyHolder implements Cloneable {
    static final IntEvaluator sObjectPool = new IntEvaluator();
    static final NumberLerpEvaluator sObjectCache = new NumberLerpEvaluator();

    static {
        // Allocated but never used.
        new HashMap<>();
        new HashMap<>();
    }

    private String propertyName;
    /**
     * Set through setProperty and shared by reference between copies.
     */
    private TimedCache property;

    Class valueType;
    TypeEvaluator evaluator;

    private Method getterMethod = null;
    private Method setterMethod = null;
    KeyframeSet keyframes = null;

    private Object animatedValue;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private Object[] tmpArgs = new Object[1];

    /**
     * Holder whose animated value is a float.
     */
    static final class FloatPropertyHolder extends PropertyHolder {
        /**
         * Typed view of keyframes. It must be re-pointed whenever keyframes is replaced, as in
         * setFloatValues and copy.
         */
        private FloatKeyframeSet floatKeyframes;
        private float animatedFloat;

        @Override
        public final Object clone() throws CloneNotSupportedException {
            // Going through copy gives the clone its own keyframes, and the typed field is
            // re-pointed at them. Otherwise it would still evaluate the original's keyframes.
            FloatPropertyHolder newHolder = (FloatPropertyHolder) super.copy();
            newHolder.floatKeyframes = (FloatKeyframeSet) newHolder.keyframes;
            return newHolder;
        }

        @Override
        public final PropertyHolder copy() {
            FloatPropertyHolder newHolder = (FloatPropertyHolder) super.copy();
            newHolder.floatKeyframes = (FloatKeyframeSet) newHolder.keyframes;
            return newHolder;
        }

        /**
         * Constructor, initialization parameters propertyName, values
         *
         * @param propertyName
         * @param values
         */
        public FloatPropertyHolder(String propertyName, float... values) {
            super(propertyName);
            setFloatValues(values);
        }

        @Override
        public final void setFloatValues(float... values) {
            super.setFloatValues(values);
            // The cast holds because super.setFloatValues always installs a FloatKeyframeSet.
            floatKeyframes = (FloatKeyframeSet) keyframes;
        }

        @Override
        final void calculateValue(float fraction) {
            // Kept as a primitive; getAnimatedValue boxes it to a Float on each call.
            animatedFloat = floatKeyframes.evaluate(fraction);
        }

        @Override
        public final Object getAnimatedValue() {
            return (Object) this.animatedFloat;
        }

    }

    /**
     * Holder whose animated value is an int.
     */
    static final class IntPropertyHolder extends PropertyHolder {
        private IntKeyframeSet intKeyframes;
        private int animatedInt;

        @Override
        public final Object clone() throws CloneNotSupportedException {
            IntPropertyHolder newHolder = (IntPropertyHolder) super.copy();
            newHolder.intKeyframes = (IntKeyframeSet) newHolder.keyframes;
            return newHolder;
        }

        @Override
        public final PropertyHolder copy() {
            // Same re-pointing as in the float holder, for the int keyframes.
            IntPropertyHolder newHolder = (IntPropertyHolder) super.copy();
            newHolder.intKeyframes = (IntKeyframeSet) newHolder.keyframes;
            return newHolder;
        }

        /**
         * Constructor, mainly by the name of the property and multiple values passed in parameters
         *
         * @param propertyName The name of the property
         * @param values       A set of values that the animation will pass through
         */
        public IntPropertyHolder(String propertyName, int... values) {
            super(propertyName);
            setIntValues(values);
        }

        @Override
        public final void setIntValues(int... values) {
            super.setIntValues(values);
            // The cast holds because super.setIntValues always installs an IntKeyframeSet.
            intKeyframes = (IntKeyframeSet) keyframes;
        }

        @Override
        final void calculateValue(float fraction) {
            animatedInt = intKeyframes.getIntValue(fraction);
        }

        @Override
        public final Object getAnimatedValue() {
            return (Object) this.animatedInt;
        }
    }

    /**
     * Construct a {@link PropertyHolder}, initialize the propertyName.
     *
     * @param propertyName attribute name
     */
    private PropertyHolder(String propertyName) {
        // Private, so only the nested subclasses can call it. keyframes stays null until a
        // set*Values call.
        this.propertyName = propertyName;
    }

    /**
     * Construct an {@link IntPropertyHolder} for the given property and values.
     *
     * @param propertyName The name of the property
     * @param values       The values the animation will pass through
     * @see #setIntValues(int...)
     */
    public static IntPropertyHolder ofInt(String propertyName, int... values) {
        return new IntPropertyHolder(propertyName, values);
    }

    /**
     * Construct a {@link FloatPropertyHolder} for the given property and values.
     *
     * @param propertyName The name of the property
     * @param values       The values the animation will pass through
     */
    public static FloatPropertyHolder ofFloat(String propertyName, float... values) {
        return new FloatPropertyHolder(propertyName, values);
    }

    /**
     * Spreads the int values evenly over the fraction range 0..1 as keyframes.
     * A single value becomes the end value.
     */
    public void setIntValues(int... values) {
        valueType = Integer.TYPE;
        // There are always at least two keyframes. values must not be empty, since values[0] is
        // read in both branches. For example, {0, 50, 100} gives fractions 0, 0.5 and 1, while
        // {10} gives a start keyframe without a given value and 10 at fraction 1.
        Keyframe.IntKeyframe keyframes[] = new Keyframe.IntKeyframe[Math.max(values.length, 2)];
        if (values.length == 1) {
            keyframes[0] = new Keyframe.IntKeyframe();
            keyframes[1] = new Keyframe.IntKeyframe(1f, values[0]);
        } else {
            keyframes[0] = new Keyframe.IntKeyframe(0f, values[0]);
            for (int i = 1; i < keyframes.length; ++i) {
                // Fraction is i / (n - 1): with 5 values, i = 2 lands at 0.5.
                keyframes[i] = new Keyframe.IntKeyframe((float) i / (keyframes.length - 1), values[i]);
            }
        }
        this.keyframes = new IntKeyframeSet(keyframes);
    }

    /**
     * Spreads the float values evenly over the fraction range 0..1 as keyframes.
     * A single value becomes the end value.
     */
    public void setFloatValues(float... values) {
        valueType = Float.TYPE;
        int length = values.length;
        // Same layout as setIntValues: at least two keyframes, a non-empty values array, and
        // fraction i / (n - 1). For example, {1f, 3f} sits at 0 and 1.
        Keyframe.FloatKeyframe keyframes[] = new Keyframe.FloatKeyframe[Math.max(length, 2)];
        if (length == 1) {
            keyframes[0] = new Keyframe.FloatKeyframe();
            keyframes[1] = new Keyframe.FloatKeyframe(1f, values[0]);
        } else {
            keyframes[0] = new Keyframe.FloatKeyframe(0f, values[0]);
            for (int i = 1; i < length; ++i) {
                keyframes[i] = new Keyframe.FloatKeyframe((float) i / (length - 1), values[i]);
            }
        }
        this.keyframes = new FloatKeyframeSet(keyframes);
    }

    public void setKeyframes(Keyframe... values) {
        int length = values.length;
        Keyframe keyframes[] = new Keyframe[Math.max(length, 2)];
        // valueType comes from the first keyframe, so values must not be empty.
        valueType = values[0].type;
        for (int i = 0; i < length; ++i) {
            keyframes[i] = values[i];
        }
        this.keyframes = new KeyframeSet(keyframes);
    }

    /**
     * Spreads the object values evenly over the fraction range 0..1 as keyframes.
     * A single value becomes the end value, with a null start value.
     */
    public void setObjectValues(Object... values) {
        // valueType is the runtime class of the first value, so values must be non-empty and its
        // first element non-null.
        valueType = values[0].getClass();
        int length = values.length;
        Keyframe.ObjectKeyframe keyframes[] = new Keyframe.ObjectKeyframe[Math.max(length, 2)];
        if (length == 1) {
            keyframes[0] = new Keyframe.ObjectKeyframe(0f, null);
            keyframes[1] = new Keyframe.ObjectKeyframe(1f, values[0]);
        } else {
            keyframes[0] = new Keyframe.ObjectKeyframe(0f, values[0]);
            for (int i = 1; i < length; ++i) {
                keyframes[i] = new Keyframe.ObjectKeyframe((float) i / (length - 1), values[i]);
            }
        }
        this.keyframes = new KeyframeSet(keyframes);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so CloneNotSupportedException is never thrown from here.
        return copy();
    }

    /**
     * Returns a copy of this holder with its own copy of the keyframes.
     */
    public PropertyHolder copy() {
        try {
            // Object.clone is shallow. Only keyframes is replaced by its own copy, while evaluator
            // and property stay shared.
            PropertyHolder clone = (PropertyHolder) super.clone();
            clone.propertyName = this.propertyName;
            clone.property = this.property;
            clone.keyframes = this.keyframes.copy();
            clone.evaluator = this.evaluator;
            return clone;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so Object.clone does not throw and this branch is
            // not reached.
            return null;
        }
    }

    /**
     * Sets the {@link TypeEvaluator} used to calculate the animated values.
     *
     * @param evaluator The evaluator, also handed to the keyframes.
     */
    public void setEvaluator(TypeEvaluator evaluator) {
        this.evaluator = evaluator;
        // keyframes must already be set, which holders built through ofInt and ofFloat guarantee.
        keyframes.evaluator = evaluator;
    }

    /**
     * Calculates the animated value for the given fraction from the keyframes.
     *
     * @param fraction The fraction of the animation, between 0 and 1.
     */
    void calculateValue(float fraction) {
        // Subclasses override this to keep a primitive instead of a boxed value.
        animatedValue = keyframes.getValue(fraction);
    }

    public void setProperty(TimedCache platformClass) {
        property = platformClass;
    }

    public void setPropertyName(String propertyName) {

        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getAnimatedValue() {
        return animatedValue;
    }

    @Override
    public String toString() {
        return propertyName + ": " + keyframes.toString();
    }
}
