/*
 * Linear interpolation on float values: fraction 0.25 from 10 to 20 gives 12.5.
 */
package app.core;

// 线性插值数字取值
public final class NumberLerpEvaluator implements TypeEvaluator {
    @Override
    public final Number evaluate(float fraction, Object fromValue, Object toValue) {
        float from = ((Number) fromValue).floatValue();
        return from + fraction * (((Number) toValue).floatValue() - from);
    }
}
