/*
 * Wraps an ArrayList of elements as a JSON array value. Iteration, equality and hashing all
 * delegate to that list, and a one-element array can be read as its only element's number or
 * string.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

/** A Json array cooresponds to semantics of java.util.List. An array is represented by a <tt>JsonArray</tt> value. */
public final class JsonArray extends JsonValue implements Iterable<JsonValue> {
	public final ArrayList elements = new ArrayList();

	@Override
	public final Iterator<JsonValue> iterator() {
		return elements.iterator();
	}

	@Override
	public final Number asNumber() {
		// Only a one-element array converts: [5] yields 5, while [] or [1,2] throws
		// IllegalStateException.
		if (elements.size() != 1) {
			throw new IllegalStateException();
		}
		return ((JsonValue) elements.get(0)).asNumber();
	}

	@Override
	public final String asString() {
		if (elements.size() != 1) {
			throw new IllegalStateException();
		}
		return ((JsonValue) elements.get(0)).asString();
	}

	@Override
	public final boolean equals(Object obj) {
		return (obj == this) || ((obj instanceof JsonArray) && ((JsonArray) obj).elements.equals(elements));
	}
	
	@Override
	public final int hashCode() {
		return elements.hashCode();
	}
}
