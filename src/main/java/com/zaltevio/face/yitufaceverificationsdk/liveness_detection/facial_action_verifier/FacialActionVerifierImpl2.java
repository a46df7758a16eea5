/*
 * Runs one timed facial-action liveness check by feeding frames to a native verifier and turning
 * its pass, fail and not-sure codes into a FacialActionVerificationState. While the state is START
 * and the native code is not sure, appendFrame picks the action to request from the native code's
 * next potential actions that also appear in the candidate list, then moves to NOT_SURE. Later
 * frames end the check on a native pass or fail, and a timeout ends it once the time left reaches
 * zero. The same start timestamp measures both the time limit and a 300 ms minimum before a pass
 * is reported. The notifier semaphore is released after each frame that reaches the decision step.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;
import com.zaltevio.face.utilities.configs.ApplicationParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

public class FacialActionVerifierImpl2 implements FacialActionVerifierIf {
    /**
     * Volatile, so changes made in appendFrame are visible to other threads that read the result.
     */
    private volatile FacialActionVerificationState mFacialActionVerificationState;
    private FacialActionVerifierNative2If mFacialActionVerifierNative;
    private int mFacialActionType = 0;
    private static final long UNSET_LONG = Long.MAX_VALUE;
    /**
     * Set at construction and by resetTimeLeftInMilliSec. It is the reference point for both the
     * timeout and the minimum pass interval.
     */
    private long mFirstIsReadyToStartFrameTimeStampInMilliSec;
    private long mExpireTimeInMilliSec = 10*1000;
    private boolean mVerificationEnded;
    private static final String TAG = "FacialActionVerifierImpl2";
    private Semaphore mNotifier;
    private List<Integer> mFacialActionCandidateList;
    private static final long MIN_PASS_INTERVAL_THRESHOULD_MILLISEC = 300;

    public FacialActionVerifierImpl2(FacialActionVerifierNative2If facialActionVerifierNative,
                                     Integer action, Semaphore notifier, long expireTimeInMilliSec,
                                     Boolean isAnyAction) {
        mFacialActionVerifierNative = facialActionVerifierNative;
        mFacialActionVerifierNative.reset();
        mFacialActionVerificationState = FacialActionVerificationState.START;
        mFacialActionType = action;
        mExpireTimeInMilliSec = expireTimeInMilliSec;
        mFacialActionCandidateList = new ArrayList<>();
        mFacialActionCandidateList.add(action);
        // With any action allowed, the type stays 0 (isSetActionType false) until appendFrame
        // picks one.
        if(isAnyAction){
            mFacialActionType = 0;
        }
        init(notifier);
    }

    private void init(Semaphore notifier) {
        mVerificationEnded = false;
        mNotifier = notifier;
        mFirstIsReadyToStartFrameTimeStampInMilliSec = System.currentTimeMillis();
    }

    @Override
    public void appendFrame(byte[] data, ImageForVerifyConf config, int id, long capturedTime) {
        // After the check ends, frames still reach the native code only when extra images are
        // wanted, and they never change the state.
        if (mVerificationEnded && !ApplicationParameters.SAVE_EXTRA_IMAGE_IN_LAST_ACTION) {
            return;
        }
        // The frame that detects the timeout is not forwarded to the native code.
        if (!mVerificationEnded && getTimeLeftInMilliSec() <= 0) {
            mVerificationEnded = true;
            mFacialActionVerificationState = FacialActionVerificationState.TIME_OUT;
            return;
        }

        mFacialActionVerifierNative.appendFrame(data, config, id,capturedTime);
        FacialActionVerificationNativeState facialActionVerificationNativeState =
                mFacialActionVerifierNative.getFacialActionVerificationResult();
        // Checked after forwarding, so extra frames are still recorded but never change the
        // result.
        if (mVerificationEnded) {
            return;
        }

        // native states: 1000 pass, 1001 fail, 1002 not sure
        if (mFacialActionVerificationState == FacialActionVerificationState.START &&
                facialActionVerificationNativeState.state == 1002) {
            List<Integer> nextPotentialActions = mFacialActionVerifierNative.getNextPotentialActions();
            List<Integer> suitableActions = new ArrayList<>();
            // Intersects the native list with the candidates. For example, native actions [1, 51]
            // with candidates [51] give [51], and duplicates in the native list add repeated
            // entries.
            for (int i = 0; i < nextPotentialActions.size(); i++) {
                for (int j = 0; j < mFacialActionCandidateList.size(); j++) {
                    if (nextPotentialActions.get(i) == mFacialActionCandidateList.get(j)) {
                        suitableActions.add(nextPotentialActions.get(i));
                    }
                }
            }
            // Stays in START and does not release the notifier until a compatible action is
            // offered.
            if (suitableActions.isEmpty()) {
                return;
            }
            // Chooses a random index into the matches, so each entry is equally likely.
            mFacialActionType = suitableActions.get(new Random(System.currentTimeMillis()).nextInt(suitableActions.size()));
            mFacialActionVerifierNative.setFacialActionType(mFacialActionType);
            mFacialActionVerificationState = FacialActionVerificationState.NOT_SURE;
            if(mNotifier != null) {
                mNotifier.release();
            }
            return;
        }

        // Reached from START only when the native code returns pass or fail directly, which ends
        // the check without an action being chosen.
        try {
            switch (facialActionVerificationNativeState.state) {
                case 1000:
                    mVerificationEnded = true;
                    mFacialActionVerificationState = FacialActionVerificationState.PASS;
                    break;
                case 1001:
                    mVerificationEnded = true;
                    mFacialActionVerificationState = FacialActionVerificationState.FAIL;
                    break;
                case 1002:
                    break;
            }
        } finally {
            // Releases for every frame that gets here, including not-sure and unrecognised codes.
            if(mNotifier != null) {
                mNotifier.release();
            }
        }
    }

    @Override
    public int getFacialActionType() {
        return mFacialActionType;
    }


    @Override
    public FacialActionVerificationState getFinalResult() {
        // Ends the check on timeout even if no further frame arrives.
        if (!mVerificationEnded && getTimeLeftInMilliSec() == 0) {
            mVerificationEnded = true;
            mFacialActionVerificationState = FacialActionVerificationState.TIME_OUT;
        }

        if (mVerificationEnded) {
            // The check uses the time of this call, not the time of the pass. A pass queried 200
            // ms after the start reads NOT_SURE, and at 350 ms it reads PASS.
            if (mFacialActionVerificationState == FacialActionVerificationState.PASS &&
                    System.currentTimeMillis() - mFirstIsReadyToStartFrameTimeStampInMilliSec < MIN_PASS_INTERVAL_THRESHOULD_MILLISEC) {
                return FacialActionVerificationState.NOT_SURE;
            }
            return mFacialActionVerificationState;
        }

        // While the check is still running, START is reported as START and any other state as
        // NOT_SURE.
        if (System.currentTimeMillis() - mFirstIsReadyToStartFrameTimeStampInMilliSec < MIN_PASS_INTERVAL_THRESHOULD_MILLISEC) {
            if (mFacialActionVerificationState == FacialActionVerificationState.START) {
                return FacialActionVerificationState.START;
            } else {
                return FacialActionVerificationState.NOT_SURE;
            }
        } else {
            return mFacialActionVerificationState;
        }
    }

    @Override
    public byte[] getFrameForIdentyVerification(int frameIndex, boolean isDepthFrame) {
        return mFacialActionVerifierNative.getFrameForIdentyVerification(frameIndex, isDepthFrame);
    }

    @Override
    public byte[] getInActionFrameForIdentyVerification(int frameIndex, boolean isDepthFrame) {
        return mFacialActionVerifierNative.getInActionFrameForIdentyVerification(frameIndex, isDepthFrame);
    }

    @Override
    public long getTimeLeftInMilliSec() {
        // FAIL still counts down the remaining time, while PASS and TIME_OUT always report 0.
        switch (mFacialActionVerificationState) {
            case START:
            case NOT_SURE:
            case FAIL:
                if (mFirstIsReadyToStartFrameTimeStampInMilliSec == UNSET_LONG) {
                    return mExpireTimeInMilliSec;
                }

                // With a 10000 ms limit and 4000 ms elapsed this gives 6000. With 12000 ms elapsed
                // the result is clamped to 0.
                long leftMilliSecond = mExpireTimeInMilliSec - (System.currentTimeMillis() -
                        mFirstIsReadyToStartFrameTimeStampInMilliSec);
                if (leftMilliSecond >= 0) {
                    return leftMilliSecond;
                } else {
                    return 0;
                }
            case PASS:
            case TIME_OUT:
            default:
                return 0;
        }
    }

    @Override
    public boolean isExpressionAction() {
        // True only for codes 1 to 4. The unchosen type 0 is neither an expression action nor a
        // pose action.
        return mFacialActionType == 3 ||
                mFacialActionType == 4 ||
                mFacialActionType == 2 ||
                mFacialActionType == 1;
    }

    @Override
    public boolean isPoseAction() {
        return mFacialActionType == 54 ||
                mFacialActionType == 53 ||
                mFacialActionType == 51 ||
                mFacialActionType == 52;
    }

    @Override
    public boolean isSetActionType() {
        return mFacialActionType != 0;
    }

    @Override
    public void resetTimeLeftInMilliSec() {
        // Restarts both the timeout window and the 300 ms minimum before a pass is reported.
        mFirstIsReadyToStartFrameTimeStampInMilliSec = System.currentTimeMillis();
    }

    @Override
    public void saveFrame(byte[] data, ImageForVerifyConf config, int id, long capturedTime, String dataPath) {
        mFacialActionVerifierNative.saveFrame(data, config, id, capturedTime, dataPath);
    }
}
