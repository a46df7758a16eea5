/*
 * Provides the last-resort constructor used by InstanceFactory, creating an instance of the raw
 * class through UnsafeAllocator.
 */
package app.core;

import java.lang.reflect.Type;

public final class UnsafeAllocatorFactory<T> implements ObjectConstructor<T> {
    private Class rawType;
    private Type type;
    private UnsafeAllocator allocator;
    private InstanceFactory factory;

    UnsafeAllocatorFactory(InstanceFactory instanceFactory, Class rawType, Type type) {
        this.factory = instanceFactory;
        this.rawType = rawType;
        this.type = type;
        // The allocator is obtained once per factory and reused for every construct call.
        this.allocator = UnsafeAllocator.create();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final T construct() {
        try {
            return (T) allocator.newInstance(rawType);
        } catch (Exception e) {
            throw new RuntimeException(("Unable to invoke no-args constructor for " + type + ". " +
                    "Register an InstanceCreator with Gson for this type may fix this problem."), e);
        }
    }

    public UnsafeAllocatorFactory() {}
}
