package app.core;

/**
 * Builds a new instance of T each time construct() is called (Gson's ObjectConstructor).
 */
public interface ObjectConstructor<T> extends com.google.gson.internal.ObjectConstructor<T> {
}
