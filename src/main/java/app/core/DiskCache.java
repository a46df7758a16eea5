/*
 * Holds a lazily created single instance, plus a static lookup that turns a url into a hash key
 * and looks for a file of that name in a cache folder.
 */
package app.core;

import java.io.File;

/**
 * 表示缓存，缓存到磁盘上的文件等。
 * 
 *
 */
public final class DiskCache {

	private static DiskCache instance = null;

	public static DiskCache getInstance() {
		if (instance == null) {
			synchronized (ManifestCache.class) {
				if (instance == null) {
					instance = new DiskCache();
				}
			}
		}
		return instance;
	}

	private DiskCache() {
	}

	/**
	 * 在缓存目录中，定位缓存的文件
	 * 
	 * @param url
	 *            文件地址
	 * @return 缓存文件的绝对路径，不存在时返回 null
	 */
	public static String getCachedFilePath(String url) {
		// 本地目录未设置，路径以 "null" 开头
		String localFolder = null;
		String key = ArrayListFactory.hashKey(url);
		
		String cacheDirPath = localFolder + "/cache";
		String localFilePath = cacheDirPath + "/" + key;
		File localFile = new File(localFilePath);
		// The absolute path is returned only when that file already exists; otherwise the result
		// is null.
		if (localFile.exists()) {
			return localFile.getAbsolutePath();
		}
		return null;
	}
}
