/*
 * Pairs a map type-adapter factory for the app's JSON layer with a device-info helper. newCall
 * accepts only Map types: it resolves the key and value types, picks adapters for them and a map
 * constructor from the InstanceFactory, and wraps them in MapTypeAdapter. MapTypeAdapter reads a
 * map either from an array of key/value pair arrays or from a JSON object, rejecting duplicate
 * keys. It writes maps as JSON objects keyed by String.valueOf of each key. getDeviceInfo stands
 * apart, forwarding to DeviceManager and hiding its failures.
 */
package app.core;

import cn.lorreren.android.sdk.DeviceManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public final class BlackBoxUtil implements RequestFactory {
    /**
     * Source of the ObjectConstructor each adapter uses to create empty maps.
     */
    private InstanceFactory constructorConstructor;
    private boolean complexMapKeys;

    public BlackBoxUtil(InstanceFactory constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
        this.complexMapKeys = false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public final <T> TypeAdapter<T> newCall(Gson gson, TypeToken<T> type) {
        Type dataType = type.type;
        Class<? super T> rawType = type.rawType;

        // Returning null declines non-map types, such as a List or a bean class.
        if (!Map.class.isAssignableFrom(rawType)) {
            return null;
        }

        Type[] keyAndValueTypes = GsonTypes.getMapKeyAndValueTypes(dataType, GsonTypes.getRawType(dataType));
        // Boolean key types, primitive or boxed, get BooleanAdapter.INSTANCE; all other key types
        // use the adapter that gson resolves.
        TypeAdapter<?> keyAdapter = (keyAndValueTypes[0] == Boolean.TYPE || keyAndValueTypes[0] == Boolean.class)
                ? BooleanAdapter.INSTANCE : gson.adapterFor(new TypeToken(keyAndValueTypes[0]));
        TypeAdapter<?> valueAdapter = gson.adapterFor(new TypeToken(keyAndValueTypes[1]));
        ObjectConstructor<T> constructor = constructorConstructor.create(type);
        @SuppressWarnings("RedundantCast")
        TypeAdapter<T> result = (TypeAdapter<T>) new MapTypeAdapter(
                gson, keyAndValueTypes[0], keyAdapter, keyAndValueTypes[1],
                valueAdapter, constructor);
        return result;
    }

    public BlackBoxUtil() {

    }

    public static String getDeviceInfo() {
        try {
            // Any exception from the SDK is swallowed, and an empty string is returned instead.
            return DeviceManager.getDeviceInfo();
        } catch (Exception e) {
            return "";
        }
    }

    final class MapTypeAdapter<K, V> extends TypeAdapter<Map<K, V>> {
        private final RuntimeTypeAdapterWrapper<K> keyTypeAdapter;
        private final RuntimeTypeAdapterWrapper<V> valueTypeAdapter;
        private final ObjectConstructor<? extends Map<K, V>> mapConstructor;
        private BlackBoxUtil owner;

        public MapTypeAdapter(Gson context, Type keyType, TypeAdapter<K> keyTypeAdapter,
                              Type valueType, TypeAdapter<V> valueTypeAdapter,
                              ObjectConstructor<? extends Map<K, V>> mapConstructor) {
            this.owner = BlackBoxUtil.this;
            // Both adapters are wrapped, together with their declared types, in
            // RuntimeTypeAdapterWrapper.
            this.keyTypeAdapter = new RuntimeTypeAdapterWrapper<K>(context, keyTypeAdapter, keyType);
            this.valueTypeAdapter = new RuntimeTypeAdapterWrapper<V>(
                    context, valueTypeAdapter, valueType);
            this.mapConstructor = mapConstructor;
        }

        @Override
        public Map<K, V> read(JsonReader in) throws IOException {
            JsonToken peek = in.peekToken();
            if (peek == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            Map<K, V> map = mapConstructor.construct();

            // Array form lists each entry as a two-element array; for example, [["a",1],["b",2]]
            // yields a→1 and b→2.
            if (peek == JsonToken.BEGIN_ARRAY) {
                in.beginArray();
                while (in.hasNext()) {
                    in.beginArray(); // entry array
                    K key = keyTypeAdapter.read(in);
                    V value = valueTypeAdapter.read(in);
                    // A repeated key throws only if the earlier value was non-null, since put's
                    // return value is the only check.
                    V replaced = map.put(key, value);
                    if (replaced != null) {
                        throw new DataParseException("duplicate key: " + key);
                    }
                    in.endArray();
                }
                in.endArray();
            } else {
                in.beginObject();
                while (in.hasNext()) {
                    // Object form reads name/value pairs; for example, {"a":1,"a":2} throws on the
                    // second a. ResponseParser.callback.parse is applied to the reader before each
                    // key is read.
                    ResponseParser.callback.parse(in);
                    K key = keyTypeAdapter.read(in);
                    V value = valueTypeAdapter.read(in);
                    V replaced = map.put(key, value);
                    if (replaced != null) {
                        throw new DataParseException("duplicate key: " + key);
                    }
                }
                in.endObject();
            }
            return map;
        }

        @Override
        public void write(JsonWriter out, Map<K, V> map) throws IOException {
            if (map == null) {
                out.nullValue();
                return;
            }

            out.beginObject();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                // Keys are written with String.valueOf, so the key adapter is used only when
                // reading, and a null key becomes the name "null".
                out.name(String.valueOf(entry.getKey()));
                valueTypeAdapter.write(out, entry.getValue());
            }
            // Closes the object opened above.
            out.closeScope(3, 5, "}");
        }
    }
}
