/*
 * Holds a handle to one frame captured by the facial-action engine and reads its size and pixels
 * through the JNI bridge; when ownsNative is set, delete or finalization frees the native frame
 * once.
 */
package com.zaltevio.face.nativecode.facial_action;

public class FacialActionCapturedFrame {
  private long nativePtr;
  protected boolean ownsNative;

  public FacialActionCapturedFrame(long nativePtr, boolean ownsNative) {
    this.ownsNative = ownsNative;
    this.nativePtr = nativePtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: the pointer is zeroed after the first call, and a handle that
   * does not own its frame is only forgotten, never freed.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (ownsNative) {
        ownsNative = false;
        facial_action_verifier_for_javaJNI.delete_FacialActionCapturedFrame(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public int getWidth() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_width_get(nativePtr, this);
  }

  public int getHeight() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_height_get(nativePtr, this);
  }

  public int[] getImage() {
    return facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_getImage(nativePtr, this);
  }

  /**
   * Leaves nativePtr and ownsNative as they are, so delete still frees the frame afterwards.
   */
  public void freePixels() {
    facial_action_verifier_for_javaJNI.FacialActionCapturedFrame_freePixels(nativePtr, this);
  }

  public FacialActionCapturedFrame() {
    this(facial_action_verifier_for_javaJNI.new_FacialActionCapturedFrame(), true);
  }

}
