package app.core;

/**
 * A JSON value: array, object or primitive. Kinds that hold no single scalar refuse to be read as
 * one.
 */
public abstract class JsonValue {
	public Number asNumber() {
		throw new UnsupportedOperationException(getClass().getSimpleName());
	}

	public String asString() {
		throw new UnsupportedOperationException(getClass().getSimpleName());
	}
}
