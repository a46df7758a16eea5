/*
 * Immutable width and height pair. The rotating constructor swaps the two when rotationDegrees is
 * not a multiple of 180, so 640, 480 with 90 prints as 480x640, while 180 keeps 640x480.
 */
package app.core;

public final class PreviewSize {

	public final int width;

	public final int height;

	public PreviewSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public PreviewSize(final int width,
			final int height,
			final int rotationDegrees) {
		if (rotationDegrees % 180 == 0) {
			this.width = width;
			this.height = height;
		} else {
			this.width = height;
			this.height = width;
		}
	}

	@Override
	public final String toString() {
		final StringBuilder result = new StringBuilder(9);
		result.append(width);
		result.append('x');
		result.append(height);
		return result.toString();
	}
}
