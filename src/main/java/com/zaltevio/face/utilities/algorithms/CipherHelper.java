package com.zaltevio.face.utilities.algorithms;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric decryption of server tokens.
 */
public class CipherHelper {

	/**
	 * AES-128-CBC with PKCS5 padding. The first 16 bytes of data are the IV, the rest the
	 * ciphertext; key is the 16-byte AES key.
	 */
	public static byte[] decryptAES128CBC(byte[] data, byte[] key) throws GeneralSecurityException {
		if (data.length < 32) {
			throw new GeneralSecurityException("cipher text too short: " + data.length);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
		return cipher.doFinal(data, 16, data.length - 16);
	}
}
