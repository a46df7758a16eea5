/*
 * Holds one public mutable counter, starting at 1, for request codes.
 */
package app.core;

/**
 * 请求代码计数器
 */
public final class RequestCodes {

	public static int counter = 1;
	
	
}
