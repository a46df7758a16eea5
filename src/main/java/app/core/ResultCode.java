/*
 * Six int constants numbered 1 to 6, and the protected constructor limits instantiation to this
 * package and to subclasses.
 */
package app.core;

public final class ResultCode {
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;

	protected ResultCode() { }
}
