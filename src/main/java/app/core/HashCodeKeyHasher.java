package app.core;

/**
 * A key hasher that uses hashCode().
 * 使用hashCode来处理Key
 */
public final class HashCodeKeyHasher implements TaskSerializer {

    @Override
    public final String transform(final String key) {
        // The result can start with a minus sign, and different keys can share a value.
        return String.valueOf(key.hashCode());
    }

}
