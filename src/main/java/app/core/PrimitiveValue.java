/*
 * JSON primitive node that holds a boolean, a StringNumber or a string in one Serializable field.
 * setValue filters what may be stored, and asNumber and asString convert between text and numbers
 * when asked. equals and hashCode compare integral numbers by long value and other numbers by
 * double value, so numbers of different boxed types can compare equal.
 */
package app.core;

import java.io.Serializable;
import java.math.BigInteger;

public final class PrimitiveValue extends JsonValue {
		/**
		 * Classes checked by isPrimitiveValue; a value whose runtime class is assignable to any
		 * entry is accepted.
		 */
		private static final Class<?>[] PRIMITIVE_TYPES = { int.class,
				long.class, short.class, float.class, double.class,
				byte.class, boolean.class, char.class, Integer.class,
				Long.class, Short.class, Float.class, Double.class, Byte.class,
				Boolean.class, Character.class };
		public Serializable value;

		public PrimitiveValue(Boolean value) {
			setValue(value);
		}

		public PrimitiveValue(StringNumber value) {
			setValue(value);
		}

		public PrimitiveValue(String value) {
			setValue(value);
		}

		/**
		 * Characters are stored as one-character strings; numbers and values that pass
		 * isPrimitiveValue are kept as given, and anything else throws IllegalArgumentException.
		 */
		private void setValue(Serializable value) {
			if (value instanceof Character) {
				this.value = String.valueOf(((Character) value).charValue());
			} else if ((value instanceof Number) || (isPrimitiveValue(value))) {
				this.value = value;
			} else {
				throw new IllegalArgumentException();
			}
		}

		@Override
		public final Number asNumber() {
			// A string becomes a StringNumber; a Boolean value makes the cast below throw
			// ClassCastException.
			if ((this.value instanceof String)) {
				return new StringNumber((String) this.value);
			}
			return (Number) this.value;
		}

		@Override
		public final String asString() {
			// Numbers are rendered through asNumber, so their own toString decides the text.
			if ((this.value instanceof Number)) {
				return asNumber().toString();
			}
			if ((this.value instanceof Boolean)) {
				return ((Boolean) this.value).toString();
			}
			return (String) this.value;
		}

		private static boolean isPrimitiveValue(Serializable paramSerializable) {
			if ((paramSerializable instanceof String)) {
				return true;
			}
			Class<? extends Serializable> localClass = paramSerializable
					.getClass();
			Class<?>[] arrayOfClass = PRIMITIVE_TYPES;
			int i = arrayOfClass.length;
			// Returns true at the first entry assignable from the value's class and false after
			// all sixteen entries fail.
			for (int j = 0;; j++) {
				if (j >= i) {
					return false;
				}
				Class<?> localObject = arrayOfClass[j];
				if (localObject.isAssignableFrom(localClass)) {
					return true;
				}
			}
		}

		@Override
		public final int hashCode() {
			// The public field can be set to null directly, so that case gets the fixed hash 31.
			if (this.value == null) {
				return 31;
			}
			// Integral values fold the long's high and low halves, so Integer 5 and Long 5 both
			// hash to 5, matching equals.
			if (isIntegral(this)) {
				long l = asNumber().longValue();
				return (int) (l ^ l >>> 32);
			}
			int i;
			// Other numbers fold their double bits the same way; strings and booleans use their
			// own hash.
			if ((this.value instanceof Number)) {
				long l = Double.doubleToLongBits(asNumber().doubleValue());
				i = (int) (l ^ l >>> 32);
			} else {
				i = this.value.hashCode();
			}
			return i;
		}

		@Override
		public final boolean equals(Object paramObject) {
			if (this == paramObject) {
				return true;
			}
			if ((paramObject == null)
					|| (getClass() != paramObject.getClass())) {
				return false;
			}
			PrimitiveValue localPrimitiveValue = (PrimitiveValue) paramObject;
			boolean bool;
			if (this.value == null) {
				return localPrimitiveValue.value == null;
			}
			// When both values are integral they compare as longs, so Integer 7 equals Long 7.
			if ((isIntegral(this)) && (isIntegral(localPrimitiveValue))) {
				return asNumber().longValue() == localPrimitiveValue.asNumber()
						.longValue();
			}
			// Otherwise numbers compare as doubles, and two NaN values count as equal even though
			// == says no.
			if (((this.value instanceof Number))
					&& ((localPrimitiveValue.value instanceof Number))) {
				double d1 = asNumber().doubleValue();
				double d2 = localPrimitiveValue.asNumber().doubleValue();
				bool = (d1 == d2)
						|| ((Double.isNaN(d1)) && (Double.isNaN(d2)));
			} else {
				// A string compared with a boolean or a number falls through to equals here and is
				// not equal.
				bool = this.value.equals(localPrimitiveValue.value);
			}
			return bool;
		}

		private static boolean isIntegral(PrimitiveValue paramPrimitiveValue) {
			boolean bool = false;
			if (!(paramPrimitiveValue.value instanceof Number)) {
				;
			} else {
				Number localNumber = (Number) paramPrimitiveValue.value;
				if ((!(localNumber instanceof BigInteger))
						&& (!(localNumber instanceof Long))
						&& (!(localNumber instanceof Integer))
						&& (!(localNumber instanceof Short))
						&& (!(localNumber instanceof Byte))) {
					bool = false;
				} else {
					bool = true;
				}
			}
			return bool;
		}

	
}
