/*
 * Contract that DefaultFacialActionVerifier implements and that the worker and SaveFrameWorker
 * call: frames go in, and state and images come out.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf2;

public interface FacialActionVerifier {

    public static enum VerifyState {
        /**
         * PASS, FAIL and NOT_SURE carry the same numbers as the native result codes that
         * DefaultFacialActionVerifier maps onto them; START and TIME_OUT are set without a native
         * code.
         */
        START(0),
        PASS(1000),
        FAIL(1001),
        NOT_SURE(1002),
        TIME_OUT(1003);

        private int code;
        VerifyState(int code){
            this.code = code;
        }
    }

    String getActionName();
    int getActionId();
    void submitFrame(byte[] frame, ImageForVerifyConf2 conf2, int frame_code, long timestamp);
    void submitTaggedFrame(byte[] frame, ImageForVerifyConf2 conf2, int frame_code, long timestamp, String tag);
    long getRemainingTime();
    void restartTimer();
    VerifyState getState();
    boolean isSecondaryAction();
    boolean isPrimaryAction();
    byte[] getActionImage(int index, boolean asBase64String);
    byte[] getReferenceImage(int index, boolean asBase64String);
}
