package com.zaltevio.face.yitufaceverificationsdk.handler;

import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.util.List;

/**
 * Receives the outcome of a session: first onVerificationSuccess or onVerificationFail, then the
 * captured images with onPairVerificationImg.
 */
public interface LivenessVerificationHandlerIf {
    void onVerificationSuccess(float pairVerificationScore, String scoreExplanation);

    /**
     * reason: 1 user not registered, 2 no face, 4 not the user, 8 timeout, 16 liveness failed,
     * 32 cancelled, 64 network error, 128 SDK error, 256 server error.
     */
    void onVerificationFail(int reason, float pairVerificationScore, String scoreExplanation);

    void onPairVerificationImg(List<DetectionFrame> detectionFrames, String sessionId, String signature);
}
