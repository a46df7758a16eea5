/*
 * Produces an empty LinkedHashMap, which keeps insertion order; InstanceFactory uses it for
 * parameterized maps whose key type is not String.
 */
package app.core;

import android.annotation.TargetApi;

import java.util.LinkedHashMap;
import java.util.Map;

@TargetApi(9)
public final class LinkedHashMapFactory<K, V> implements ObjectConstructor<Map<K, V>> {
    private InstanceFactory factory;

    LinkedHashMapFactory(InstanceFactory instanceFactory) {
        this.factory = instanceFactory;
    }

    @Override
    public final Map<K, V> construct() {
        return new LinkedHashMap<K, V>();
    }

    public LinkedHashMapFactory() {}
}
