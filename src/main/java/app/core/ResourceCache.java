/*
 * Reports whether a manifest-listed resource exists locally with the MD5 the manifest gives, and
 * starts a background download otherwise. hasCachedFile splits the name into directory and file
 * name, then looks up the MD5 in that directory's map. A missing map, a missing entry or an empty
 * MD5 returns false without downloading.
 */
package app.core;

import java.io.File;
import java.util.HashMap;

public final class ResourceCache {

	private ManifestCache cache;
	private String path;

	// resource path
	public ResourceCache(String path) {
		this.path = path;
		this.cache = ManifestCache.getInstance(this.path);
	}

	public final boolean hasCachedFile(final String fileName) {
		String neededDir = AreaPicker.getDirectory(fileName);
		String neededName = AreaPicker.getFileName(fileName);

		HashMap<String, String> fileMap = cache.getFileMap(neededDir);
		if (fileMap == null)
			return false;

		final String md5 = fileMap.get(neededName);

		if (md5 != null && !"".equals(md5)) {
			// The local path drops the directory, so same-named files from different directories
			// share one path.
			final String filePath = this.path + "/" + neededName;

			final boolean hasFile = isValidCacheFile(filePath, md5);

			if (!hasFile) {
				new Thread() {
					@Override
					public final void run() {
						FileDownloadTask.download(fileName, filePath);
					}
				}.start();
			}
			return hasFile;
		}
		return false;
	}

	private static boolean isValidCacheFile(String filePath, String md5) {
		File file = new File(filePath);
		if (!file.exists())
			return false;
		if (!FileUtils.checkFileMd5(filePath, md5)) {
			file.delete();
			return false;
		}
		return true;
	}

}
