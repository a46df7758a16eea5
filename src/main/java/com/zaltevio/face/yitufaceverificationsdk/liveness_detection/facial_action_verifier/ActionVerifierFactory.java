package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

/**
 * Source of the native verifier that the session's action verifiers share.
 */
public interface ActionVerifierFactory {
    /**
     * Starts a new session of the verifier (argument: the required pass count).
     */
    void prepare(int sessionVersion);

    NativeVerifier getResource();
}
