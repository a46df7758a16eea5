package app.core;

/**
 * Registered per type with InstanceFactory; supplies instances of a type that has no usable
 * no-args constructor.
 */
public interface InstanceCreator<T> {
	T createInstance();
}
