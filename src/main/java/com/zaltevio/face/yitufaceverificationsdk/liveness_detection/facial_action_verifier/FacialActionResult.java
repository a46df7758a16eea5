package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

/**
 * A native verification result code: 1000 pass, 1001 fail, 1002 not sure yet.
 */
public class FacialActionResult {
    public int code;

    public FacialActionResult(int code) {
        this.code = code;
    }
}
