/*
 * Creates an empty EnumSet for a declared EnumSet type by reading the element class from its
 * generic type argument. The type must be parameterized, for example EnumSet<Color>, and its
 * argument must be a plain Class; a raw EnumSet, or a wildcard or type-variable argument, ends in
 * NetworkRequestException.
 */
package app.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public final class EnumSetFactory<T extends Enum<T>> implements ObjectConstructor<EnumSet<T>> {
    private Type type;
    private InstanceFactory factory;

    EnumSetFactory(InstanceFactory instanceFactory, Type type) {
        this.factory = instanceFactory;
        this.type = type;
    }

    @Override
    public final EnumSet<T> construct() {
        final Type elementType;
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            elementType = parameterizedType.getActualTypeArguments()[0];
        } else {
            throw new NetworkRequestException("Invalid EnumSet type: " + type);
        }

        if (elementType instanceof Class) {
            @SuppressWarnings("unchecked") // we assume this cast is ok
                    Class<T> elementTypeClass = (Class<T>) elementType;
            // noneOf needs the concrete enum class because EnumSet sizes its storage from that
            // enum's constants.
            return EnumSet.noneOf(elementTypeClass);
        } else {
            throw new NetworkRequestException("Invalid EnumSet type: " + type.toString());
        }
    }

    public EnumSetFactory() {}
}
