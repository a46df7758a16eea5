/*
 * Gathers the engine functions used by VectorInt, FacialActionCapturedFrame, ImageForVerifyConf2
 * and FacialActionVerifier into static methods, each returning exactly what FacialActionEngine
 * returns. Instance functions take the handle as jarg1 and the Java object it belongs to as
 * jarg1_, so the engine receives both. Functions named new_ return a fresh handle; for frames,
 * configs and verifiers the Java classes wrap it as owner and reach the matching delete_ only from
 * their delete while ownsNative is set.
 */
package com.zaltevio.face.nativecode.facial_action;

/**
 * The functions of the native face-action engine (libfacial_action.so). The library is not
 * available, so each function calls the Java stand-in FacialActionEngine (stubs/sdk) under the
 * same name and arguments.
 */
public class facial_action_verifier_for_javaJNI {
  public final static long new_VectorInt__SWIG_0() {
    return FacialActionEngine.new_VectorInt__SWIG_0();
  }

  /**
   * The size comes back as a long, exactly as the engine gives it.
   */
  public final static long VectorInt_size(long jarg1, VectorInt jarg1_) {
    return FacialActionEngine.VectorInt_size(jarg1, jarg1_);
  }

  public final static int VectorInt_get(long jarg1, VectorInt jarg1_, int jarg2) {
    return FacialActionEngine.VectorInt_get(jarg1, jarg1_, jarg2);
  }

  public final static void delete_VectorInt(long jarg1) {
    FacialActionEngine.delete_VectorInt(jarg1);
  }

  /**
   * Differs from new_VectorInt__SWIG_0 only in forwarding a long argument.
   */
  public final static long new_VectorInt__SWIG_1(long jarg1) {
    return FacialActionEngine.new_VectorInt__SWIG_1(jarg1);
  }

  public final static long VectorInt_capacity(long jarg1, VectorInt jarg1_) {
    return FacialActionEngine.VectorInt_capacity(jarg1, jarg1_);
  }

  public final static void VectorInt_reserve(long jarg1, VectorInt jarg1_, long jarg2) {
    FacialActionEngine.VectorInt_reserve(jarg1, jarg1_, jarg2);
  }

  public final static boolean VectorInt_isEmpty(long jarg1, VectorInt jarg1_) {
    return FacialActionEngine.VectorInt_isEmpty(jarg1, jarg1_);
  }

  public final static void VectorInt_clear(long jarg1, VectorInt jarg1_) {
    FacialActionEngine.VectorInt_clear(jarg1, jarg1_);
  }

  public final static void VectorInt_add(long jarg1, VectorInt jarg1_, int jarg2) {
    FacialActionEngine.VectorInt_add(jarg1, jarg1_, jarg2);
  }

  public final static void VectorInt_set(long jarg1, VectorInt jarg1_, int jarg2, int jarg3) {
    FacialActionEngine.VectorInt_set(jarg1, jarg1_, jarg2, jarg3);
  }

  /**
   * FacialActionCapturedFrame.delete calls this at most once per handle, because it zeroes its
   * pointer right after.
   */
  public final static void delete_FacialActionCapturedFrame(long jarg1) {
    FacialActionEngine.delete_FacialActionCapturedFrame(jarg1);
  }

  public final static int FacialActionCapturedFrame_width_get(long jarg1,
      FacialActionCapturedFrame jarg1_) {
    return FacialActionEngine.FacialActionCapturedFrame_width_get(jarg1, jarg1_);
  }

  public final static int FacialActionCapturedFrame_height_get(long jarg1,
      FacialActionCapturedFrame jarg1_) {
    return FacialActionEngine.FacialActionCapturedFrame_height_get(jarg1, jarg1_);
  }

  /**
   * FacialActionVerifierNativeWrapper treats the returned ints as ARGB pixels and converts them to
   * JPEG with the width and height read through the two getters above.
   */
  public final static int[] FacialActionCapturedFrame_getImage(long jarg1,
      FacialActionCapturedFrame jarg1_) {
    return FacialActionEngine.FacialActionCapturedFrame_getImage(jarg1, jarg1_);
  }

  /**
   * The wrapper calls this right after converting the pixels, before the frame itself is deleted.
   */
  public final static void FacialActionCapturedFrame_freePixels(long jarg1,
      FacialActionCapturedFrame jarg1_) {
    FacialActionEngine.FacialActionCapturedFrame_freePixels(jarg1, jarg1_);
  }

  public final static long new_FacialActionCapturedFrame() {
    return FacialActionEngine.new_FacialActionCapturedFrame();
  }

  public final static void delete_ImageForVerifyConf(long jarg1) {
    FacialActionEngine.delete_ImageForVerifyConf(jarg1);
  }

  /**
   * The nine arguments are, in order, x, y, width, height, inputOffsetX, inputOffsetY,
   * outputWidth, outputHeight and isClockwiseRotate from the ImageForVerifyConf2 constructor.
   */
  public final static long new_ImageForVerifyConf(int jarg1, int jarg2, int jarg3, int jarg4,
      float jarg5, float jarg6, int jarg7, int jarg8, boolean jarg9) {
    return FacialActionEngine.new_ImageForVerifyConf(jarg1, jarg2, jarg3, jarg4, jarg5, jarg6, jarg7, jarg8, jarg9);
  }

