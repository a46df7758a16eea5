/*
 * Reads /system/build.prop to extract three product properties, and probes a fixed list of paths
 * for existence. Neither method caches, so each call reads the file system again.
 */
package cn.lorreren.android.sdk.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 模拟器检查类 检查有无qemud、qemu_pipe，libc_malloc_debug_qemu等文件
 */
public final class EmulatorDetector {

	/**
	 * 模拟器特有文件列表
	 */
	private final static String[] emulatorFiles = { "/system/lib/libc_malloc_debug_qemu.so",
			"/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/qemud",
			"/dev/qemu_pipe" };

	/**
	 * build.prop中的信息
	 */
	public static Map getBuildProperties() {
		Map result = new HashMap();
		String buildPropString = readBuildProp();
		if (null != buildPropString && buildPropString.length() > 0) {
			String buildPropArray[] = buildPropString.split("\n");
			for (int i = 0; i < buildPropArray.length; i++) {
				// Splitting on every '=' keeps only the second piece: "a=b=c" yields value "b",
				// and "key=" yields "".
				String[] keyValue = buildPropArray[i].split("=");
				if (keyValue.length == 0) {
					continue;
				}
				String key = keyValue[0].trim();
				String value = "";
				if (key.length() == 0) {
					continue;
				}
				if (keyValue.length > 1) {
					value = keyValue[1].trim();
				}
				// Keys match case-insensitively but are stored in lowercase form; a later matching
				// line overwrites an earlier one.
				if (key.equalsIgnoreCase("ro.product.device"))
					result.put("ro.product.device", value);
				if (key.equalsIgnoreCase("ro.product.model"))
					result.put("ro.product.model", value);
				if (key.equalsIgnoreCase("ro.product.name"))
					result.put("ro.product.name", value);
			}
		}
		return result;
	}

	/**
	 * Reads 1024-byte chunks decoded with the platform default charset; returns "" if the file
	 * cannot be opened, or the text read before an IOException.
	 */
	private static String readBuildProp() {
		String str = "";
		try {
			File file = new File("/system/build.prop");
			FileInputStream input = new FileInputStream(file);
			byte[] tempbytes = new byte[1024];
			int length;
			while ((length = input.read(tempbytes)) != -1) {
				String string = new String(tempbytes, 0, length);
				str = str + string;
			}
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 返回存在的模拟器文件下标，以逗号分隔
	 */
	public static String getFile() {
		// Returns indexes into emulatorFiles, not paths: if only /sys/qemu_trace and
		// /dev/qemu_pipe exist the result is "1,4"; if none exist it is "".
		String files = "";
		int find = 0;
		for (int i = 0; i < emulatorFiles.length; i++) {
			File t = new File(emulatorFiles[i]);
			if (t.exists()) {
				if (find != 0) {
					files = files + ",";
				}
				files = files + i;
				find++;
			}
		}
		return files;
	}
}
