/*
 * Returns Gson's LinkedTreeMap, an insertion-ordered map, as the default for raw or String-keyed
 * maps.
 */
package app.core;

import java.util.Map;

public final class MapFactory<K, V> implements ObjectConstructor<Map<K, V>> {
    private InstanceFactory factory;

    MapFactory(InstanceFactory instanceFactory) {
        this.factory = instanceFactory;
    }

    @Override
    public final Map<K, V> construct() {
        return new com.google.gson.internal.LinkedTreeMap<K, V>();
    }

    public MapFactory() {}
}
