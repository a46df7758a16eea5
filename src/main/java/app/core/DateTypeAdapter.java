/*
 * Converts java.sql.Date values to and from JSON strings in an abbreviated-month, day,
 * four-digit-year pattern; JSON null maps to null in both directions.
 */
package app.core;

import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateTypeAdapter extends TypeAdapter<Date> {

    /**
     * Supplies this adapter only for the exact raw type java.sql.Date and returns null for every
     * other type, java.util.Date included.
     */
    public static final RequestFactory FACTORY = new RequestFactory() {
        @Override
        public <T> TypeAdapter<T> newCall(Gson gson, TypeToken<T> type) {
            return type.rawType == Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
        }
    };

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public Date read(JsonReader in) throws IOException {
        return readDate(in);
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        writeDate(out, value);
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe; parse failures are
     * rethrown as DataParseException.
     */
    private synchronized Date readDate(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            java.util.Date date = dateFormat.parse(in.nextString());
            return new java.sql.Date(date.getTime());
        } catch (ParseException e) {
            throw new DataParseException(e);
        }
    }

    private synchronized void writeDate(JsonWriter out, java.sql.Date value) throws IOException {
        out.value(value == null ? null : dateFormat.format(value));
    }
}
