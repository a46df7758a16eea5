/*
 * Holds the global verbose flag that other classes check before printing stack traces; logDebug,
 * logVerbose and logInfo discard their arguments, and debug and info only set fields that nothing
 * shown reads.
 */
package cn.lorreren.android.sdk.support;

/**
 * 日志控制类，日志输出方法不输出任何内容
 * 
 */
public final class Logger {

	/**
	 * 供各个类判断是否需要打印异常堆栈
	 */
	public static boolean verbose = false;
	
	public static void setVerbose(boolean b) {
		verbose = b;
	}

	public static void logDebug(String name, String msg) {
	}

	public static void logVerbose(String name, String msg) {
	}

	public static void logInfo(String name, String msg) {
	}

	/**
	 * DEBUG   默认没开
	 */
	private static boolean debugEnabled = false;
	/**
	 * INFO    默认没开
	 */
	private static boolean infoEnabled = false;

	/**
	 * 是否开启调试模式
	 * 
	 * @param EnableDebug
	 */
	public static void debug(boolean EnableDebug) {
		debugEnabled = EnableDebug;
	}

	public static void info(boolean EnableInfo) {
		infoEnabled = EnableInfo;
	}

}
