/*
 * Interpolates linearly between two Integers and truncates toward zero: from 0 to 10 at fraction
 * 0.55 gives 5.
 */
package app.core;

public final class IntegerEvaluator implements TypeEvaluator {
    @Override
    public final Number evaluate(final float fraction, final Object startValue, final Object endValue) {
    	int startInt = (Integer) startValue;
        return (int) (startInt + ((Integer) endValue - startInt) * fraction);
    }
}
