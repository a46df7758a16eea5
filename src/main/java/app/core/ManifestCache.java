/*
 * Keeps a per-module map from file key to MD5 string, loaded lazily from the module's _cache.json
 * under a base directory and held in a static map across calls. getFileMap checks that map first
 * and otherwise calls loadManifest, which needs both the manifest and its _cache.signature file
 * and runs verifySignature before parsing. A failed check deletes the whole module directory and
 * returns null. A parsed map is stored; a null result is not, so the next call for that module
 * tries to load again.
 */
package app.core;

import android.util.Base64;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模块文件清单缓存
 */
public class ManifestCache {

	/**
	 * Keyed by module name; static, but replaced with an empty map each time the constructor runs.
	 */
	private static HashMap<String, HashMap<String, String>> cache;
	private static ManifestCache instance = null;
	private String baseDir;

	/**
	 * Double-checked lazy singleton: only the baseDir of the first call is kept, and later
	 * arguments are ignored.
	 */
	public static ManifestCache getInstance(String baseDir) {
		if (instance == null) {
			synchronized (ManifestCache.class) {
				if (instance == null) {
					instance = new ManifestCache(baseDir);
				}
			}
		}
		return instance;
	}

	private ManifestCache(String baseDir) {
		this.baseDir = baseDir;
		cache = new HashMap<String, HashMap<String, String>>();
	}

	/**
	 * RSA签名验证
	 * 
	 * @param dataFilePath
	 *            文件路径
	 * @param dataSignFilePath
	 *            签名文件路径
	 * @return true-成功
	 */
	private static boolean verifySignature(String dataFilePath, String dataSignFilePath) {
		File dataFile = new File(dataFilePath);
		File dataSignFile = new File(dataSignFilePath);

		DiskCache.getInstance();
		// 未配置公钥
		String publicKey = null;

		// If either file is missing the result is false before any key or hashing work.
		if (!dataFile.exists() || !dataSignFile.exists()) {
			return false;
		}
		try {
			byte[] pubKeyBytes = publicKey.getBytes();
			String dataMD5 = FileUtils.computeFileMd5(dataFile);
			byte[] signBytes = FileUtils.readFileBytes(dataSignFilePath);

			byte[] decodedPubKey = Base64.decode(pubKeyBytes, Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedPubKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(keySpec);
			byte[] decodeBytes = Base64.decode(signBytes, Base64.DEFAULT);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(pubKey);
			// The signed data is the bytes of the file's MD5 string, not the file bytes
			// themselves.
			signature.update(dataMD5.getBytes());
			return signature.verify(decodeBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 加载模块文件清单
	 */
	private HashMap<String, String> loadManifest(String moduleName) {
		String file = baseDir + "/" + moduleName + "/_cache.json";
		String signFile = baseDir + "/" + moduleName + "/_cache.signature";
		File f = new File(file);
		File sf = new File(signFile);
		if (f.exists() && sf.exists()) {
			if (!verifySignature(file, signFile)) {
				// 清单验签失败，清空整个模块
				FileUtils.deleteDirectory(baseDir + "/" + moduleName);
				return null;
			}
			try {
				StringBuffer sb = FileUtils.readTextFile(file);
				JSONObject json = new JSONObject(sb.toString());
				String m = json.getString("moduleId");
				JSONArray files = json.getJSONArray("files");
				int len = files.length();
				HashMap<String, String> temp = new HashMap<String, String>(len);
				JSONObject tmp;
				for (int i = 0; i < len; i++) {
					tmp = files.getJSONObject(i);
					// Keys join moduleId and url with no separator, so moduleId "m1" and url
					// "/a.js" give "m1/a.js"; a repeated key keeps the last md5.
					temp.put(m + tmp.getString("url"), tmp.getString("md5"));
				}
				return temp;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取文件MD5映射表
	 */
	public final HashMap<String, String> getFileMap(String moduleName) {
		// 从缓存HashMap中取当前模块的清单
		HashMap<String, String> fileMap = cache.get(moduleName);
		if (fileMap == null) {
			fileMap = loadManifest(moduleName);
			if (fileMap != null) {
				cache.remove(moduleName);
				cache.put(moduleName, fileMap);
			}
		}
		return fileMap;
	}
}
