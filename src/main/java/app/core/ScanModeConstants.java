/*
 * Holds two int constants, FIRST = 1 and SECOND = 2; the class is final and is not meant to be
 * instantiated.
 */
package app.core;

public final class ScanModeConstants {

	public static final int FIRST = 1;
	public static final int SECOND = 2;

	protected ScanModeConstants() {
	}

}
