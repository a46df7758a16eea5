package app.core;

/**
 * Allocates an object without running any constructor, through Gson's allocator.
 */
public final class UnsafeAllocator {
	public static UnsafeAllocator create() {
		return new UnsafeAllocator();
	}

	public <T> T newInstance(Class<T> c) throws Exception {
		return com.google.gson.internal.UnsafeAllocator.INSTANCE.newInstance(c);
	}
}
