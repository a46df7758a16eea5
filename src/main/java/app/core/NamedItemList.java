/*
 * Keeps name-value pairs in insertion order and also indexes them by lowercase name, so lookups
 * ignore case while iteration returns every pair, duplicates included, in the order added.
 */
package app.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class NamedItemList implements Iterable<NameValuePair> {

    private final LinkedList items = new LinkedList();

    private final HashMap indexByName = new HashMap();

    public final void add(NameValuePair item) {
        // Lowercasing with Locale.US makes "Host" and "HOST" share one index bucket whatever the
        // device locale.
        String name = item.name.toLowerCase(Locale.US);
        List list = (List) indexByName.get(name);
        if (list == null) {
            list = new LinkedList();
            indexByName.put(name, list);
        }
        list.add(item);
        items.add(item);
    }

    public final NameValuePair findByName(String name) {
        name = name.toLowerCase(Locale.US);
        List list = (List) indexByName.get(name);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // The first pair added under that name wins; null when there is none.
        return (NameValuePair) list.get(0);
    }

    @Override
    public final Iterator<NameValuePair> iterator() {
        return Collections.unmodifiableList(items).iterator();
    }

    @Override
    public final String toString() {
        return items.toString();
    }
}
