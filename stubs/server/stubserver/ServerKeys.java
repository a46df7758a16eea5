// Stand-in for the lender's server: the private half of the password key pair and its RSA work.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The app encrypts {@code password + key} with the public half (in CryptoUtil) as
 * RSA/ECB/PKCS1Padding and sends it as standard Base64; {@link #decrypt} undoes that.
 */
public final class ServerKeys {
	/** PKCS#8, Base64 (1024-bit). Its public half is the one CryptoUtil holds. */
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALLImceACJERsupiAxNsGgNNAeXgvKYYUxXrq0dfsOwnMk/M"
			+ "46yALWo6QHRRyT0ASBtQ4nS3G4MuZ8bhZIpCxOeDzhzo7J/K+uJTJJ2/wI9IXYNjHYJErCusnhH/JrTF6lXCvU/rPDFstr3f"
			+ "b1TWVdgeWaI100vI+BA3rqo4cU7fAgMBAAECgYAfvA3X5LkgjwS0J/ulye2AIn4wwMibrvuoi3GWtLyh3n9GvPa42vO0xGxG"
			+ "eXIAGvmxp5Ta5NnEWktfeQiwphNvPPn9OmBq41/oE5qaC9bH170idqd5CcDavwokoplgC2yeIlPX2XRB9EN5kJq/ZWq7ewoy"
			+ "ECvlMAD8gfNvxMSy+QJBANaNBbO6/1WW+Up0mRBs/ac0F5svK3KpoAhWeXtPjdLWLloOjQ/PJEH9+gOWpgVCprjXzErHfKMO"
			+ "LnDemnC0gHsCQQDVUqWw4J2UjkjcQ4jeDLzFx+gIlkxoB5iP0PHSjpU/9FIJVGCMVTADc/R4Fa87L9NTB2l2dRRngr+2TyeQ"
			+ "iQftAkEAlx2c9oqvbUl5LMgTR059GlfGiLcgkxKGdVjzF7dg3S+eVjAJiykLELAieISTSwE3DNpyOfloADDs5PLlNJzuIQJB"
			+ "AM+iEw4Xgqmu2DI0NcrToQXtLub0y8fR5OfOmyGzkIfgWd0k2Jie7g3eVkxv5tB4G3vMUhVvnf2mYM2lO8BN8H0CQE8iMoBO"
			+ "CQ18s8QJM7g3cJJmVXdM8irZpOCMiXkM08BGMxP9Cxo2perF446zQw5Mn+7rTyRVP66cKCxkSc840kI=";

	private static PrivateKey privateKey;

	private ServerKeys() {
	}

	private static synchronized PrivateKey key() throws Exception {
		if (privateKey == null) {
			privateKey = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
		}
		return privateKey;
	}

	/**
	 * Decrypts standard Base64 ciphertext (a '+' that arrived as ' ' is put back; line breaks are
	 * ignored). Longer input is taken as consecutive 128-byte blocks. Throws
	 * IllegalArgumentException when the text is not such a ciphertext.
	 */
	public static String decrypt(String base64Cipher) {
		try {
			String text = base64Cipher.replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
			byte[] data = Base64.getDecoder().decode(text);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int at = 0; at < data.length; at += 128) {
				out.write(cipher.doFinal(data, at, Math.min(128, data.length - at)));
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("not a ciphertext of the key pair", e);
		}
	}
}
