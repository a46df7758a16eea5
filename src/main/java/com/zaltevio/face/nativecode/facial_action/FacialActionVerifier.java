/*
 * Wraps one engine verifier handle and forwards each call, with nativePtr and this, to
 * facial_action_verifier_for_javaJNI, returning the engine's int codes unchanged. In the wrapper
 * in this package, init runs first and a nonzero result is treated as failure; frames are then fed
 * with appendFrame or saveFrame, and results and captured frames are read back. VectorInt and
 * FacialActionCapturedFrame results are created as owners of their native data, so their delete or
 * finalization frees it.
 */
package com.zaltevio.face.nativecode.facial_action;

public class FacialActionVerifier {
  private long nativePtr;
  protected boolean ownsNative;

  public FacialActionVerifier(long nativePtr, boolean ownsNative) {
    this.ownsNative = ownsNative;
    this.nativePtr = nativePtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Frees the verifier only when this handle owns it; the no-argument constructor creates an
   * owning handle, whereas one built from an existing pointer with ownsNative false is just
   * forgotten.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (ownsNative) {
        ownsNative = false;
        facial_action_verifier_for_javaJNI.delete_FacialActionVerifierForJava(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public FacialActionVerifier() {
    this(facial_action_verifier_for_javaJNI.new_FacialActionVerifierForJava(), true);
  }

  public int init(String sessionVersion) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_Init(
        nativePtr,
        this,
        sessionVersion);
  }

  public int appendFrame(byte[] image, ImageForVerifyConf2 imageConf,
      int imageOrientation,
      long reserved,
      int originalImageQuality,
      boolean saveOriginalImageAB) {
    // The config travels both as its raw pointer from getCPtr, which is 0 when imageConf is null,
    // and as the object itself.
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_AppendFrame(
        nativePtr,
        this,
        image,
        ImageForVerifyConf2.getCPtr(imageConf),
        imageConf,
        imageOrientation,
        reserved,
        originalImageQuality,
        saveOriginalImageAB);
  }

  public int saveFrame(byte[] image, ImageForVerifyConf2 imgConf, int imgType, long imageTag, String imgTag) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_SaveFrame(
            nativePtr,
            this,
            image,
            ImageForVerifyConf2.getCPtr(imgConf),
            imgConf,
            imgType,
            imageTag,
            imgTag);
  }

  public int reset() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_Reset(nativePtr, this);
  }

  /**
   * Each call wraps a fresh native vector with ownership set, so the returned VectorInt is
   * responsible for freeing it.
   */
  public VectorInt getNextPotentialActions() {
    return new VectorInt(
        facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetNextPotentialActions(nativePtr,
            this), true);
  }

  public int setFacialActionType(int nextActionIndex) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_SetFacialActionType(
        nativePtr,
        this,
        nextActionIndex);
  }

  public int getVerificationResult() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetFacialActionVerificationResult(nativePtr,this);
  }

  public FacialActionCapturedFrame getFrameForIdentityVerification(int imageQuality,
                                                                   int frameIndex,
                                                                   boolean saveActionImage) {
    // Each call yields a new owning frame handle; its native memory goes with delete or
    // finalization, while freePixels alone leaves the handle in place.
    return new FacialActionCapturedFrame(
        facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetFrameForIdentityVerification(
            nativePtr,
            this, imageQuality,
            frameIndex,
            saveActionImage),
        true);
  }

  public FacialActionCapturedFrame getInActionFrame(int imageQuality,
                                                                   int frameIndex,
                                                                   boolean saveActionImage) {
    return new FacialActionCapturedFrame(
            facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetInActionFrameForIdentityVerification(
                    nativePtr,
                    this, imageQuality,
                    frameIndex,
                    saveActionImage),
            true);
  }

  public String getVerificationImageSignature() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetVerificationImageSignature(
        nativePtr,
        this);
  }

  /**
   * actionType is forwarded unchanged; the factory's prepare passes its actionSessionVersion here
   * through the wrapper's setExpectedAction.
   */
  public int restartSession(int actionType) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_RestartSession(
        nativePtr,
        this, actionType);
  }
}
