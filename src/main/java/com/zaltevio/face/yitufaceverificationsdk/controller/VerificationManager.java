/*
 * Receives camera preview frames, drops the first nine and pushes the rest into a frame buffer
 * that a FacialActionVerificationWorker thread consumes for the current facial action. A
 * SessionThread polls the session manager. It is woken through a shared semaphore or every 100 ms,
 * and when an action concludes it collects that action's face and reference images, hands them to
 * the callback, optionally submits them for pair verification, flushes the buffer and starts the
 * next action. When no action remains, it combines the liveness result with the pair verification
 * status and similarity into one final code for the callback. start() creates the buffer, session
 * manager and both threads, so frame delivery and stop() depend on it having run.
 */
package com.zaltevio.face.yitufaceverificationsdk.controller;

import android.hardware.Camera;
import android.widget.TextView;

import com.zaltevio.camerasdk.CameraManager;
import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf2;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.videorecordersdk.datatype.FacialActionType;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.activities.VerificationCallback;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.backend.TestRecorder;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.Frame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameBuffer2;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessResult;
import com.zaltevio.face.yitufaceverificationsdk.fragment.LivenessDetectionFragment;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.ActionVerifierFactory;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerificationWorker;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifier;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManager;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Feeds camera preview frames to the action verifiers and runs the liveness / pair verification session.
 */
public class VerificationManager implements CameraManager.CameraPreviewDataCallback {
    private static String LOG_TAG = "yituVerificationManager";
    //frame buffer and workers
    private FrameBuffer2 frameBuffer;
    /**
     * The FacialActionVerificationWorker that drains frameBuffer; stop() interrupts it and waits
     * for it to exit.
     */
    private Thread verifierThread;

    //session and session manager
    private SessionManager sessionManager;
    /**
     * Polls the session state and drives callbacks; created and started in start().
     */
    private SessionThread sessionThread;

    //user information
    private UserInfo userInfo;
    /**
     * Copied from UserInfo by setUserInfo and sent with every pair verification request in
     * doPairVerify.
     */
    private String userId, citizenId, userName;

    /**
     * Source of the activity used to create the frame converter on the UI thread; cleared by
     * stop().
     */
    private LivenessDetectionFragment fragment;
    private ActionVerifierFactory verifier;

    /**
     * Incremented by the session thread on each passed action; only read when liveness is
     * disabled, where it is compared with sampleLimit to pick the final code.
     */
    private volatile int passedCount = 0;// 总共通过的活体检测的个数
    /**
     * sampleCount counts pair verification submissions and sampleLimit caps them; with sampleLimit
     * 2 only the first two concluded actions are submitted, and a sampleLimit of 0 also skips the
     * comparison step at session end.
     */
    private int sampleCount = 0, sampleLimit = 0; // 采样计数器

    /**
     * Read by the session thread and its audio threads; most of those calls do not check it for
     * null.
     */
    VerificationCallback callback = null;
    private TextView textView;

    /**
     * Gets one entry per concluded action whose face and reference images were both captured, and
     * is handed to onFacialVerificationFinish at the end.
     */
    private List<ActionResult> actionResults = new ArrayList<>();
    //history information of action
    private Integer successCount = 0;

    /**
     * Reset by start() and incremented once per preview frame; also used as the frame's sample
     * index.
     */
    private int frameIndex = 0;

    /**
     * Receives each submitted image set and is asked for the final status and similarity when the
     * session ends.
     */
    private FacePairVerifierClientIf pairVerifierClient;
    private boolean pairVerifyEnabled;

    /**
     * Shared with SessionManagerImpl; the session thread waits on it for at most 100 ms per loop,
     * so a release by the manager wakes it early and otherwise it just polls.
     */
    private Semaphore wakeSemaphore;
    private final int sessionTimeout;
    private final int sessionRetries;
    private final boolean livenessEnabled;

