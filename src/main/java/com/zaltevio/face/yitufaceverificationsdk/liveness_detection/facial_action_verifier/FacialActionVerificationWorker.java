/*
 * Consumer thread that takes frames from FrameBuffer2, hands each one to the session's current
 * FacialActionVerifier, and records timing and FPS figures for the activity's debug text. Optional
 * frame saving runs on a single-thread executor that the thread creates when run starts and shuts
 * down on exit. The loop ends on an interrupt, a missing verifier or any exception, after which
 * the thread drops its references.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.Metric;
import com.zaltevio.face.yitufaceverificationsdk.activities.VerifyActivity;
import com.zaltevio.face.yitufaceverificationsdk.backend.TestRecorder;
import com.zaltevio.face.yitufaceverificationsdk.datatype.Frame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameBuffer2;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FacialActionVerificationWorker extends Thread {


    private ExecutorService saveExecutor;
    private SessionManager sessionManager;
    private FrameBuffer2 frameBuffer;
    private VerifyActivity activity;

    private long lastFrameTime;

    private int fps_ctr = 0;
    private int fps = 0;

    private long fps_past = System.currentTimeMillis();


    public FacialActionVerificationWorker(SessionManager sessionManager,
                                          FrameBuffer2 frameBuffer,
                                          VerifyActivity activity) {
        this.sessionManager = sessionManager;
        this.frameBuffer = frameBuffer;
        this.activity = activity;
    }

    @Override
    public void run() {

        saveExecutor = Executors.newFixedThreadPool(1);
        while (frameBuffer != null && sessionManager != null) {

            FacialActionVerifier facialActionVerifier = null;

            try {

                // The interrupt status is checked only between frames; an interrupt while blocked
                // in takeFrame arrives as InterruptedException instead.
                if(Thread.interrupted()) {
                    break;
                }

                // This blocks until a frame is queued; after the buffer is shut down it returns
                // null, and the NullPointerException raised when the frame's fields are read ends
                // the loop.
                Frame frame = frameBuffer.takeFrame();
                facialActionVerifier = sessionManager.getCurrentVerifier();
                if (facialActionVerifier == null) {
                    LogUtil.e("FacialActionVerificationWorker", "facial action verifier is null");
                    break;
                }

                // set timestamp of last frame
                lastFrameTime = System.currentTimeMillis();

                // fps
                if (lastFrameTime - fps_past > 1000) {
                    // A window closes on the first frame more than 1000 ms after the previous
                    // close, and that frame is not counted. Example: 24 frames counted before it
                    // give fps 24.
                    fps = fps_ctr;
                    fps_ctr = 0;
                    fps_past = lastFrameTime;
                } else {
                    fps_ctr += 1;
                }

                // Submit the frame to sdk for verification
                long start = System.currentTimeMillis();



                if (ApplicationParameters.SAVE_IMAGE) {
                    // Saving is queued before verification, so the copy is tagged frames_processed
                    // even if submitFrame then throws.
                    saveExecutor.submit(
                            new SaveFrameWorker(
                                    facialActionVerifier,
                                    frame,
                                    "frames_processed"));

                }

                facialActionVerifier.submitFrame(frame.data, Frame.converter, frame.frameId, frame.timestamp);

                long elapsed = System.currentTimeMillis() - start;

                TestRecorder.addAppendFrameTimeCost((int)elapsed);



                start = System.currentTimeMillis();
                // While the verifier is still in START and more than one frame is queued, the loop
                // removes exactly one frame, the oldest, since dropFrame polls the head. It
                // repeats only if that poll found nothing, so the backlog shrinks by at most one
                // frame per processed frame.
                if (facialActionVerifier.getState() == FacialActionVerifier.VerifyState.START) {
                    // 采帧
                    while (frameBuffer.size() > 1 && !frameBuffer.dropFrame()) {
                    }
                }

                TestRecorder.addResultTimeCost((int)(System.currentTimeMillis() - start));

                if (activity != null) {
                    Metric.insert("verify_debug_info", "FPS", "" + fps);
                    Metric.insert("verify_debug_info", "Per Frame", elapsed + "ms");
                    activity.setDebugSpeedText(Metric.getDomainInfo("verify_debug_info"));
                }

            } catch (InterruptedException e) {
                LogUtil.w("FacialActionVerificationWorker", "FacialActionVerificationWorker interrupted...");
                break;
            } catch (NullPointerException e) {
                LogUtil.w("FacialActionVerificationWorker", "FacialActionVerificationWorker got a null pointer...");
                break;
            } catch (Exception e) {
                LogUtil.e("FacialActionVerificationWorker", "FacialActionVerificationWorker exception...", e);
                break;
            }
        }
        LogUtil.w("FacialActionVerificationWorker", "worker exit..." + Thread.currentThread().getId() + " this: " + this);

        sessionManager = null;
        frameBuffer = null;
        activity = null;
        // shutdown, unlike the shutdownNow in FrameBuffer2, lets save tasks that are already
        // queued finish.
        saveExecutor.shutdown();
        saveExecutor = null;
    }

}
