/*
 * Works out how much to downsample and scale a decoded image so it fits a target size and the GL
 * maximum texture size. resolveTargetSize picks the target, calculateInSampleSize turns it into an
 * integer sample factor, and calculateScale adds a float scale. The sample methods share maxSize,
 * which is read once when the class loads.
 */
package app.core;

import android.opengl.GLES10;

public final class BitmapSizeUtils {
  private static Size maxSize;

  static {
    // 3379 is GL_MAX_TEXTURE_SIZE, never taken below 2048
    int[] maxTextureSize = new int[1];
    GLES10.glGetIntegerv(3379, maxTextureSize, 0);
    int size;
    if ((size = maxTextureSize[0]) < 2048) {
      size = 2048;
    }
    maxSize = new Size(size, size);
  }

  /**
   * Each axis falls back to defaultSize on its own when the callback reports zero or less.
   */
  public static Size resolveTargetSize(ImageViewCallback viewCallback, Size defaultSize) {
    int width = viewCallback.getMaxWidth();
    if (width <= 0) {
      width = defaultSize.width;
    }
    int height = viewCallback.getMaxHeight();
    if (height <= 0) {
      height = defaultSize.height;
    }
    return new Size(width, height);
  }

  public static int calculateInSampleSize(Size srcSize, Size targetSize, int scaleType, boolean powerOfTwo) {
    int srcWidth = srcSize.width;
    int srcHeight = srcSize.height;
    int targetWidth = targetSize.width;
    int targetHeight = targetSize.height;
    int halfWidth = srcWidth / 2;
    int halfHeight = srcHeight / 2;
    int sampleSize = 1;
    switch (scaleType)
    {
      default:
        break;
      case 1: // ScaleType.FIT_CENTER
        if (powerOfTwo) {
          // Doubles while either half-side still exceeds its target: 4000x3000 into 1000x1000
          // stops at 2, since 1000 and 750 no longer exceed 1000.
          while ((halfWidth / sampleSize > targetWidth) || (halfHeight / sampleSize > targetHeight)) {
            sampleSize *= 2;
          }
          break;
        }
        sampleSize = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
        break;
      case 2: // ScaleType.CENTER_CROP
        if (powerOfTwo) {
          // Stops once either half-side fits, so one axis may stay above its target.
          while ((halfWidth / sampleSize > targetWidth) && (halfHeight / sampleSize > targetHeight)) {
            sampleSize *= 2;
          }
          break;
        }
        sampleSize = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
        break;
    }

    // A zero quotient, from a source smaller than the target, becomes 1.
    int calTemp = sampleSize <= 0 ? 1 : sampleSize;
    int maxWidth = maxSize.width;
    int maxHeight = maxSize.height;
    // keep the decoded bitmap within the maximum texture size
    while (((srcWidth / calTemp) > maxWidth) || ((srcHeight / calTemp) > maxHeight))
    {
      if (powerOfTwo)
      {
        calTemp *= 2;
        continue;
      }
      calTemp++;
    }
    return calTemp;
  }

  public static int calculateMaxSampleSize(Size size) {
    // Ceiling division per axis, taking the larger: 5000x3000 with a 2048 limit gives max(3, 2) =
    // 3.
    return Math.max((int)Math.ceil((float)size.width / maxSize.width),(int)Math.ceil((float)size.height / maxSize.height));
  }

  public static float calculateScale(Size srcSize, Size targetSize, int scaleType, boolean stretch) {
    int srcWidth = srcSize.width;
    int srcHeight = srcSize.height;
    int targetWidth = targetSize.width;
    int targetHeight = targetSize.height;
    float widthScale = (float)srcWidth / targetWidth;
    float heightScale = (float)srcHeight / targetHeight;
    float scale = 1.0F;
    // For FIT_CENTER the axis with the larger ratio keeps its target length, and for CENTER_CROP
    // the axis with the smaller ratio does; the other side follows the source aspect ratio.
    if (((scaleType == ScaleType.FIT_CENTER && widthScale >= heightScale) || (scaleType == ScaleType.CENTER_CROP && widthScale < heightScale)))
    {
      targetHeight = (int)(srcHeight / widthScale);
    }
    else {targetWidth = (int)(srcWidth / heightScale);}
    // Without stretch only shrinking counts: 4000x3000 fitted into 1000x1000 gives 1000x750 and a
    // scale of 0.25.
    if (((!stretch) && (targetWidth < srcWidth) && (targetHeight < srcHeight)) || ((stretch) && (targetWidth != srcWidth) && (targetHeight != srcHeight))) {
      scale = (float)targetWidth / srcWidth;
    }
    return scale;
  }
}
