/*
 * Number whose value stays as text and is parsed again on each call; invalid text surfaces as
 * NumberFormatException. Serialization writes a BigDecimal in its place.
 */
package app.core;

import java.io.ObjectStreamException;
import java.math.BigDecimal;

public final class StringNumber extends Number {

    private final String value;

    public StringNumber(String value) {
        this.value = value;
    }

    public int intValue() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException not_int) {
            try {
                // A long is truncated by the cast, so 4294967297 becomes 1; text like 12.7 falls
                // through to BigDecimal and gives 12.
                return (int) Long.parseLong(value);
            } catch (NumberFormatException not_long) {
                return new BigDecimal(value).intValue();
            }
        }
    }

    public long longValue() {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException not_long) {
            return new BigDecimal(value).longValue();
        }
    }

    public float floatValue() {
        return Float.parseFloat(value);
    }

    public double doubleValue() {
        return Double.parseDouble(value);
    }

    public String toString() {
        return value;
    }

    private Object writeReplace() throws ObjectStreamException {
        return new BigDecimal(value);
    }

}
