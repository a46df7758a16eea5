/*
 * Holds a shared US-ASCII Charset, looked up once when the class is loaded.
 */
package app.core;

import java.nio.charset.Charset;

/**
 * 字符集常量。
 *
 */
public final class CharsetConstants {
	public static final Charset ASCII = Charset.forName("US-ASCII");
}
