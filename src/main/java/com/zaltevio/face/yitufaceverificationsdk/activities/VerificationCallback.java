package com.zaltevio.face.yitufaceverificationsdk.activities;

import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.util.List;

/**
 * What the VerificationManager's session thread tells the screen. Called off the UI thread.
 */
public interface VerificationCallback {

    enum ProgressState {
        PROGRESS_PASS,
        PROGRESS_FAILED,
        PROGRESS_TIME_OUT
    }

    /**
     * 1 eye close, 2 mouth open, 3 head left, 4 head down, 5 head up, 6 head right,
     * 7 verification fail, 8 verification pass, 9 next action, 10 get ready, 11 not the user,
     * 12 time out.
     */
    void playAudio(int audioId);

    void onPairVerificationImg(List<DetectionFrame> frames, String signature);

    void readyVideo(int actionType);

    /**
     * code: 1 new action shown, 3 passed, 9 failed, 5 timed out, 32 liveness passed,
     * 64 liveness failed.
     */
    void updateUI(int code, String verificationResult, String newActionDescription);

    void updateProgress(int actionNumber, ProgressState state);

    void playSampleVideo(int actionType);

    void stopSampleVideo();

    void popWaitToast(int seconds, String message);

    void withDrawToast();

    void updateTimeOut(long remainingMillis);

    void nextAction(int actionType, long remainingMillis);

    void updateReadyNotification(boolean ready);

    /**
     * code: 0 passed, 1 not live, 2 not the same person, 4 server error, 5 SDK error,
     * 6 network error, 8 timeout.
     */
    void onFacialVerificationFinish(int code, float similarity, String text,
            List<ActionResult> actionResults, UserInfo userInfo, FacePairVerifierClientIf client);
}