    /**
     * Only stores configuration; the buffer, session manager and threads are built in start(), so
     * the manager can be restarted with the same settings.
     */
    public VerificationManager(LivenessDetectionFragment fragment,
            ActionVerifierFactory verifier,
            FacePairVerifierClientIf pairVerifierClient,
            boolean pairVerifyEnabled,
            int sampleNumber,
            boolean livenessEnabled,
            int sessionTimeout,
            int maxSessionRetries) {
        this.fragment = fragment;
        this.verifier = verifier;
        this.pairVerifierClient = pairVerifierClient;
        this.pairVerifyEnabled = pairVerifyEnabled;

        // One initial permit, so the session thread's first wait returns at once.
        this.wakeSemaphore = new Semaphore(1);

        this.passedCount = 0;
        this.sampleCount = 0;
        this.sampleLimit = sampleNumber;

        this.sessionTimeout = sessionTimeout;
        this.sessionRetries = maxSessionRetries;
        this.livenessEnabled = livenessEnabled;
        this.successCount = 0;
    }

    /**
     * userInfo must not be null; its id, citizen id and name are cached for pair verification.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        this.userId = userInfo.getUserId();
        this.citizenId = userInfo.getCitizenId();
        this.userName = userInfo.getUserName();
    }

    public void setCallback(VerificationCallback callback) {
        this.callback = callback;
    }

    /**
     * The order matters: the buffer and session manager must exist before SessionThread is
     * constructed, because its constructor reads both.
     */
    public void start() {
        frameIndex = 0;
        // Frame numbering restarts, so after each start() the first nine frames are dropped again.
        this.frameBuffer = new FrameBuffer2(10);
        this.sessionManager = new SessionManagerImpl(verifier, sessionTimeout, sessionRetries, this.wakeSemaphore, livenessEnabled);
        this.sessionThread = new SessionThread(this.sessionManager);
        this.sessionThread.start();

        // The worker reads frames from the same buffer and reports results to the same session
        // manager the session thread polls.
        this.verifierThread = new FacialActionVerificationWorker(sessionManager, frameBuffer, fragment);
        this.verifierThread.start();

        if (callback != null) {
            // Any NullPointerException from the callback here is only logged, so start() still
            // returns with both threads running.
            try {
                this.callback.playAudio(10);
            } catch (NullPointerException e) {
                LogUtil.e(LOG_TAG, "fail to play get ready audio", e);
            }
        }
    }

    /**
     * stop() requires that start() has run, because every field dereferenced here is created
     * there. The verifier thread is joined before the frame buffer is shut down. The session
     * thread is only interrupted and is not waited for.
     */
    public void stop() {
        // Interrupting makes the session thread's next tryAcquire throw InterruptedException,
        // which ends its loop; this happens even if it is interrupted while doing other work,
        // because the interrupt flag stays set.
        this.sessionThread.interrupt();
        this.sessionThread = null;

        this.verifierThread.interrupt();
        try {
            this.verifierThread.join();
        } catch (InterruptedException e) {
            LogUtil.e(LOG_TAG, "FacialActionVerificationWorker InterruptedException ", e);
        }
        this.verifierThread = null;

        this.fragment = null;
        this.callback = null;
        this.verifier = null;

        // Shut down only after the join, so the worker no longer reads from the buffer.
        this.frameBuffer.shutdown();
        this.frameBuffer = null;

        // Reset after both threads were asked to stop; the session thread may still be running at
        // this point because it was not joined.
        this.sessionManager.reset();
        this.sessionManager = null;

        this.textView = null;
    }


