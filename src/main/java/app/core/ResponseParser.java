/*
 * Base type for parsers that read a JSON response from a JsonReader; callback is a shared static
 * slot for one instance.
 */
package app.core;

import java.io.IOException;

public abstract class ResponseParser {
	public static ResponseParser callback;

	public abstract void parse(JsonReader jsonReader) throws IOException;
}
