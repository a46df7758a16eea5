package com.zaltevio.face.utilities.utils;

import android.util.Log;

/**
 * Log wrapper of the face SDK. Levels: 0 debug, 1 info, 2 warn, 3 error; a message is written
 * only when logging is enabled and its level is at least MIN_LOG_LEVEL (debug mode sets 0, release
 * mode 3).
 */
public class LogUtil {
	public static int MIN_LOG_LEVEL = 0;
	public static boolean ENABLE_LOG = true;

	private static boolean on(int level) {
		return ENABLE_LOG && level >= MIN_LOG_LEVEL;
	}

	public static void d(String tag, String msg) {
		if (on(0)) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (on(1)) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (on(2)) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (on(3)) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (on(3)) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
