/*
 * Decides whether a class is left out of JSON writing or reading and, as a RequestFactory, wraps
 * such types in a TypeAdapter that writes null or skips the incoming value. excludeClass applies,
 * in order, a version window read from two class annotations, an inner-class switch, an anonymous
 * or local class check and a per-direction list of strategies. newCall calls excludeClass once for
 * each direction and returns null when the type is excluded in neither direction. Otherwise it
 * falls back to a lazily fetched delegate adapter for the direction that is not excluded.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

/**
 * 按版本注解、内部类、匿名类和排除策略判断某个类是否在序列化或反序列化时被排除。
 */
public final class TypeExcluder implements RequestFactory, Cloneable {
    /**
     * Shared instance holding the constructor defaults.
     */
    public static final TypeExcluder DEFAULT = new TypeExcluder();

    public double version;
    public int modifiers;
    public boolean serializeInnerClasses;
    public List<ImageState> serializationStrategies;
    public List<ImageState> deserializationStrategies;

    /**
     * A version of -1.0 turns the version check off; inner classes are included and both strategy
     * lists start empty.
     */
    public TypeExcluder() {
        version = -1.0;
        modifiers = Modifier.TRANSIENT | Modifier.STATIC;
        serializeInnerClasses = true;
        serializationStrategies = Collections.emptyList();
        deserializationStrategies = Collections.emptyList();
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * super.clone makes a shallow copy, so the copy shares the strategy lists; the class is
     * Cloneable, so the AssertionError branch is not expected to run.
     */
    private TypeExcluder copy() {
        TypeExcluder result;
        try {
            result = (TypeExcluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
        return result;
    }

    @Override
    public final <T> TypeAdapter<T> newCall(final Gson gson, final TypeToken<T> type) {
        // Each flag means "excluded in that direction", so serialize is true when the type must
        // not be written.
        Class<? super T> rawType = type.rawType;
        final boolean serialize = excludeClass(rawType, true);
        final boolean deserialize = excludeClass(rawType, false);

        // Returning null leaves the type to the other factories.
        if (!serialize && !deserialize) {
            return null;
        }

        return new TypeAdapter<T>() {
            private TypeAdapter<T> delegate;

            @Override
            public final T read(JsonReader in) throws IOException {
                // An excluded type consumes its JSON value and reads as null.
                if (deserialize) {
                    in.skipValue();
                    return null;
                }

                // The delegate, which skips this factory, is looked up on first use and cached in
                // the adapter.
                TypeAdapter<T> delegate = this.delegate;
                if (delegate == null) {
                    delegate = gson.getDelegateAdapter(TypeExcluder.this, type);
                    this.delegate = delegate;
                }
                return delegate.read(in);
            }

            @Override
            public final void write(JsonWriter out, T value) throws IOException {
                // An excluded type is written as a JSON null.
                if (serialize) {
                    out.nullValue();
                    return;
                }

                TypeAdapter<T> delegate = this.delegate;
                if (delegate == null) {
                    delegate = gson.getDelegateAdapter(TypeExcluder.this, type);
                    this.delegate = delegate;
                }
                delegate.write(out, value);
            }
        };
    }

    /**
     * Returns true as soon as any rule excludes the class, and false only when none does.
     */
    public final boolean excludeClass(Class<?> clazz, boolean serialize) {
        if (version != -1.0) {
            boolean validSince = true;
            boolean validUntil = true;

            DecimalAnnotation since = clazz.getAnnotation(DecimalAnnotation.class);
            Weight until = clazz.getAnnotation(Weight.class);

            // With version 1.0, a since value of 1.1 excludes the class; with version 2.0, a
            // weight of 2.0 also excludes it, because the upper bound is exclusive.
            if (since != null && version < since.value()) {
                validSince = false;
            }

            if (until != null && version >= until.weight()) {
                validUntil = false;
            }

            if (!validSince || !validUntil) {
                return true;
            }
        }

        if (!serializeInnerClasses && isInnerClass(clazz)) {
            return true;
        }

        if (isAnonymousOrLocal(clazz)) {
            return true;
        }

        // Any strategy in the list for this direction whose isEmpty() returns true excludes the
        // class.
        List<ImageState> list = serialize ? serializationStrategies : deserializationStrategies;
        for (ImageState search : list) {
            if (search.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isAnonymousOrLocal(Class<?> clazz) {
        // Enum types are kept out of this check, because enum constants with their own bodies
        // compile to anonymous classes.
        return !Enum.class.isAssignableFrom(clazz)
                && (clazz.isAnonymousClass() || clazz.isLocalClass());
    }

    public static boolean isInnerClass(Class<?> clazz) {
        // Only non-static member classes count as inner, so static nested classes are never
        // excluded by this rule.
        return clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers());
    }
}
