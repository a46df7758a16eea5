package app.core;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads JSON tokens from a stream through Gson's stream reader; peek() names them as JsonToken.
 */
public final class JsonReader {
	private final com.google.gson.stream.JsonReader in;

	public JsonReader(Reader reader) {
		in = new com.google.gson.stream.JsonReader(reader);
	}

	public JsonToken peek() throws IOException {
		return JsonToken.valueOf(in.peek().name());
	}

	public JsonToken peekToken() throws IOException {
		return peek();
	}

	public void beginArray() throws IOException {
		in.beginArray();
	}

	public void endArray() throws IOException {
		in.endArray();
	}

	public void beginObject() throws IOException {
		in.beginObject();
	}

	public void endObject() throws IOException {
		in.endObject();
	}

	public boolean hasNext() throws IOException {
		return in.hasNext();
	}

	public String nextName() throws IOException {
		return in.nextName();
	}

	public String nextString() throws IOException {
		return in.nextString();
	}

	public double nextDouble() throws IOException {
		return in.nextDouble();
	}

	public boolean nextBoolean() throws IOException {
		return in.nextBoolean();
	}

	public void nextNull() throws IOException {
		in.nextNull();
	}

	public void skipValue() throws IOException {
		in.skipValue();
	}
}
