/*
 * A JSON object node whose members live in a LinkedTreeMap, which keeps insertion order; equality
 * and hash code follow the map's contents alone.
 */
package app.core;

import com.google.gson.internal.LinkedTreeMap;

public final class JsonObjectNode extends JsonValue {
    public final LinkedTreeMap<String, JsonValue> map = new LinkedTreeMap<String, JsonValue>();

    @Override
    public final boolean equals(Object o) {
        return o == this || o instanceof JsonObjectNode && ((JsonObjectNode) o).map.equals(map);
    }

    @Override
    public final int hashCode() {
        return map.hashCode();
    }
}
