/*
 * Handles values declared as plain Object. FACTORY returns this adapter only for that raw type,
 * read builds a generic tree from whatever token comes next, and write delegates to the adapter
 * for the value's runtime class.
 */
package app.core;

import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public final class ObjectTypeAdapter extends TypeAdapter<Object> {
    public static final RequestFactory FACTORY = new RequestFactory() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> newCall(Gson gson, TypeToken<T> requestType) {
            // Only an exact Object declared type matches; subclasses fall to other factories.
            if (requestType.rawType == Object.class) {
                return (TypeAdapter<T>) new ObjectTypeAdapter(gson);
            }
            return null;
        }
    };

    private final Gson gson;

    private ObjectTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public final Object read(JsonReader in) throws IOException {
        JsonToken peek = in.peekToken();
        // Arrays become an ArrayList and objects an insertion-ordered LinkedTreeMap, both filled
        // by recursion; for example, {"n":[1,true]} gives n→[1.0, true].
        switch (peek) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<Object>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedTreeMap<String, Object>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // Every number becomes a Double, so an integer 3 reads as 3.0.
                return in.nextDouble();
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached for NAME, END_ARRAY, END_OBJECT or END_DOCUMENT, none of which can start
                // a value.
                throw new IllegalStateException();
        }
    }

    @SuppressWarnings({"unchecked", "RedundantCast"})
    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        TypeAdapter typeAdapter = gson.adapterFor(new TypeToken(value.getClass()));
        // A value whose runtime class resolves back to this adapter, such as a bare new Object(),
        // is written as an empty object {}, which also stops the adapter delegating to itself
        // without end.
        if (typeAdapter instanceof ObjectTypeAdapter) {
            out.beginObject();
            out.closeScope(3, 5, "}");
            return;
        }
        typeAdapter.write(out, value);
    }
}
