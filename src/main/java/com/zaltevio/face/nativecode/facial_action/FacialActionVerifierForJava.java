package com.zaltevio.face.nativecode.facial_action;

@SuppressWarnings("all")
public class FacialActionVerifierForJava {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public FacialActionVerifierForJava(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FacialActionVerifierForJava obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        facial_action_verifier_for_javaJNI.delete_FacialActionVerifierForJava(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FacialActionVerifierForJava() {
    this(facial_action_verifier_for_javaJNI.new_FacialActionVerifierForJava(), true);
  }

  /**
   * Returns the native status code. FacialActionVerifierNativeWrapper2 treats any nonzero value as
   * failure.
   */
  public int Init(String modelFilePath) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_Init(swigCPtr, this, modelFilePath);
  }

  /**
   * conf goes in both as its native pointer and as the object. A null conf sends pointer 0.
   */
  public int SaveFrame(byte[] img, ImageForVerifyConf conf,int tracking_id, long timestamp, String customerID) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_SaveFrame(swigCPtr, this, img, ImageForVerifyConf.getCPtr(conf), conf,tracking_id, timestamp, customerID);
  }

  /**
   * FacialActionVerifierNativeWrapper2.appendFrame passes its timestamp as raw_det_id and 70 as
   * specified_exposure.
   */
  public int AppendFrame(byte[] img, ImageForVerifyConf conf, int tracking_id, long raw_det_id, int specified_exposure, boolean force) {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_AppendFrame(swigCPtr, this, img, ImageForVerifyConf.getCPtr(conf), conf,tracking_id, raw_det_id , specified_exposure, force);
  }

  public String GetLastCropFrame(int detelect_type)  {
      return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetLastCropFrame(swigCPtr, this, detelect_type);
  }

  public String GetLastAppendedFaceResultJson() {
      return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetLastAppendedFaceResultJson(swigCPtr, this);
  }

  public int GetLastAppendedFaceResult() {
      return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetLastAppendedFaceResult(swigCPtr, this);
  }

  /**
   * The returned vector owns its native storage and frees it on delete() or finalization.
   */
  public VectorInt GetNextPotentialActions()  {
    return new VectorInt(facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetNextPotentialActions(swigCPtr, this), true);
  }     

  public int SetFacialActionType(int t) {
      return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_SetFacialActionType(swigCPtr, this, t);
  }

  public int GetFacialActionVerificationResult()  {
      return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetFacialActionVerificationResult(swigCPtr, this);
  }

  /**
   * The returned frame owns its native struct. Its pixel buffer is released separately through
   * freePixels().
   */
  public FacialActionCapturedFrame GetFrameForIdentityVerification(int quality, int livenessImageIndex, boolean isFaceTooCloseToBoundary) {
    return  new FacialActionCapturedFrame(facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetFrameForIdentityVerification(swigCPtr, this, quality, livenessImageIndex, isFaceTooCloseToBoundary), true);
  }

  public FacialActionCapturedFrame GetInActionFrameForIdentityVerification(int quality, int livenessImageIndex, boolean isFaceTooCloseToBoundary) {
    return  new FacialActionCapturedFrame(facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_GetInActionFrameForIdentityVerification(swigCPtr, this, quality, livenessImageIndex, isFaceTooCloseToBoundary), true);
  }

  /**
   * Reset and RestartSession return native status codes, and FacialActionVerifierNativeWrapper2
   * ignores both.
   */
  public int Reset() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_Reset(swigCPtr, this);
  }

  public int RestartSession() {
    return facial_action_verifier_for_javaJNI.FacialActionVerifierForJava_RestartSession(swigCPtr, this);
  }
}
