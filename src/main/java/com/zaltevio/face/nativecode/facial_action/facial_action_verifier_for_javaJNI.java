package com.zaltevio.face.nativecode.facial_action;

/**
 * The class, package and method names must match the native library's exported symbols exactly. A
 * rename fails with UnsatisfiedLinkError at the first call.
 */
public class facial_action_verifier_for_javaJNI {
  public final static native long new_VectorInt__SWIG_0();

  /**
   * For instance methods, the first long is the object's native pointer and the next argument is
   * the Java wrapper, which stays reachable during the call.
   */
  public final static native long VectorInt_size(long jarg1, VectorInt jarg1_);

  public final static native int VectorInt_get(long jarg1, VectorInt jarg1_, int jarg2);

  public final static native void delete_VectorInt(long jarg1);

  /**
   * Delete functions take only the pointer. Owners call them once, then zero their field.
   */
  public final static native void delete_FacialActionCapturedFrame(long jarg1);

  public final static native int FacialActionCapturedFrame_width_get(long jarg1,
      FacialActionCapturedFrame jarg1_);

  public final static native int FacialActionCapturedFrame_height_get(long jarg1,
      FacialActionCapturedFrame jarg1_);

  /**
   * The wrapper reads these ints as ARGB pixels of width by height, for example 640x480 gives
   * 307200 ints.
   */
  public final static native int[] FacialActionCapturedFrame_getImage(long jarg1,
      FacialActionCapturedFrame jarg1_);

  public final static native void FacialActionCapturedFrame_freePixels(long jarg1,
      FacialActionCapturedFrame jarg1_);

  public final static native long new_FacialActionCapturedFrame();

  public final static native void delete_ImageForVerifyConf(long jarg1);

  /**
   * The parameter order matches the ImageForVerifyConf2 constructor: x, y, width, height, offsets,
   * output size, rotation flag.
   */
  public final static native long new_ImageForVerifyConf(int jarg1, int jarg2, int jarg3, int jarg4,
      float jarg5, float jarg6, int jarg7, int jarg8, boolean jarg9);

  public final static native void delete_FacialActionVerifierForJava(long jarg1);

  public final static native long new_FacialActionVerifierForJava();

  public final static native int FacialActionVerifierForJava_Init(long jarg1,
      FacialActionVerifier jarg1_,
      String jarg2);

  /**
   * jarg3 and jarg3_ are the conf's raw pointer and its Java object. jarg5 carries the caller's
   * imageTag.
   */
  public final static native int FacialActionVerifierForJava_AppendFrame(long jarg1,
      FacialActionVerifier jarg1_,
      byte[] jarg2,
      long jarg3,
      ImageForVerifyConf2 jarg3_,
      int jarg4,
      long jarg5,
      int jarg6,
      boolean jarg7);

  public final static native int FacialActionVerifierForJava_SaveFrame(long jarg1,
                                                                           FacialActionVerifier jarg1_,
                                                                           byte[] jarg2,
                                                                           long jarg3,
                                                                           ImageForVerifyConf2 jarg3_,
                                                                           int jarg4,
                                                                           long jarg5,
                                                                           String jarg6);

  public final static native int FacialActionVerifierForJava_Reset(long jarg1,
      FacialActionVerifier jarg1_);

  /**
   * Returns a native vector pointer. The caller wraps it and takes ownership.
   */
  public final static native long FacialActionVerifierForJava_GetNextPotentialActions(long jarg1,
      FacialActionVerifier jarg1_);

  public final static native int FacialActionVerifierForJava_SetFacialActionType(long jarg1,
      FacialActionVerifier jarg1_,
      int jarg2);

  public final static native int FacialActionVerifierForJava_GetFacialActionVerificationResult(long jarg1,
      FacialActionVerifier jarg1_);

  /**
   * Returns a native frame pointer that the caller wraps as owner. Both frame getters share this
   * contract.
   */
  public final static native long FacialActionVerifierForJava_GetFrameForIdentityVerification(long jarg1,
      FacialActionVerifier jarg1_,
      int jarg2,
      int jarg3,
      boolean jarg4);

  public final static native long FacialActionVerifierForJava_GetInActionFrameForIdentityVerification(long jarg1,
                                                                                                FacialActionVerifier jarg1_,
                                                                                                int jarg2,
                                                                                                int jarg3,
                                                                                                boolean jarg4);

  public final static native String FacialActionVerifierForJava_GetVerificationImageSignature(long jarg1,
      FacialActionVerifier jarg1_);

  public final static native int FacialActionVerifierForJava_RestartSession(long jarg1,
      FacialActionVerifier jarg1_,
      int jarg2);
}
