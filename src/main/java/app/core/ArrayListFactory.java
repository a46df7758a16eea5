/*
 * Builds empty ArrayList instances when InstanceFactory picks it for a plain Collection or List
 * type, and separately turns a string into a short base-36 key by hashing it with MD5.
 */
package app.core;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class ArrayListFactory<T> implements ObjectConstructor<List<T>> {
    private InstanceFactory factory;

    ArrayListFactory(InstanceFactory instanceFactory) {
        this.factory = instanceFactory;
    }

    @Override
    public final List<T> construct() {
        return new ArrayList<T>();
    }

    public ArrayListFactory() {}

    /**
     * The digest bytes are read as a signed two's-complement number, so abs() keeps the key free
     * of a minus sign; for example a single byte 0xFF reads as -1 and yields "1". If MD5 is
     * unavailable the raw string bytes are used instead of a digest.
     */
    public static String hashKey(String path) {
        byte[] bpath = md5(path.getBytes());
        if (bpath == null) {
            bpath = path.getBytes();
        }
        return new BigInteger(bpath).abs().toString(Character.MAX_RADIX);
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
