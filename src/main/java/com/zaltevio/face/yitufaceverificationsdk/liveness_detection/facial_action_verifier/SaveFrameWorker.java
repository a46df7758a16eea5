/*
 * Carries one frame, verifier and tag, and runs as a task on single-thread executors: tagged
 * frames_dropped from FrameBuffer2 and frames_processed from the verification worker.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.datatype.Frame;

/**
 * Submits a tagged frame to the verifier for saving, at minimum priority.
 *
 */
public class SaveFrameWorker extends Thread {

    private Frame frame;
    private FacialActionVerifier verifier;
    private String tag;

    public SaveFrameWorker(FacialActionVerifier verifier, Frame frame, String tag) {
        this.frame = frame;
        this.verifier = verifier;
        this.tag = tag;
    }

    @Override
    public void run() {
        // A null verifier makes the task a no-op; an exception from the verifier is logged with
        // the frame id instead of propagating.
        if (verifier == null) {
            return;
        }

        setPriority(MIN_PRIORITY);

        try {
            verifier.submitTaggedFrame(frame.data, Frame.converter, frame.frameId, frame.timestamp, tag);
        } catch (Exception e) {
            LogUtil.e("SaveFrameWorker", "failed to save frame, frame id: " + frame.frameId, e);
        }
    }
}
