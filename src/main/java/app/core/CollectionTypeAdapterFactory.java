/*
 * Builds JSON adapters for Collection types: the factory resolves the element type, gets that
 * type's adapter from gson and a constructor for the concrete collection, and combines them in the
 * nested adapter. Reading creates an empty collection from the constructor and adds each decoded
 * array element in order. Writing emits each element in the collection's iteration order through a
 * wrapper around the element adapter. A JSON null and a null collection map to each other.
 */
package app.core;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

public final class CollectionTypeAdapterFactory implements RequestFactory {
    private InstanceFactory constructorConstructor;

    public CollectionTypeAdapterFactory(InstanceFactory constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    public CollectionTypeAdapterFactory() {
    }

    @Override
    public <T> TypeAdapter<T> newCall(Gson gson, TypeToken<T> typeToken) {
        Type type = typeToken.type;

        Class<? super T> rawType = typeToken.rawType;
        // Types that are not Collections get null, meaning this factory supplies no adapter for
        // them.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        }

        Type elementType = GsonTypes.getCollectionElementType(type, rawType);
        // The element adapter comes from the same gson lookup, so nested element types such as a
        // list of lists get their own adapters in the same way.
        TypeAdapter<?> elementTypeAdapter = gson.getAdapter(new TypeToken(elementType));
        ObjectConstructor<T> constructor = constructorConstructor.create(typeToken);

        @SuppressWarnings({"unchecked", "rawtypes"})
        TypeAdapter<T> result = new CollectionTypeAdapter(gson, elementType, elementTypeAdapter, constructor);
        return result;
    }

    static final class CollectionTypeAdapter<E> extends TypeAdapter<Collection<E>> {
        private final RuntimeTypeAdapterWrapper<E> elementAdapter;
        private final ObjectConstructor<? extends Collection<E>> constructor;

        public CollectionTypeAdapter(Gson context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
            this.elementAdapter = new RuntimeTypeAdapterWrapper<E>(context, elementTypeAdapter, elementType);
            this.constructor = constructor;
        }

        @Override
        public final Collection<E> read(JsonReader in) throws IOException {
            // The null token must be consumed with nextNull before returning, otherwise the reader
            // would still be positioned on it for the next read.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // A fresh collection is built on every read, so decoded results never share storage;
            // an empty JSON array yields an empty, non-null collection.
            Collection<E> collection = constructor.construct();
            in.beginArray();
            while (in.hasNext()) {
                // Elements are added in array order, so a List keeps the JSON order while a Set
                // drops equal duplicates.
                E instance = elementAdapter.read(in);
                collection.add(instance);
            }
            in.endArray();
            return collection;
        }

        @Override
        public final void write(JsonWriter out, Collection<E> collection) throws IOException {
            if (collection == null) {
                out.nullValue();
                return;
            }

            out.beginArray();
            for (E element : collection) {
                elementAdapter.write(out, element);
            }
            // 关闭数组：空数组或非空数组均以"]"结束
            out.close(1, 2, "]");
        }
    }
}
