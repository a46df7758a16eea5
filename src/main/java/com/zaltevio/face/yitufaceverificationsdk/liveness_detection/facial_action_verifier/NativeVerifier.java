/*
 * Native back end wrapped by DefaultFacialActionVerifier, which resets it on construction, submits
 * each frame, reads getResult codes, matches getActionIds against its candidates and commits the
 * choice with setSelectedAction; the image getters are passed straight through.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf2;

import java.util.List;

public interface NativeVerifier {

    void reset();
    void submitFrame(byte[] frame, ImageForVerifyConf2 conf2, int frame_code, long timestamp);
    void submitTaggedFrame(byte[] frame, ImageForVerifyConf2 conf2, int frame_code, long timestamp, String tag);
    FacialActionResult getResult();

    List<Integer> getActionIds();
    void setExpectedAction(int id);
    void setSelectedAction(int id);
    String getActionName();

    byte[] getActionImage(int i, boolean disk);
    byte[] getReferenceImage(int i, boolean disk);
    void setFrameTag(String tag);
}