    /**
     * Follows the session state and drives the UI, audio and pair verification.
     */
    private class SessionThread extends Thread {
        /**
         * Nulled when the loop ends normally; the audio threads check it before use.
         */
        private SessionManager sessionManager = null;
        /**
         * Verifier seen in the previous loop iteration; passed as the "previous" verifier to
         * updateActionProgress when an action concludes.
         */
        private FacialActionVerifier currentVerifier = null;
        /**
         * State seen in the previous iteration; a change away from START marks the moment an
         * action actually begins.
         */
        private FacialActionVerifier.VerifyState uiVerifierState = FacialActionVerifier.VerifyState.START;
        /**
         * Latest polled state; updateUISessionEnded uses it to choose the audio for a failed
         * session.
         */
        private FacialActionVerifier.VerifyState lastVerifierState = FacialActionVerifier.VerifyState.START;
        private final static String LOG_TAG = "SessionManagerThread";

        /**
         * Runs on the thread calling start(). It applies the get-ready cooldown to the buffer and
         * discards or forwards any frames already queued.
         */
        public SessionThread(SessionManager sessionManager) {
            this.sessionManager = sessionManager;
            frameBuffer.rejectFramesFor(ApplicationParameters.GETREADY_COOLDOWN_MILLISECOND);
            if (ApplicationParameters.SAVE_IMAGE) {
                frameBuffer.flushToWorkers(this.sessionManager.getCurrentVerifier());
            } else {
                frameBuffer.clear();
            }
            // currentVerifier is still null here; it is first set when run() starts the first
            // action.
            LogUtil.e(LOG_TAG, "mUICurrentVerifier: " + currentVerifier);
        }

