/*
 * Turns a key into a base-36 string of the absolute value of its MD5 digest, read as a signed
 * number.
 */
package app.core;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 使用md5来处理Key
 */
public final class Md5KeyHasher implements TaskSerializer {

    @Override
    public final String transform(final String key) {
        byte[] md5 = md5(key.getBytes());
        return new BigInteger(md5).abs().toString(36);
    }

    private static byte[] md5(byte[] data) {
        byte[] hash = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            hash = digest.digest();
        } catch(NoSuchAlgorithmException error) {
            // If MD5 is unavailable the error is logged and md5 returns null.
            Logger.error(error);
        }

        return hash;
    }

}
