/*
 * Wraps another BitmapCache so that storing a bitmap first evicts an existing entry whose key the
 * KeyComparator ranks equal to the new one; reads, removals and key listing pass straight through.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.Collection;

public final class ComparingBitmapCache implements BitmapCache {

    private final BitmapCache cache;

    private final KeyComparator keyComparator;

    public ComparingBitmapCache(BitmapCache cache, KeyComparator comparator) {
        this.cache = cache;
        this.keyComparator = comparator;
    }

    @Override
    public final Bitmap get(String key) {
        return this.cache.get(key);
    }

    @Override
    public final boolean put(String key, Bitmap bitmap) {
        return this.replaceEquivalent(key, bitmap);
    }

    @Override
    public final Bitmap remove(String key) {
        return this.cache.remove(key);
    }

    @Override
    public final Collection<String> keys() {
        return this.cache.keys();
    }

    private boolean replaceEquivalent(String key, Bitmap value) {
        String existingKey = null;

        // Holding the wrapped cache's monitor keeps the key scan and the removal together.
        synchronized(this.cache) {
            Collection<String> keys = this.cache.keys();
            for (String cacheKey : keys) {
                // A compare result of 0 marks an equivalent key; only the first such key in
                // iteration order is removed, so any further equivalent keys stay.
                if (0 != this.keyComparator.compare(key, cacheKey)) {
                    continue;
                }
                existingKey = cacheKey;
                break;
            }

            if (null != existingKey) {
                this.cache.remove(existingKey);
            }
        }

        return this.cache.put(key, value);
    }

}
