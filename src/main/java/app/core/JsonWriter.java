package app.core;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON to a stream through Gson's stream writer. close(empty, nonempty, bracket) ends the
 * array (scopes 1/2, "]") or object (scopes 3/5, "}") that is open.
 */
public final class JsonWriter {
	private final com.google.gson.stream.JsonWriter out;

	public JsonWriter(Writer writer) {
		out = new com.google.gson.stream.JsonWriter(writer);
	}

	public JsonWriter beginArray() throws IOException {
		out.beginArray();
		return this;
	}

	public JsonWriter beginObject() throws IOException {
		out.beginObject();
		return this;
	}

	public JsonWriter name(String name) throws IOException {
		out.name(name);
		return this;
	}

	public JsonWriter value(String value) throws IOException {
		out.value(value);
		return this;
	}

	public JsonWriter nullValue() throws IOException {
		out.nullValue();
		return this;
	}

	public JsonWriter close(int empty, int nonempty, String closeBracket) throws IOException {
		if ("]".equals(closeBracket)) {
			out.endArray();
		} else {
			out.endObject();
		}
		return this;
	}

	public JsonWriter closeScope(int empty, int nonempty, String closeBracket) throws IOException {
		return close(empty, nonempty, closeBracket);
	}
}
