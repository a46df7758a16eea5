/*
 * Base for converting a T from a JsonReader and to a JsonWriter.
 */
package app.core;

import java.io.IOException;

public abstract class TypeAdapter<T> {
  public abstract T read(JsonReader jsonreader) throws IOException;
  public abstract void write(JsonWriter jsonwriter, T t) throws IOException;
}
