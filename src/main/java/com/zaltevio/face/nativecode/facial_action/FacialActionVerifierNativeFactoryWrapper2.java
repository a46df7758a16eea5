package com.zaltevio.face.nativecode.facial_action;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNative2If;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierNativeFactory2If;

public class FacialActionVerifierNativeFactoryWrapper2 implements FacialActionVerifierNativeFactory2If {
    private final static String TAG = "FacialActionVerifierNativeFactoryWrapper2";

    /**
     * Static, so every factory instance shares it. The first createFacialActionVerifier() call
     * builds and initialises it, and later calls return that same object.
     */
    private static FacialActionVerifierNative2If sFacialActionVerifier;

    @Override
    public FacialActionVerifierNative2If createFacialActionVerifier() {
        if (sFacialActionVerifier == null) {
            FacialActionVerifierForJava verifier = new FacialActionVerifierForJava();
            sFacialActionVerifier = new FacialActionVerifierNativeWrapper2(verifier);
            sFacialActionVerifier.init(ApplicationParameters.MODEL_PATH);
        }

        return sFacialActionVerifier;
    }

    @Override
    public void restartSession() {
        // Before the first createFacialActionVerifier() call there is nothing to restart, so only
        // an error is logged.
        if (sFacialActionVerifier != null) {
            sFacialActionVerifier.restartSession();
        } else {
            LogUtil.e(TAG, "restart session before sFacialActionVerifier initialized...");
        }
    }
}
