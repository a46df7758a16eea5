/*
 * Wraps a native configuration record that lives outside the Java heap and is reached through a
 * raw handle stored in a long. A constructor either adopts an existing handle or asks the native
 * side to build a new record. Every getter and setter forwards that handle to a static native
 * method, so the values live only in native memory and no Java copy is kept. The record is freed
 * once, by whichever of delete or finalization runs first, and only when this wrapper owns it.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class ImageForVerifyConf {
  /**
   * Native address of the record; zero means there is none or it has already been released.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native record; delete clears it before releasing, so the
   * free cannot run twice.
   */
  protected boolean swigCMemOwn;

  /**
   * Adopts an existing native handle; pass cMemoryOwn false when something else will free it,
   * otherwise delete frees it as well.
   */
  public ImageForVerifyConf(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives the raw handle for passing to native calls, with 0 standing for a null wrapper.
   */
  public static long getCPtr(ImageForVerifyConf obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that a call from user code and one from the finalizer cannot both pass the
   * checks and free the same handle. After the first run the pointer is 0 and later calls do
   * nothing. A wrapper that does not own its record only forgets the handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        image_quality_validator_for_pair_verification_for_javaJNI.delete_ImageForVerifyConf(
            swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Forwards the eight arguments in order to the native constructor and takes ownership of the
   * result, so delete or finalization frees the record.
   */
  public ImageForVerifyConf (
      int image_raw_width,
      int image_raw_height,
      int image_target_width,
      int image_target_height,
      float percent,
      float vertical_offset,
      int rotation_degree,
      boolean should_flip)
  {
    this(image_quality_validator_for_pair_verification_for_javaJNI.new_ImageForVerifyConf(
        image_raw_width,
        image_raw_height,
        image_target_width,
        image_target_height,
        percent,
        vertical_offset,
        rotation_degree,
        should_flip),
        true);
  }

  /**
   * Each accessor passes this along with the handle, which keeps the wrapper reachable during the
   * native call, so finalization cannot free the record while it is being read or written.
   */
  public void setImgWidth(int imgWidth) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_imgWidth_set(
        swigCPtr, this, imgWidth);
  }

  public int getImgWidth() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_imgWidth_get(
        swigCPtr, this);
  }

  public void setImgHeight(int imgHeight) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_imgHeight_set(
        swigCPtr, this, imgHeight);
  }

  public int getImgHeight() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_imgHeight_get(
        swigCPtr, this);
  }

  public void setTargetWidth(int targetWidth) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_targetWidth_set(
        swigCPtr, this, targetWidth);
  }

  public int getTargetWidth() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_targetWidth_get(
        swigCPtr, this);
  }

  public void setTargetHeight(int targetHeight) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_targetHeight_set(
        swigCPtr, this, targetHeight);
  }

  public int getTargetHeight() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_targetHeight_get(
        swigCPtr, this);
  }

  public void setHorizontalPercent(float horizontalPercent) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_horizontalPercent_set(
        swigCPtr, this, horizontalPercent);
  }

  public float getHorizontalPercent() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_horizontalPercent_get(
        swigCPtr, this);
  }

  public void setVerticalOffset(float verticalOffset) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_verticalOffset_set(
        swigCPtr, this, verticalOffset);
  }

  public float getVerticalOffset() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_verticalOffset_get(
        swigCPtr, this);
  }

  public void setPreRotationDegree(int preRotationDegree) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_preRotationDegree_set(
        swigCPtr, this, preRotationDegree);
  }

  public int getPreRotationDegree() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_preRotationDegree_get(
        swigCPtr, this);
  }

  public void setShouldFlip(boolean shouldFlip) {
    image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_shouldFlip_set(
        swigCPtr, this, shouldFlip);
  }

  public boolean getShouldFlip() {
    return image_quality_validator_for_pair_verification_for_javaJNI.ImageForVerifyConf_shouldFlip_get(
        swigCPtr, this);
  }
}
