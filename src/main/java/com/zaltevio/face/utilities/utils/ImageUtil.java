package com.zaltevio.face.utilities.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers of the face SDK.
 */
public class ImageUtil {

	/**
	 * Encodes width x height ARGB pixels (row by row) as a JPEG of the given quality (0-100).
	 * Returns null when there are no pixels.
	 */
	public static byte[] convertARGBDataToJpegByteArray(int[] argb, int width, int height, int quality) {
		if (argb == null || width <= 0 || height <= 0 || argb.length < width * height) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
