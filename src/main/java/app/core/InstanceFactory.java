/*
 * Chooses how to create an empty instance of a requested type and returns an ObjectConstructor
 * that the caller invokes later. create tries these steps in order: a creator registered for the
 * exact generic type, one registered for the raw class, a declared no-args constructor, a default
 * collection or map chosen by interface, and finally an allocator for anything left. Each returned
 * constructor receives a reference back to this factory.
 */
package app.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public final class InstanceFactory {
    /**
     * Registered creators keyed by Type; the map is stored as passed and is only read here.
     */
    private final Map<Type, InstanceCreator<?>> instanceCreators;

    public InstanceFactory(Map<Type, InstanceCreator<?>> instanceCreators) {
        this.instanceCreators = instanceCreators;
    }

    public final <T> ObjectConstructor<T> create(TypeToken<T> typeToken) {
        Type type = typeToken.type;
        Class<? super T> rawType = typeToken.rawType;

        // An exact match such as List<String> takes precedence over a creator registered for the
        // raw List class.
        InstanceCreator<T> typeCreator = (InstanceCreator<T>) instanceCreators.get(type);
        if (typeCreator != null) {
            return new InstanceCreatorAdapter<T>(this, typeCreator, type);
        }

        InstanceCreator<T> rawTypeCreator = (InstanceCreator<T>) instanceCreators.get(rawType);
        if (rawTypeCreator != null) {
            return new DefaultInstanceCreatorAdapter<T>(this, rawTypeCreator, type);
        }

        // Try a declared no-args constructor first.
        ObjectConstructor<T> defaultConstructor = findNoArgsConstructor(rawType);
        // A type with a declared zero-argument constructor is built through it, so the collection
        // defaults below are reached by interfaces and other types that declare none.
        if (defaultConstructor != null) {
            return defaultConstructor;
        }

        ObjectConstructor<T> defaultImplementation = null;
        // Order matters: SortedSet and EnumSet are checked before Set, and Set before Queue, so
        // the most specific match wins; any other Collection, List included, gets an ArrayList.
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                defaultImplementation = (ObjectConstructor<T>) new SortedSetFactory(this);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                defaultImplementation = (ObjectConstructor<T>) new EnumSetFactory(this, type);
            } else if (Set.class.isAssignableFrom(rawType)) {
                defaultImplementation = (ObjectConstructor<T>) new LinkedHashSetFactory(this);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                defaultImplementation = (ObjectConstructor<T>) new LinkedListFactory(this);
            } else {
                defaultImplementation = (ObjectConstructor<T>) new ArrayListFactory(this);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {
            if (SortedMap.class.isAssignableFrom(rawType)) {
                defaultImplementation = (ObjectConstructor<T>) new SortedMapFactory(this);
            } else if (type instanceof ParameterizedType && !String.class.isAssignableFrom(
                    new TypeToken<T>(((ParameterizedType) type).getActualTypeArguments()[0]).rawType)) {
                // A parameterized map whose key type is not String, such as Map<Integer, X>, gets
                // a LinkedHashMap; String-keyed and raw maps fall through to MapFactory.
                defaultImplementation = (ObjectConstructor<T>) new LinkedHashMapFactory(this);
            } else {
                defaultImplementation = (ObjectConstructor<T>) new MapFactory(this);
            }
        }

        if (defaultImplementation != null) {
            return defaultImplementation;
        }

        // Any type still unmatched gets the allocator-based constructor.
        return new UnsafeAllocatorFactory<T>(this, rawType, type);
    }

    /**
     * Looks up a zero-argument constructor of any visibility and makes it accessible; returns null
     * when the class declares none, which sends create on to the later steps.
     */
    private <T> HttpClient2<T> findNoArgsConstructor(Class<? super T> rawType) {
        try {
            Constructor<? super T> constructor = rawType.getDeclaredConstructor();
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return new HttpClient2<T>(this, constructor);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    @Override
    public final String toString() {
        // Shows the registered creator map.
        return instanceCreators.toString();
    }
}
