/*
 * Produces an empty TreeMap for SortedMap types, and separately formats the MD5 digest of a string
 * as lowercase hexadecimal.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SortedMapFactory<K, V> implements ObjectConstructor<SortedMap<K, V>> {
    private InstanceFactory factory;

    SortedMapFactory(InstanceFactory instanceFactory) {
        this.factory = instanceFactory;
    }

    @Override
    public final SortedMap<K, V> construct() {
        return new TreeMap<K, V>();
    }

    public SortedMapFactory() {}

    /**
     * Returns null for a null input or when MD5 is unavailable; otherwise returns 32 hex
     * characters, two for each of the 16 digest bytes.
     */
    public static String md5Hex(String str) {
        if (str == null) {
            return null;
        }
        byte[] ret = md5(str.getBytes());
        if (ret == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer("");
        if (ret == null) {
            return "";
        }
        buf = new StringBuffer(ret.length * 2);
        for (int x : ret) {
            // Java bytes are signed, so negatives are shifted into 0..255 before splitting into
            // two digits; for example byte -1 becomes 255, giving 15 and 15 and the text "ff".
            int n = x;
            if (n < 0) {
                n += 256;
            }
            int b = n / 16;
            buf.append("0123456789abcdef".charAt(b)).append("0123456789abcdef".charAt(n % 16));
        }
        return buf.toString();
    }

    /**
     * Hashes the given bytes in one pass and returns null only when the platform provides no MD5
     * digest.
     */
    private static byte[] md5(byte[] bytes) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            // Won't happen -- every implementation of the Java platform is
            // required to support MD5.
        }
        return null;
    }
}
