package com.zaltevio.face.utilities.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * Errors are logged, not thrown, so files already written stay on disk when a later entry
	 * fails.
	 */
	public static void extractFolder(String zipFilePath, String targetFile) {
		try {
			File zipFile = new File(zipFilePath);
			ZipFile zip = new ZipFile(zipFile);
			new File(targetFile).mkdir();
			// The trailing separator stops the prefix check from accepting a sibling folder, such
			// as "out2" when the target is "out".
			String targetPath = new File(targetFile).getCanonicalPath() + File.separator;

			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				String entryName = entry.getName();
				File destFile = new File(targetFile, entryName);
				// skip entries that would be written outside the target folder
				if (!destFile.getCanonicalPath().startsWith(targetPath)) {
					continue;
				}
				// For a directory entry this makes only its parent folder, because the entry
				// itself is skipped below.
				destFile.getParentFile().mkdirs();

				if (entry.isDirectory()) {
					continue;
				} else {
					BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
					int currentByte;

					byte data[] = new byte[2048];

					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);

					// Copies in 2048-byte chunks, up to the byte count each read returns.
					while ((currentByte = is.read(data, 0, 2048)) != -1) {
						dest.write(data, 0, currentByte);
					}

					dest.flush();
					dest.close();
					is.close();
				}

			}
			zip.close();
		} catch (Exception e) {
			LogUtil.e("ZipUtil", "ERROR: ", e);
		}

	}

}
