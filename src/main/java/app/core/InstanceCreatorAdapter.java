/*
 * Wraps an InstanceCreator registered for an exact generic type so it can be returned as an
 * ObjectConstructor, delegating each construct call to the creator.
 */
package app.core;

import java.lang.reflect.Type;

public final class InstanceCreatorAdapter<T> implements ObjectConstructor<T> {
    private Type type;
    private InstanceCreator<T> instanceCreator;
    private InstanceFactory factory;

    InstanceCreatorAdapter(InstanceFactory instanceFactory, InstanceCreator<T> instanceCreator, Type type) {
        this.factory = instanceFactory;
        this.instanceCreator = instanceCreator;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final T construct() {
        // The cast is unchecked because of erasure, so a creator returning the wrong type fails
        // only where the value is later used.
        return (T) instanceCreator.createInstance();
    }

    public InstanceCreatorAdapter() {}
}
