package app.core;

import com.google.gson.JsonParseException;

/**
 * Thrown when JSON text does not fit the type being read.
 */
public class DataParseException extends JsonParseException {
	public DataParseException(String msg) {
		super(msg);
	}

	public DataParseException(Throwable cause) {
		super(cause);
	}
}
