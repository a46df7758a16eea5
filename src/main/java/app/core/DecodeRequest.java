/*
 * Bundles what is needed to decode and show one image: its uri, cache keys, size transformation,
 * target height, display target and a private set of bitmap decode options. The constructor takes
 * the error resource, tag and fit-center flag from ImageDisplayOptions and copies its decode
 * settings field by field into a new BitmapFactory.Options. Only that options object is new: array
 * and bitmap fields such as inTempStorage and inBitmap still refer to the caller's objects.
 */
package app.core;

import android.graphics.BitmapFactory;
import android.os.Build;

public final class DecodeRequest {

	final DisplayTarget target;

	public DecodeRequest(String uri, String cacheKey, String stableKey,
			ImageSize transformation, int targetHeight, DisplayTarget target,
			ImageDisplayOptions options) {
		this.uri = uri;
		this.cacheKey = cacheKey;
		this.stableKey = stableKey;

		this.transformation = transformation;
		this.errorResId = options.errorResId;
		this.targetHeight = targetHeight;
		this.target = target;
		this.tag = options.tag;
		this.fitCenter = options.fitCenter;

		this.decodeOptions = new BitmapFactory.Options();
		// 拷贝一份 options.decodeOptions，按系统版本复制可用的字段，不与传入的对象共用同一个实例。
		BitmapFactory.Options dest = decodeOptions;
		BitmapFactory.Options source = options.decodeOptions;
		dest.inDensity = source.inDensity;
		dest.inDither = source.inDither;
		dest.inInputShareable = source.inInputShareable;
		dest.inJustDecodeBounds = source.inJustDecodeBounds;
		dest.inPreferredConfig = source.inPreferredConfig;
		dest.inPurgeable = source.inPurgeable;
		dest.inSampleSize = source.inSampleSize;
		dest.inScaled = source.inScaled;
		dest.inScreenDensity = source.inScreenDensity;
		dest.inTargetDensity = source.inTargetDensity;
		dest.inTempStorage = source.inTempStorage;
		// inPreferQualityOverSpeed exists only from API level 10, and inBitmap and inMutable only
		// from 11, so they are copied just on systems that have them; on older systems the copy
		// keeps its defaults.
		if (Build.VERSION.SDK_INT >= 10) {
			dest.inPreferQualityOverSpeed = source.inPreferQualityOverSpeed;
		}
		if (Build.VERSION.SDK_INT >= 11) {
			dest.inBitmap = source.inBitmap;
			dest.inMutable = source.inMutable;
		}
	}

	final String uri;
	final String cacheKey;
	private final String stableKey;
	final BitmapFactory.Options decodeOptions;
	final ImageSize transformation;
	/** 加载错误时显示的图片的ID */
	final int errorResId;

	final int targetHeight;
	final Object tag;
	final boolean fitCenter;

}
