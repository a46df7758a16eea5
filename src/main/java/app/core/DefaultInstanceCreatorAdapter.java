/*
 * Wraps an InstanceCreator that was registered under a raw class, so InstanceFactory can hand it
 * out as an ObjectConstructor while keeping the full generic type alongside it.
 */
package app.core;

import android.annotation.TargetApi;

import java.lang.reflect.Type;

@TargetApi(16)
public final class DefaultInstanceCreatorAdapter<T> implements ObjectConstructor<T> {
    private Type type;
    private InstanceCreator<T> instanceCreator;
    private InstanceFactory factory;

    DefaultInstanceCreatorAdapter(InstanceFactory instanceFactory, InstanceCreator<T> instanceCreator, Type type) {
        this.factory = instanceFactory;
        this.instanceCreator = instanceCreator;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final T construct() {
        // The cast is unchecked because of erasure, so a creator returning the wrong type fails
        // only where the caller later uses the value.
        return (T) instanceCreator.createInstance();
    }

    DefaultInstanceCreatorAdapter() {}
}
