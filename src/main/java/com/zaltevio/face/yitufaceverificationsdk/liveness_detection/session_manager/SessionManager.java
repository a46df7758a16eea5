package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager;

import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessResult;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifier;

/**
 * Runs the actions of one liveness session and keeps their counts.
 */
public interface SessionManager {
    FacialActionVerifier getCurrentVerifier();

    FacialActionVerifier.VerifyState getCurrentResult();

    FacialActionVerifier startNextAction();

    int getTotalCount();

    int getPassCount();

    int getFailCount();

    int getTimeoutCount();

    LivenessResult getLivenessStatus();

    void reset();
}
