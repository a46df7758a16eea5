/*
 * Checked exception that wraps the failure CameraHolder meets when opening or reconnecting a
 * camera.
 */
package app.core;

public final class CameraException extends Exception {

	public CameraException(Exception e) {
		super(e);
	}
}
