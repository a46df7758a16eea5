/*
 * Declares, as static methods with no Java body, every native entry point that the wrapper classes
 * call. Each name joins a native type and a member. Instance calls take the raw handle first and
 * the owning wrapper second, so the wrapper stays reachable while native code runs. The native
 * library has to be loaded before the first call, otherwise the JVM throws UnsatisfiedLinkError.
 */
package com.zaltevio.face.videorecordersdk.nativecode;

public class image_quality_validator_for_pair_verification_for_javaJNI {
  /**
   * Builds a native configuration record and returns its handle; the arguments follow the order of
   * the ImageForVerifyConf constructor.
   */
  public static final native long new_ImageForVerifyConf(int jarg1, int jarg2, int jarg3, int jarg4, float jarg5, float jarg6, int jarg7, boolean jarg8);
  /**
   * Frees the record at the given handle; the wrapper calls it only when it owns that handle.
   */
  public static final native void delete_ImageForVerifyConf(long jarg1);
  /**
   * Field accessors come in set and get pairs, one pair per configuration field, and each takes
   * the handle and its wrapper.
   */
  public static final native void ImageForVerifyConf_imgWidth_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);
  public static final native int ImageForVerifyConf_imgWidth_get(long jarg1, ImageForVerifyConf jarg1_);
  public static final native void ImageForVerifyConf_imgHeight_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);
  public static final native int ImageForVerifyConf_imgHeight_get(long jarg1, ImageForVerifyConf jarg1_);
  public static final native void ImageForVerifyConf_targetWidth_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);
  public static final native int ImageForVerifyConf_targetWidth_get(long jarg1, ImageForVerifyConf jarg1_);
  public static final native void ImageForVerifyConf_targetHeight_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);
  public static final native int ImageForVerifyConf_targetHeight_get(long jarg1, ImageForVerifyConf jarg1_);
  public static final native void ImageForVerifyConf_horizontalPercent_set(long jarg1, ImageForVerifyConf jarg1_, float jarg2);
  public static final native float ImageForVerifyConf_horizontalPercent_get(long jarg1, ImageForVerifyConf jarg1_);
  public static final native void ImageForVerifyConf_verticalOffset_set(long jarg1, ImageForVerifyConf jarg1_, float jarg2);
  public static final native float ImageForVerifyConf_verticalOffset_get(long jarg1, ImageForVerifyConf jarg1_);
  public static final native void ImageForVerifyConf_preRotationDegree_set(long jarg1, ImageForVerifyConf jarg1_, int jarg2);
  public static final native int ImageForVerifyConf_preRotationDegree_get(long jarg1, ImageForVerifyConf jarg1_);
  public static final native void ImageForVerifyConf_shouldFlip_set(long jarg1, ImageForVerifyConf jarg1_, boolean jarg2);
  public static final native boolean ImageForVerifyConf_shouldFlip_get(long jarg1, ImageForVerifyConf jarg1_);
  /**
   * Creates a native validator with no arguments and returns its handle.
   */
  public static final native long new_ImageQualityValidatorForPairVerificationForJava();
  public static final native void delete_ImageQualityValidatorForPairVerificationForJava(long jarg1);
  public static final native int ImageQualityValidatorForPairVerificationForJava_Init(long jarg1, ImageQualityValidatorForPairVerificationForJava jarg1_, String jarg2);
  /**
   * Takes the validator handle and wrapper and the frame bytes, then the config handle and config
   * wrapper as separate arguments.
   */
  public static final native int ImageQualityValidatorForPairVerificationForJava_AppendFrame(long jarg1, ImageQualityValidatorForPairVerificationForJava jarg1_, byte[] jarg2, long jarg3, ImageForVerifyConf jarg3_);
  public static final native int ImageQualityValidatorForPairVerificationForJava_Reset(long jarg1, ImageQualityValidatorForPairVerificationForJava jarg1_);
  /**
   * Takes a path string and an int, and returns an int computed by native code.
   */
  public static final native int ImageQualityValidatorForPairVerificationForJava_GetBestImageForPairVerification(long jarg1, ImageQualityValidatorForPairVerificationForJava jarg1_, String jarg2, int jarg3);
  /**
   * The two vector constructors differ by suffix: the first takes no argument and the second takes
   * a long.
   */
  public static final native long new_VectorInt__SWIG_0();
  public static final native long new_VectorInt__SWIG_1(long jarg1);
  /**
   * Size and capacity cross the boundary as long, while get and set take int indexes.
   */
  public static final native long VectorInt_size(long jarg1, VectorInt jarg1_);
  public static final native long VectorInt_capacity(long jarg1, VectorInt jarg1_);
  public static final native void VectorInt_reserve(long jarg1, VectorInt jarg1_, long jarg2);
  public static final native boolean VectorInt_isEmpty(long jarg1, VectorInt jarg1_);
  public static final native void VectorInt_clear(long jarg1, VectorInt jarg1_);
  public static final native void VectorInt_add(long jarg1, VectorInt jarg1_, int jarg2);
  public static final native int VectorInt_get(long jarg1, VectorInt jarg1_, int jarg2);
  public static final native void VectorInt_set(long jarg1, VectorInt jarg1_, int jarg2, int jarg3);
  /**
   * Frees a native vector; VectorInt calls it only for a vector it owns.
   */
  public static final native void delete_VectorInt(long jarg1);
}
