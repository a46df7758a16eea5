/*
 * Single-method factory that, given a Gson and a TypeToken, returns a TypeAdapter for that type.
 */
package app.core;

public interface RequestFactory
{
  public abstract <T> TypeAdapter<T> newCall(Gson gson, TypeToken<T> typetoken);
}
