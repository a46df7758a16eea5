/*
 * Handle to a native image configuration holding a rectangle, input offsets, output size and a
 * clockwise-rotation flag, passed with each frame submitted to the verifier.
 */
package com.zaltevio.face.nativecode.facial_action;

public class ImageForVerifyConf2 {
  private long nativePtr;
  protected boolean ownsNative;

  public ImageForVerifyConf2(long nativePtr, boolean ownsNative) {
    this.ownsNative = ownsNative;
    this.nativePtr = nativePtr;
  }

  /**
   * A null config, or one already deleted, maps to pointer 0 instead of throwing.
   */
  public static long getCPtr(ImageForVerifyConf2 obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (nativePtr != 0) {
      if (ownsNative) {
        ownsNative = false;
        facial_action_verifier_for_javaJNI.delete_ImageForVerifyConf(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public ImageForVerifyConf2(int x,
      int y,
      int width,
      int height,
      float inputOffsetX,
      float inputOffsetY,
      int outputWidth,
      int outputHeight,
      boolean isClockwiseRotate) {
    this(facial_action_verifier_for_javaJNI.new_ImageForVerifyConf(x,
        y,
        width,
        height,
        inputOffsetX,
        inputOffsetY,
        outputWidth,
        outputHeight,
        isClockwiseRotate), true);
  }
}
