package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * 卡片扫描用的图像工具：预览帧 NV21 转 RGBA 图片，以及取图片的像素字节
 */
final class ImageUtils {

	private ImageUtils() {
	}

	/**
	 * The bitmap's pixels as bytes, four per pixel in R, G, B, A order, row after row.
	 */
	static byte[] getPixelBytes(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
		for (int pixel : pixels) {
			buffer.put((byte) ((pixel >> 16) & 0xff));
			buffer.put((byte) ((pixel >> 8) & 0xff));
			buffer.put((byte) (pixel & 0xff));
			buffer.put((byte) ((pixel >>> 24) & 0xff));
		}
		return buffer.array();
	}

	/**
	 * Converts an NV21 preview frame of width x height to colour, turns it clockwise by rotation
	 * degrees (0, 90, 180 or 270) and cuts out the frame rect, given in the turned image and
	 * clamped to it. Returns null when the rect holds no pixel.
	 */
	static Bitmap nv21ToRgbaBitmap(byte[] nv21, int width, int height, int rotation, Rect frame,
			Context context) {
		int turn = ((rotation % 360) + 360) % 360;
		boolean swap = turn == 90 || turn == 270;
		int outWidth = swap ? height : width;
		int outHeight = swap ? width : height;
		int left = Math.max(0, frame.left);
		int top = Math.max(0, frame.top);
		int right = Math.min(outWidth, frame.right);
		int bottom = Math.min(outHeight, frame.bottom);
		if (right <= left || bottom <= top) {
			return null;
		}
		int cropWidth = right - left;
		int cropHeight = bottom - top;
		int[] argb = new int[cropWidth * cropHeight];
		int frameSize = width * height;
		for (int y = 0; y < cropHeight; y++) {
			for (int x = 0; x < cropWidth; x++) {
				int ox = left + x;
				int oy = top + y;
				// Position of this output pixel in the unturned frame.
				int sx;
				int sy;
				if (turn == 90) {
					sx = oy;
					sy = height - 1 - ox;
				} else if (turn == 180) {
					sx = width - 1 - ox;
					sy = height - 1 - oy;
				} else if (turn == 270) {
					sx = width - 1 - oy;
					sy = ox;
				} else {
					sx = ox;
					sy = oy;
				}
				int luma = (nv21[sy * width + sx] & 0xff) - 16;
				if (luma < 0) {
					luma = 0;
				}
				int uv = frameSize + (sy >> 1) * width + (sx & ~1);
				int v = (nv21[uv] & 0xff) - 128;
				int u = (nv21[uv + 1] & 0xff) - 128;
				int y1192 = 1192 * luma;
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				argb[y * cropWidth + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
						| ((b >> 10) & 0xff);
			}
		}
		return Bitmap.createBitmap(argb, cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value) {
		if (value < 0) {
			return 0;
		}
		return value > 262143 ? 262143 : value;
	}
}
