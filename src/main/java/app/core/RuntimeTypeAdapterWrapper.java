/*
 * Wraps a type adapter so reads always go to the delegate while writes may use the adapter for the
 * value's runtime class. For a non-null value whose declared type is Object, a type variable or
 * any class, the converter supplies the runtime type's adapter, though a CryptoUtil.Adapter never
 * replaces a delegate that is not one.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class RuntimeTypeAdapterWrapper<T> extends TypeAdapter<T> {
    private final TypeAdapter<T> delegate;
    private final Type declaredType;
    private final Gson converter;
    RuntimeTypeAdapterWrapper(Gson converter, TypeAdapter<T> delegate, Type declaredType) {
        this.converter = converter;
        this.delegate  = delegate;
        this.declaredType = declaredType;
    }

    @Override
    public final T read(JsonReader jsonReader) throws IOException {
        return delegate.read(jsonReader);
    }
    @Override
    public final void write(JsonWriter jsonWriter, T obj) throws IOException {
        TypeAdapter<T> chosen = delegate;
        Type type = declaredType;
        if (obj != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)) {
            type = obj.getClass();
        }
        // Types are compared by reference, so a value of exactly the declared class keeps the
        // delegate.
        if (type != declaredType) {
            chosen = (TypeAdapter) converter.getAdapter(new TypeToken(type));
            if (chosen instanceof CryptoUtil.Adapter && !(delegate instanceof CryptoUtil.Adapter)) {
                chosen = delegate;
            }
        }
        chosen.write(jsonWriter, obj);
    }
}
