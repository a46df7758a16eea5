package com.zaltevio.face.nativecode.facial_action;

/**
 * Per-frame image settings handed to the native verifier: source and target sizes, horizontal and
 * vertical placement, pre-rotation and flip. The fields live in native memory, so every getter and
 * setter is a JNI call.
 */
public class ImageForVerifyConf {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  /**
   * Allocates the native struct and takes ownership, so delete() or finalization frees it. Values
   * are stored exactly as given, with no range check on the Java side.
   */
  public ImageForVerifyConf(int imgWidth, int imgHeight, int targetWidth, int targetHeight, float horizontalPercent, float verticalOffset, int horizontalMargin, int preRotationDegree, boolean shouldFlip) {
    this(facial_action_verifier_for_javaJNI.new_ImageForVerifyConf(imgWidth, imgHeight, targetWidth, targetHeight, horizontalPercent, verticalOffset, horizontalMargin, preRotationDegree, shouldFlip), true);
  }

  /**
   * Wraps an existing pointer. Pass cMemoryOwn as false when native code keeps ownership,
   * otherwise delete() frees memory it does not own.
   */
  public ImageForVerifyConf(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageForVerifyConf obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the free and the pointer is zeroed after it. Repeated calls,
   * including the one from finalize(), free at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facial_action_verifier_for_javaJNI.delete_ImageForVerifyConf(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getImgWidth() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_imgWidth_get(swigCPtr, this);
  }

  public void setImgWidth(int imgWidth) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_imgWidth_set(swigCPtr, this, imgWidth);
  }

  public int getImgHeight() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_imgHeight_get(swigCPtr, this);
  }

  public void setImgHeight(int imgHeight) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_imgHeight_set(swigCPtr, this, imgHeight);
  }

  public int getTargetWidth() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_targetWidth_get(swigCPtr, this);
  }

  public void setTargetWidth(int targetWidth) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_targetWidth_set(swigCPtr, this, targetWidth);
  }

  public int getTargetHeight() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_targetHeight_get(swigCPtr, this);
  }

  public void setTargetHeight(int targetHeight) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_targetHeight_set(swigCPtr, this, targetHeight);
  }

  public float getHorizontalPercent() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_horizontalPercent_get(swigCPtr, this);
  }

  public void setHorizontalPercent(float horizontalPercent) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_horizontalPercent_set(swigCPtr, this, horizontalPercent);
  }

  public float getVerticalOffset() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_verticalOffset_get(swigCPtr, this);
  }

  public void setVerticalOffset(float verticalOffset) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_verticalOffset_set(swigCPtr, this, verticalOffset);
  }

  public int getHorizontalMargin() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_horizontalMargin_get(swigCPtr, this);
  }

  public void setHorizontalMargin(int horizontalMargin) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_horizontalMargin_set(swigCPtr, this, horizontalMargin);
  }

  /**
   * Passed through as a plain int. No normalisation into a degree range happens here.
   */
  public int getPreRotationDegree() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_preRotationDegree_get(swigCPtr, this);
  }

  public void setPreRotationDegree(int preRotationDegree) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_preRotationDegree_set(swigCPtr, this, preRotationDegree);
  }

  public boolean getShouldFlip() {
    return facial_action_verifier_for_javaJNI.ImageForVerifyConf_shouldFlip_get(swigCPtr, this);
  }

  public void setShouldFlip(boolean shouldFlip) {
    facial_action_verifier_for_javaJNI.ImageForVerifyConf_shouldFlip_set(swigCPtr, this, shouldFlip);
  }

}