        @Override
        public void run() {
            try {
                // Starts the first action before the loop, so the first poll already sees a
                // verifier.
                currentVerifier = sessionManager.startNextAction();
                LogUtil.e(LOG_TAG, "first verifier");
                while (true) {
                    try {
                        // The result of tryAcquire is ignored, so every loop iteration runs
                        // whether or not a permit arrived.
                        wakeSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        LogUtil.e(LOG_TAG, "Wake up tryAquire() in SessionManagerThread...exit...这是界面销毁时的正常现象", e);
                        break;
                    }
                    // This local shadows the field, which still holds the verifier from the
                    // previous iteration until it is copied over at the end of the loop.
                    FacialActionVerifier currentVerifier = sessionManager.getCurrentVerifier();//当前最新的verifier

                    // No current verifier means nothing to follow; the thread returns without
                    // reporting a session end.
                    if (currentVerifier == null) {
                        LogUtil.e(LOG_TAG, "currentVerifier == null");
                        return;
                    }

                    FacialActionVerifier.VerifyState currentVerificationState = sessionManager.getCurrentResult();
                    lastVerifierState = currentVerificationState;

                    // PASS, FAIL and TIME_OUT conclude an action; any other state is handled in
                    // the else branch below.
                    if (currentVerificationState == FacialActionVerifier.VerifyState.PASS
                            || currentVerificationState == FacialActionVerifier.VerifyState.FAIL
                            || currentVerificationState == FacialActionVerifier.VerifyState.TIME_OUT) {

                        // With this flag set, the thread waits an extra second when the total
                        // count is 2 or the action failed, before reading the images.
                        if (ApplicationParameters.SAVE_EXTRA_IMAGE_IN_LAST_ACTION) {
                            if ((sessionManager.getTotalCount() == 2)
                                    || (currentVerificationState == FacialActionVerifier.VerifyState.FAIL)) {
                                sleep(1000, 0);
                            }
                        }


                        // The session's total count is taken as this action's order and is stamped
                        // on both image records.
                        int itemOrder = sessionManager.getTotalCount();
                        boolean succeed = currentVerificationState == FacialActionVerifier.VerifyState.PASS;
                        // Computed before sampleCount is incremented; with sampleLimit 1, the
                        // first concluded action sees 0 < 1 and is submitted, and later ones are
                        // not.
                        boolean needPairVerifyThisTime = (sampleCount < sampleLimit);
                        {
                            List<DetectionFrame> imageItemList = new ArrayList<>();
                            try {
                                // Both images must be non-null, or no records are built and no
                                // ActionResult is added for this action.
                                byte[] faceData = currentVerifier.getActionImage(itemOrder, ApplicationParameters.SAVE_IMAGE);
                                byte[] imageData = currentVerifier.getReferenceImage(itemOrder, ApplicationParameters.SAVE_IMAGE);
                                String actionBestImagePath = currentVerifier.getActionName();
                                if (faceData != null && imageData != null) {
                                    DetectionFrame actionItem = new DetectionFrame();
                                    actionItem.actionOrder = itemOrder;
                                    actionItem.actionType = currentVerifier.getActionId();
                                    actionItem.actionSucc = succeed;
                                    actionItem.image = faceData;
                                    actionItem.imageType = 2; // type: face
                                    imageItemList.add(actionItem);

                                    actionItem = new DetectionFrame();
                                    actionItem.actionOrder = itemOrder;
                                    actionItem.actionType = currentVerifier.getActionId();
                                    actionItem.actionSucc = succeed;
                                    actionItem.image = imageData;
                                    actionItem.imageType = 1; // type: image
                                    imageItemList.add(actionItem);

                                    ActionResult item = new ActionResult();
                                    item.actionResult = succeed ? 0 : 1;// 0: pass, 1: not passed
                                    item.actionType = currentVerifier.getActionId();
                                    actionResults.add(item);
                                    // Receives the face record and then the reference record,
                                    // together with the verifier's action name.
                                    callback.onPairVerificationImg(imageItemList, actionBestImagePath);
                                } else {
                                    LogUtil.e(LOG_TAG,"捕获的图片内容为NULL");
                                }
                            } catch (NullPointerException e) {
                                //just be safe
                                LogUtil.e(LOG_TAG, "", e);
                            }


                            if (succeed) {
                                successCount++;
                                passedCount++;
                            }
                            // Submission does not depend on images being present, so an empty list
                            // is sent when capture failed.
                            if (needPairVerifyThisTime) {
                                sampleCount++;
                                doPairVerify(imageItemList);
                            }
                        }
                        //cool down and flush the frame buffer
                        frameBuffer.rejectFramesFor(ApplicationParameters.GETREADY_COOLDOWN_MILLISECOND);
                        // The same session manager object as this thread's field while the session
                        // is running; forwarding keeps frames when images are being saved, and
                        // clearing drops them.
                        if (ApplicationParameters.SAVE_IMAGE) {
                            frameBuffer.flushToWorkers(VerificationManager.this.sessionManager.getCurrentVerifier());
                        } else {
                            frameBuffer.clear();
                        }

                        //truely start next action
                        int finishedActionCount = sessionManager.getTotalCount();//当前对象的顺序位
                        currentVerifier = sessionManager.startNextAction();//当前对象后面一个
                        // With liveness disabled, the session ends after the first concluded
                        // action, and no progress update is sent.
                        if (!livenessEnabled) {
                            updateUISessionEnded(sessionManager.getLivenessStatus());
                            break;
                        }

                        // A null next verifier means the session has run out of actions, and this
                        // is where the session ends in normal use.
                        if (currentVerifier == null) { // end of session是在这个地方进行的
                            updateActionProgress(finishedActionCount, this.currentVerifier, currentVerifier, currentVerificationState);
                            updateUISessionEnded(sessionManager.getLivenessStatus());
                            break;
                        } else {
                            updateActionProgress(finishedActionCount, this.currentVerifier, currentVerifier, currentVerificationState);
                            callback.updateTimeOut(currentVerifier.getRemainingTime());
                            // Remaining time minus one, clamped at zero: 5 gives 4, and 0 gives 0.
                            callback.nextAction(currentVerifier.getActionId(), Math.max(0, currentVerifier.getRemainingTime() - 1));
                            // The next action's countdown starts only now, after the cooldown and
                            // the callbacks.
                            currentVerifier.restartTimer();
                        }
                    } else { // not concluded yet
                        // The state is still START and unchanged. For the first action only, the
                        // timer is restarted on every poll, so its countdown does not run until
                        // the verifier leaves START.
                        if (uiVerifierState == FacialActionVerifier.VerifyState.START &&
                                uiVerifierState == currentVerificationState) {
                            if (sessionManager.getTotalCount() == 0) {
                                currentVerifier.restartTimer();
                            }
                        }
                        else if(uiVerifierState == FacialActionVerifier.VerifyState.START &&
                                uiVerifierState != currentVerificationState){
                            showSampleVideo(this.currentVerifier, uiVerifierState);
                            //播放声音
                            final int playingActionId = mapActionType(sessionManager.getCurrentVerifier().getActionId());
                            final int playingActionIndex = sessionManager.getTotalCount();
                            if (playingActionId > 0) {
                                // Audio plays on its own thread so the 1.5 s pause does not stall
                                // polling. For actions after the first, it plays a prompt, waits,
                                // and then plays the action audio only if the session's total
                                // count still equals the index captured here, so a stale
                                // instruction is never played once the session has moved on.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (playingActionIndex != 0) {
                                                // Locks the same session manager that
                                                // updateUISessionEnded locks, so these plays cannot
                                                // interleave with the end-of-session audio.
                                                synchronized (VerificationManager.this.sessionManager) {
                                                    if (VerificationManager.this.sessionManager.getCurrentVerifier() == null) {
                                                        return;
                                                    }
                                                    callback.playAudio(9);
                                                }
                                                try {
                                                    Thread.sleep(1500);
                                                } catch (InterruptedException e) {
                                                }
                                            }
                                            synchronized (VerificationManager.this.sessionManager) {
                                                // This sessionManager is the SessionThread field,
                                                // which becomes null after the loop exits, hence the
                                                // check.
                                                if (sessionManager != null && sessionManager.getTotalCount() == playingActionIndex) {
                                                    if (sessionManager.getCurrentVerifier() != null) {
                                                        callback.playAudio(playingActionId);
                                                    }
                                                }
                                            }
                                        } catch (NullPointerException e) {
                                            LogUtil.e(LOG_TAG, "", e);
                                        }
                                    }
                                }).start();
                            }

