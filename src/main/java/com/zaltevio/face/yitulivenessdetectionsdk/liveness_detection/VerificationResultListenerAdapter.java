/*
 * Bridges the verification handler callbacks to a VerificationResultListener. The success and fail
 * callbacks only record the score, the explanation, the outcome and, on failure, a mapped reason.
 * Nothing reaches the listener until onPairVerificationImg arrives. It collects the frame images
 * and posts one listener call to the activity's UI thread, using whatever state was recorded, so a
 * success or fail call is expected before the image callback.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

import android.app.Activity;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.handler.LivenessVerificationHandlerIf;

import java.util.ArrayList;
import java.util.List;

public class VerificationResultListenerAdapter implements LivenessVerificationHandlerIf {
    private static final String TAG = "VerificationResultListenerAdapter";

    private VerificationResultListener mVerificationResultListener;

    private float mPairVerificationScore;
    private String mScoreExplanation;

    private VerificationResultListener.VerificationFailReason mFailureReason;
    /**
     * Outcome read by onPairVerificationImg. It stays false until onVerificationSuccess runs, so a
     * missing result callback is reported as a failure with a null reason.
     */
    private boolean isSuccess;
    private Activity mActivity;

    /**
     * The activity is kept only to post the listener call onto its UI thread.
     */
    public VerificationResultListenerAdapter(Activity activity,
            VerificationResultListener verificationResultListener) {
        this.mVerificationResultListener = verificationResultListener;
        mActivity = activity;
    }

    @Override public void onVerificationSuccess(float pairVerificationScore,
            String scoreExplanation) {
        mPairVerificationScore = pairVerificationScore;
        mScoreExplanation = scoreExplanation;
        isSuccess = true;
    }

    @Override
    public void onVerificationFail(int reason, float pairVerificationScore,
            String scoreExplanation) {
        // Maps the integer reason code to a VerificationFailReason constant; for example, code 16
        // selects 活体检测失败. Codes that aren't listed fall to default and leave mFailureReason as it
        // was, which is null if no mapped failure came before.
        switch (reason) {
            case 16:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.活体检测失败;
                break;
            case 2:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.检测过程中未出现人脸;
                break;
            case 1:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.用户未注册;
                break;
            case 128:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.SDK内部错误;
                break;
            case 4:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.检测到的人脸不是用户本人;
                break;
            case 64:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.网络出错;
                break;
            case 256:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.服务器出错;
                break;
            case 8:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.检测超时;
                break;
            case 32:
                mFailureReason =
                        VerificationResultListener.VerificationFailReason.检测过程被用户取消;
                break;
            default:
                break;
        }
        // Score and explanation are stored on failure too, so the listener's fail call still
        // receives them.
        mPairVerificationScore = pairVerificationScore;
        mScoreExplanation = scoreExplanation;
        isSuccess = false;
    }

    @Override public void onPairVerificationImg(
            final List<DetectionFrame> detectionFrames, final String sessionId,
            final String signature) {
        // Filled on the calling thread, then captured by the Runnable. A null detectionFrames
        // gives the listener an empty list, not null.
        final List images = new ArrayList<>();
        if (mVerificationResultListener != null) {
            if (detectionFrames != null) {
                for (DetectionFrame detectionFrame : detectionFrames) {
                    images.add(detectionFrame.image);
                }
            }
            // The listener runs on the UI thread and reads the fields when the Runnable executes,
            // not when it was posted.
            mActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if (isSuccess) {
                        mVerificationResultListener.onVerificationSuccess(
                                mPairVerificationScore, mScoreExplanation,
                                images, sessionId, signature);
                    } else {
                        mVerificationResultListener.onVerificationFail(
                                mFailureReason, mPairVerificationScore,
                                mScoreExplanation, images, sessionId);
                    }
                }
            });
        } else {
            // Without a listener, the result and images are dropped after this log line.
            LogUtil.e(TAG, "错误: mVerificationResultListener = null");
        }
    }
}