  public final static void delete_FacialActionVerifierForJava(long jarg1) {
    FacialActionEngine.delete_FacialActionVerifierForJava(jarg1);
  }

  public final static long new_FacialActionVerifierForJava() {
    return FacialActionEngine.new_FacialActionVerifierForJava();
  }

  /**
   * jarg2 is the session-version string from init; through the wrapper's setFrameTag it carries
   * ApplicationParameters.MODEL_PATH, and the wrapper throws on any nonzero result.
   */
  public final static int FacialActionVerifierForJava_Init(long jarg1,
      FacialActionVerifier jarg1_,
      String jarg2) {
    return FacialActionEngine.FacialActionVerifierForJava_Init(jarg1, jarg1_, jarg2);
  }

  /**
   * jarg3 is the config pointer (0 for a null config) and jarg3_ the config object; jarg4 to jarg7
   * are imageOrientation, reserved, originalImageQuality and saveOriginalImageAB, which the
   * wrapper fills with imgType, imageTag, 70 and ApplicationParameters.SAVE_IMAGE.
   */
  public final static int FacialActionVerifierForJava_AppendFrame(long jarg1,
      FacialActionVerifier jarg1_,
      byte[] jarg2,
      long jarg3,
      ImageForVerifyConf2 jarg3_,
      int jarg4,
      long jarg5,
      int jarg6,
      boolean jarg7) {
    return FacialActionEngine.FacialActionVerifierForJava_AppendFrame(jarg1, jarg1_, jarg2, jarg3, jarg3_, jarg4, jarg5, jarg6, jarg7);
  }

  /**
   * Same layout as AppendFrame up to jarg3_, followed by the image type, the numeric imageTag and
   * the string tag.
   */
  public final static int FacialActionVerifierForJava_SaveFrame(long jarg1,
                                                                           FacialActionVerifier jarg1_,
                                                                           byte[] jarg2,
                                                                           long jarg3,
                                                                           ImageForVerifyConf2 jarg3_,
                                                                           int jarg4,
                                                                           long jarg5,
                                                                           String jarg6) {
    return FacialActionEngine.FacialActionVerifierForJava_SaveFrame(jarg1, jarg1_, jarg2, jarg3, jarg3_, jarg4, jarg5, jarg6);
  }

  public final static int FacialActionVerifierForJava_Reset(long jarg1,
      FacialActionVerifier jarg1_) {
    return FacialActionEngine.FacialActionVerifierForJava_Reset(jarg1, jarg1_);
  }

  /**
   * Returns a vector handle that FacialActionVerifier wraps as an owning VectorInt.
   */
  public final static long FacialActionVerifierForJava_GetNextPotentialActions(long jarg1,
      FacialActionVerifier jarg1_) {
    return FacialActionEngine.FacialActionVerifierForJava_GetNextPotentialActions(jarg1, jarg1_);
  }

  /**
   * jarg2 is the action chosen by the caller, passed on from the wrapper's setSelectedAction.
   */
  public final static int FacialActionVerifierForJava_SetFacialActionType(long jarg1,
      FacialActionVerifier jarg1_,
      int jarg2) {
    return FacialActionEngine.FacialActionVerifierForJava_SetFacialActionType(jarg1, jarg1_, jarg2);
  }

  public final static int FacialActionVerifierForJava_GetFacialActionVerificationResult(long jarg1,
      FacialActionVerifier jarg1_) {
    return FacialActionEngine.FacialActionVerifierForJava_GetFacialActionVerificationResult(jarg1, jarg1_);
  }

  /**
   * jarg2 to jarg4 are imageQuality, frameIndex and saveActionImage; the returned handle becomes
   * an owning FacialActionCapturedFrame.
   */
  public final static long FacialActionVerifierForJava_GetFrameForIdentityVerification(long jarg1,
      FacialActionVerifier jarg1_,
      int jarg2,
      int jarg3,
      boolean jarg4) {
    return FacialActionEngine.FacialActionVerifierForJava_GetFrameForIdentityVerification(jarg1, jarg1_, jarg2, jarg3, jarg4);
  }

  /**
   * Takes the same arguments as GetFrameForIdentityVerification and its result is wrapped the same
   * way; the wrapper's getReferenceImage uses it.
   */
  public final static long FacialActionVerifierForJava_GetInActionFrameForIdentityVerification(long jarg1,
                                                                                                FacialActionVerifier jarg1_,
                                                                                                int jarg2,
                                                                                                int jarg3,
                                                                                                boolean jarg4) {
    return FacialActionEngine.FacialActionVerifierForJava_GetInActionFrameForIdentityVerification(jarg1, jarg1_, jarg2, jarg3, jarg4);
  }

  /**
   * The wrapper returns this string as its getActionName result.
   */
  public final static String FacialActionVerifierForJava_GetVerificationImageSignature(long jarg1,
      FacialActionVerifier jarg1_) {
    return FacialActionEngine.FacialActionVerifierForJava_GetVerificationImageSignature(jarg1, jarg1_);
  }

  /**
   * jarg2 is the action type; the factory's prepare reaches this through setExpectedAction with
   * its actionSessionVersion.
   */
  public final static int FacialActionVerifierForJava_RestartSession(long jarg1,
      FacialActionVerifier jarg1_,
      int jarg2) {
    return FacialActionEngine.FacialActionVerifierForJava_RestartSession(jarg1, jarg1_, jarg2);
  }
}
