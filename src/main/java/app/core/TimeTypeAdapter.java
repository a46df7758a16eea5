/*
 * Converts java.sql.Time to and from JSON strings in 12-hour "hh:mm:ss a" form, and maps JSON null
 * to null both ways. FACTORY supplies the adapter only for the exact Time type.
 */
package app.core;

import java.io.IOException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeTypeAdapter extends TypeAdapter<Time> {
	public static final RequestFactory FACTORY = new RequestFactory() {
		@Override
		public <T> TypeAdapter<T> newCall(Gson gson, TypeToken<T> typeToken) {
			// Subclasses of Time get null here, which leaves them to other factories.
			return typeToken.rawType == Time.class ? (TypeAdapter<T>) new TimeTypeAdapter() : null;
		}
	};

	/**
	 * SimpleDateFormat is not thread-safe, so both helpers are synchronized on this adapter.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");

	@Override
	public Time read(JsonReader in) throws IOException {
		return readTime(in);
	}

	@Override
	public void write(JsonWriter out, Time value) throws IOException {
		this.writeTime(out, value);
	}

	private synchronized Time readTime(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.skipValue();
			return null;
		} else {
			try {
				// For example, "02:30:00 PM" parses to 14:30 on the epoch date in the default time
				// zone.
				Date date = format.parse(in.nextString());
				return new Time(date.getTime());
			} catch (ParseException e) {
				throw new DataParseException(e);
			}
		}
	}

	private synchronized void writeTime(JsonWriter out, Time value) throws IOException {
		String timeString = value == null ? null : this.format.format(value);
		out.value(timeString);
	}
}
