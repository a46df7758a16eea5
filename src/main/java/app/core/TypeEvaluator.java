package app.core;

/**
 * Calculates a value between a start and an end value.
 *
 * @param <T>
 */
public interface TypeEvaluator<T> {
    /**
     * Returns the value at the given fraction between the start and end values.
     *
     * @param fraction   The fraction of the animation, between 0 and 1.
     * @param startValue The start value.
     * @param endValue   The end value.
     */
    public T evaluate(float fraction, T startValue, T endValue);

}
