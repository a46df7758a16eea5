package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.utilities.utils.LogUtil;

import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.ActionVerifierFactory;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.NativeVerifier;

public class FacialActionVerifierNativeFactory implements ActionVerifierFactory {
  /**
   * A static field, so every factory instance shares one verifier, created by the first
   * getResource call.
   */
  private static NativeVerifier verifier = null;

  @Override
  public NativeVerifier getResource() {
    if (verifier == null) {
      verifier = new FacialActionVerifierNativeWrapper(new FacialActionVerifier());
      // setFrameTag runs the native init with the model path and throws if init returns nonzero.
      verifier.setFrameTag(ApplicationParameters.MODEL_PATH);
    }
    return verifier;
  }

  @Override
  public void prepare(int actionSessionVersion) {
    // Calling this before getResource only logs, and no session is restarted.
    if (verifier != null) {
      verifier.setExpectedAction(actionSessionVersion);
    } else {
      LogUtil.e("FacialActionVerifierNativeFactoryWrapper2",
          "restart session before sFacialActionVerifier initialized...");
    }
  }
}
