/*
 * Static helper that writes to the Android log under ImageLoader.TAG. Debug output stays off until
 * setDebug(true), and the other levels always reach log, which drops everything while enabled is
 * false. Messages go through String.format only when parameters are given, and a throwable's stack
 * trace is appended after the text.
 */
package app.core;

import android.util.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 日志工具类 */
public final class Logger {
	
	/**
	 * volatile so that a change made on one thread is seen by logging calls on other threads.
	 */
	private static volatile boolean debug = false;
	private static volatile boolean enabled = true;
	
	public static void setDebug(final boolean debug) {
		Logger.debug = debug;
	}
	
	/** 输出DEBUG日志 */
	public static void debug(final String format, final Object... params) {
		if (debug) {
			log(Log.DEBUG, null, format, params);
		}
	}
	
	/** 输出INFO日志 */
	public static void info(final String format, final Object... params) {
		log(Log.INFO, null, format, params);
	}
	
	/** 输出WARN日志 */
	public static void warn(final String format, final Object... params) {
		log(Log.WARN, null, format, params);
	}

	/** 输出Exception的错误堆栈信息 */
	public static void error(final Throwable t) {
		// Passes no format and no params, so log skips formatting and uses the throwable's message
		// as the text.
		log(Log.ERROR, t, null, new Object[0]);
	}
	
	/** 输出ERROR日志 */
	public static void error(final String format, final Object... params) {
		log(Log.ERROR, null, format, params);
	}
	
	private static void log(final int level, final Throwable tx, final String format, final Object... params) {
		if (!enabled) {
			return;
		}
		
		String msgStr = format;
		
		// With no params the format string is used as it is, so a literal % in it is never parsed
		// as a format specifier.
		if (params.length > 0) {
			msgStr = String.format(format, params);
		}
		
		// With a throwable, the text is the formatted message, or tx.getMessage() when there is
		// none, followed by a newline and the stack trace.
		String log = (tx == null) ? msgStr : String.format("%1$s\n%2$s", 
										(msgStr == null) ? tx.getMessage() : msgStr, 
										android.util.Log.getStackTraceString(tx));
		
		Log.println(level, ImageLoader.TAG, log);
	}
}
