package app.core;

import java.io.IOException;

/**
 * Reads and writes a Boolean as text, as map keys are written ("true"/"false").
 */
public final class BooleanAdapter extends TypeAdapter<Boolean> {
	public static final BooleanAdapter INSTANCE = new BooleanAdapter();

	@Override
	public Boolean read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		String text = in.nextString();
		return "null".equals(text) ? null : Boolean.valueOf(text);
	}

	@Override
	public void write(JsonWriter out, Boolean value) throws IOException {
		out.value(value == null ? "null" : value.toString());
	}
}