                            //clean the frame buffer
                            frameBuffer.rejectFramesFor(0);
                            if (ApplicationParameters.SAVE_IMAGE) {
                                frameBuffer.flushToWorkers(VerificationManager.this.sessionManager.getCurrentVerifier());
                            } else {
                                frameBuffer.clear();
                            }

                            // All counts are zero only for the first action, which gets the ready
                            // notification and its initial timer display here; later actions get
                            // theirs when the previous one concludes.
                            if (sessionManager.getFailCount() + sessionManager.getTimeoutCount() + sessionManager.getPassCount() == 0) {
                                if (callback != null) {
                                    callback.updateReadyNotification(true);
                                    callback.updateTimeOut(currentVerifier.getRemainingTime());
                                    callback.nextAction(currentVerifier.getActionId(),
                                            currentVerifier.getRemainingTime() - 1);
                                }
                            }

                        }
                        else if (uiVerifierState != FacialActionVerifier.VerifyState.NOT_SURE) {
                            LogUtil.e(LOG_TAG, "in SessionManagerThread, neither concluded nor start, mUIVerifierState = " + uiVerifierState
                                    + ", currentVerificationState = " + currentVerificationState);
                        }
                    }
                    // Recorded after handling, so the next iteration compares against this poll's
                    // state and this poll's verifier.
                    uiVerifierState = currentVerificationState;
                    this.currentVerifier = currentVerifier;//这是新的的verifier
                }
                // Reached only by break; the early return for a null verifier leaves these fields
                // set.
                this.sessionManager = null;
                this.currentVerifier = null;
                LogUtil.e(LOG_TAG, "Verification Manager exit...");
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "", e);
            }
        }

        /**
         * Reports a concluded action once, only when the verifier has changed; a previous state
         * that is not final logs and returns without any callback.
         */
        private void updateActionProgress(int actionNumber, FacialActionVerifier previousVerifier, FacialActionVerifier currentVerifier, FacialActionVerifier.VerifyState currentVerificationState) {
            if (previousVerifier != currentVerifier) {
                previousVerifier.getActionId();
                FacialActionVerifier.VerifyState previousVerifierState = previousVerifier.getState();

                int previousVerificationResultCode;
                // Stays -1 with a null description when there is no next action; the description
                // then becomes an empty string below.
                int newActionType = -1;
                String newActionDescription = null;
                if (currentVerifier != null) {
                    newActionType = currentVerifier.getActionId();
                    newActionDescription = FacialActionType.FacialActionTypeToString(newActionType);
                }

                String verificationResult;
                VerificationCallback.ProgressState progressState;
                // Each final state sets its own result code, result text and progress state, and
                // records the outcome in TestRecorder; PASS counts as success, FAIL and TIME_OUT
                // as failure.
                if (previousVerifierState == FacialActionVerifier.VerifyState.PASS) {
                    previousVerificationResultCode = 3;
                    TestRecorder.recordActionResult(true);
                    verificationResult = "通过";
                    progressState = VerificationCallback.ProgressState.PROGRESS_PASS;
                } else if (previousVerifierState == FacialActionVerifier.VerifyState.FAIL) {
                    previousVerificationResultCode = 9;
                    verificationResult = "失败";
                    TestRecorder.recordActionResult(false);
                    progressState = VerificationCallback.ProgressState.PROGRESS_FAILED;
                } else if (previousVerifierState == FacialActionVerifier.VerifyState.TIME_OUT) {
                    previousVerificationResultCode = 5;
                    verificationResult = "超时";
                    TestRecorder.recordActionResult(false);
                    progressState = VerificationCallback.ProgressState.PROGRESS_TIME_OUT;
                } else {
                    LogUtil.e(LOG_TAG, "previousVerifierState is: " + previousVerifierState);
                    return;
                }

                if (currentVerifier == null) {
                    newActionDescription = "";
                }

                // Callbacks run in this order: prepare the next action's video, update the text,
                // then mark the progress slot of the finished action.
                callback.readyVideo(newActionType);
                callback.updateUI(previousVerificationResultCode, verificationResult, newActionDescription);
                callback.updateProgress(actionNumber, progressState);
            }
            else {
                LogUtil.e(LOG_TAG,"currentVerifier is equal to previousVerifier");
            }
        }

        /**
         * The verifier passed in is the one from the previous iteration, which is the action that
         * just left START; a null verifier only logs.
         */
        private void showSampleVideo(FacialActionVerifier currentVerifier, FacialActionVerifier.VerifyState previousState) {
            String newActionDescription = null;
            int currentActionType;
            if (currentVerifier != null) {
                currentActionType = currentVerifier.getActionId();
                newActionDescription = FacialActionType.FacialActionTypeToString(currentActionType);
            }else {
                LogUtil.e(LOG_TAG,"currentVerifier is null");
                return;
            }

            callback.playSampleVideo(currentActionType);
            // Code 1 with a null result text shows only the new action's description.
            callback.updateUI(1, null, newActionDescription);
        }

        // maps an action type to the id of its instruction audio
        private int mapActionType(int actionType) {
            // Only these six action types have audio; for example type 51 returns 3, and any other
            // type logs and returns 0, which callers treat as no audio.
            switch (actionType) {
                case 3:
                    return 1;
                case 1:
                    return 2;
                case 51:
                    return 3;
                case 52:
                    return 6;
                case 53:
                    return 5;
                case 54:
                    return 4;
            }
            LogUtil.e(LOG_TAG, "Invalid action Type");
            return 0;
        }

        /**
         * Builds the final code, similarity and result text; similarity stays -1 when no
         * comparison is made.
         */
        private void updateUISessionEnded(LivenessResult livenessResult) {
            int verificationCode = -1;
            String verificationDescription = "";
            float similarity = -1;
            String pairVerifyResultStr = "未获得比对结果";
            if (!livenessEnabled) {
                // With liveness disabled, the code is 2 if fewer actions passed than sampleLimit,
                // else 0; with sampleLimit 1 and one passed action, 1 < 1 is false, so the code is
                // 0.
                verificationCode = (passedCount < sampleLimit ? 2 : 0);
                LogUtil.e(LOG_TAG, "livenessDetectionDisabled, verification result: " + verificationCode);
            } else {

                // IS_LIVENESS gives code 0, NOT_LIVENESS 1 and TIMEOUT 8; any other result keeps
                // -1 and skips the comparison.
                if (livenessResult == LivenessResult.IS_LIVENESS) {
                    callback.updateUI(32, verificationDescription, "");
                    verificationCode = 0;
                } else if (livenessResult == LivenessResult.NOT_LIVENESS) {
                    callback.updateUI(64, verificationDescription, "");
                    verificationCode = 1;
                } else if (livenessResult == LivenessResult.TIMEOUT) {
                    callback.updateUI(64,verificationDescription,"");
                    verificationCode = 8;
                } else {
                    LogUtil.e(LOG_TAG, "updateUISessionEnded called with LivenessVerificationResult: " + livenessResult);
                }
            }

            //如果验证通过，则开启比对
            if (verificationCode == 0 && sampleLimit > 0) {
                callback.stopSampleVideo();
                callback.popWaitToast(15, "正在比对中");

                // The pair session is ended before its status is read, with the wait toast shown
                // for the whole step.
                endSession(sessionManager.getLivenessStatus());
                int pairVerificationStatus = pairVerifierClient.getPairVerificationStatus();

                callback.withDrawToast();
                // Statuses 3, 2 and 1 replace code 0 with 6, 5 and 4; any other status keeps code
                // 0 and the default text.
                if (pairVerificationStatus == 3) {
                    pairVerifyResultStr = "网络错误";
                    verificationCode = 6;
                } else if (pairVerificationStatus == 2) {
                    pairVerifyResultStr = "SDK错误";
                    verificationCode = 5;
                } else if (pairVerificationStatus == 1) {
                    pairVerifyResultStr = "服务器异常";
                    verificationCode = 4;
                } else if (pairVerificationStatus == 0) {
                    similarity = pairVerifierClient.getPairVerificationSimilarity();
                    // Below 66 the code becomes 2; 66 up to 75 and anything above stay 0 with
                    // different texts, so 70.0 still gives code 0.
                    if (similarity < 66.0F) {
                        pairVerifyResultStr = "不是同一个人";
                        verificationCode = 2;
                    } else if (similarity < 75.0F) {
                        pairVerifyResultStr = "可能是同一个人";
                    } else {
                        pairVerifyResultStr = "是同一个人";
                    }
                }
            } else if (sampleLimit == 0) {
                pairVerifyResultStr = "未开启身份验证";
            }

            // When no comparison ran, the similarity of -1 records as not matched, and the cast
            // truncates values, so 70.9 records as 70.
            TestRecorder.recordStatistics(livenessResult == LivenessResult.IS_LIVENESS,
                    similarity >= 66.0F,
                    (int) similarity,
                    livenessResult == LivenessResult.IS_LIVENESS);
            try {
                TestRecorder.endTest();
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "test code failed", e);
            }

            // Holds the outer session manager's lock so the audio threads cannot play between
            // these choices; the same lock also guards the end-of-session sounds.
            synchronized (VerificationManager.this.sessionManager) {
                if (verificationCode == 0) {
                    callback.playAudio(8);
                } else {
                    // For a non-zero code, separate sounds cover liveness passed but comparison
                    // failed, a last action that timed out, and every other failure.
                    if (LivenessResult.IS_LIVENESS == livenessResult) {
                        callback.playAudio(11);
                    } else if (lastVerifierState == FacialActionVerifier.VerifyState.TIME_OUT) {
                        callback.playAudio(12);
                    } else {
                        callback.playAudio(7);
                    }
                }
            }
            // Called last, with the collected action results and the pair client so the receiver
            // can query it further.
            callback.onFacialVerificationFinish(verificationCode,
                    similarity,
                    pairVerifyResultStr,
                    actionResults,
                    userInfo,
                    pairVerifierClient);
        }
    }

    /**
     * Submits one action's image records with the cached user identity; a RuntimeException is only
     * logged, and the -1 return is ignored by the caller.
     */
    private float doPairVerify(List<DetectionFrame> imageItemsList) {
        try {
            pairVerifierClient.pairVerify(userId, citizenId, userName, imageItemsList, null);
        } catch (RuntimeException e) {
            LogUtil.e(LOG_TAG, e.toString());
        }
        return -1;
    }

    /**
     * Sends 1 for a live result and 0 otherwise; JSON, IO and runtime failures are only logged, so
     * the end-of-session flow continues to read the status.
     */
    private void endSession(LivenessResult result) {
        try {
            pairVerifierClient.endPairVerificationSession(result == LivenessResult.IS_LIVENESS ? 1 : 0);
        } catch (JSONException | IOException | RuntimeException e) {
            LogUtil.w(LOG_TAG, "end session" + e);
        }
    }

    /**
     * A null argument is ignored and the previous view is kept.
     */
    public void setTextView(TextView textView) {
        if (textView != null) {
            this.textView = textView;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, CameraManager.CameraProxy proxy, int orientation) {
        Frame frame = new Frame();
        frame.data = data;
        frame.frameIndex = frameIndex;
        frame.sampleIndex = frameIndex;
        frame.timestamp = System.currentTimeMillis();
        frameIndex++;

        // frameIndex is already incremented here, so the frame numbered 8 sees 9 and is dropped,
        // and the frame numbered 9 is the first to go on.
        if (frameIndex < 10) { // skip the first nine frames
            return;
        }

        // The converter is static; while it is null, each frame posts another initialization to
        // the UI thread and is itself dropped.
        if (Frame.converter == null) {
            initFrameProcessor(proxy);
            return;
        }

        // With image saving on, the current verifier goes with the frame; otherwise the frame is
        // queued with no verifier attached.
        try {
            if (ApplicationParameters.SAVE_IMAGE) {
                frameBuffer.putFrame(frame, sessionManager.getCurrentVerifier());
            } else {
                frameBuffer.putFrame(frame, null);
            }
        } catch (InterruptedException e) {
            LogUtil.e(LOG_TAG, "failed to put to mFrameBuffer", e);
        } catch (NullPointerException e) {
            LogUtil.e(LOG_TAG, "fialed to put to frame buffer");
        }
    }



    /**
     * Reads the preview size on the calling thread, then builds the converter on the UI thread; it
     * needs the fragment to still be attached to an activity.
     */
    public void initFrameProcessor(CameraManager.CameraProxy proxy) {
        final Camera.Size cameraResolution = proxy.getParameters().getPreviewSize();
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 初始化 转换类（非常重要）
                Frame.converter = new ImageForVerifyConf2(cameraResolution.width,//帧数据的原始宽高
                        cameraResolution.height,
                        ApplicationParameters.FACE_IMAGE_CROP_WIDTH,
                        ApplicationParameters.FACE_IMAGE_CROP_HEIGHT,
                        ApplicationParameters.FACE_CROP_WIDTH_PERCENT,
                        ApplicationParameters.FACE_VERTICAL_TOP_PERCENT,
                        ApplicationParameters.PRE_ROTATION_DEGREE,
                        ApplicationParameters.HORIZONTAL_WHITE_MARGIN,
                        ApplicationParameters.FACE_IMAGE_SHOULD_FLIP);
            }
        });
    }

}
