package com.zaltevio.face.yitufaceverificationsdk;

import android.app.Activity;

import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessDetectionParameter;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitufaceverificationsdk.handler.LivenessVerificationHandlerIf;

/**
 * Builds the liveness detection fragment.
 */
public class YituFaceVerificationSDK {

    /**
     * The fragment is not yet added; its resources are prepared by prepareResource().
     */
    public LivenessDetectionFragment getLivenessDetectionFragment(Activity activity, UserInfo userInfo,
            LivenessDetectionParameter parameter, LivenessVerificationHandlerIf handler,
            FacePairVerifierClientIf pairVerifierClient, boolean autoStart) {
        LivenessDetectionFragment fragment = new LivenessDetectionFragment();
        fragment.setup(userInfo, parameter, handler, pairVerifierClient, autoStart);
        return fragment;
    }
}
