/*
 * Wraps a native validator object through a raw handle and forwards each call to a static native
 * method, passing the handle and this wrapper. Frames are appended one at a time, each with an
 * ImageForVerifyConf that describes it. The integer results come straight from the native side.
 * Ownership and release follow the same once-only rule as the configuration wrapper.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class ImageQualityValidatorForPairVerificationForJava {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ImageQualityValidatorForPairVerificationForJava(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageQualityValidatorForPairVerificationForJava obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native validator only when this wrapper owns it, then zeroes the handle so repeated
   * calls and the finalizer do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        image_quality_validator_for_pair_verification_for_javaJNI.delete_ImageQualityValidatorForPairVerificationForJava(
            swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ImageQualityValidatorForPairVerificationForJava() {
    this(image_quality_validator_for_pair_verification_for_javaJNI.
            new_ImageQualityValidatorForPairVerificationForJava(),
        true);
  }

  public int Init(String modelPathDir) {
    return image_quality_validator_for_pair_verification_for_javaJNI.
        ImageQualityValidatorForPairVerificationForJava_Init(
            swigCPtr, this, modelPathDir);
  }

  /**
   * Sends the frame bytes along with both the config handle and the config object. A null conf
   * yields handle 0, and passing the object keeps its native record from being finalized during
   * the call.
   */
  public int AppendFrame(byte[] yuvData, ImageForVerifyConf conf) {
    return image_quality_validator_for_pair_verification_for_javaJNI.
        ImageQualityValidatorForPairVerificationForJava_AppendFrame(
            swigCPtr, this, yuvData, ImageForVerifyConf.getCPtr(conf), conf);
  }

  public int Reset() {
    return image_quality_validator_for_pair_verification_for_javaJNI.
        ImageQualityValidatorForPairVerificationForJava_Reset(swigCPtr, this);
  }

  public int GetBestImageForPairVerification(String savePath, int robotCheck) {
    return image_quality_validator_for_pair_verification_for_javaJNI.
        ImageQualityValidatorForPairVerificationForJava_GetBestImageForPairVerification(
            swigCPtr, this, savePath, robotCheck);
  }
}
