/*
 * Validates and holds the liveness settings: a pair verification mode, a detection mode, and how
 * many actions must pass or may fail. The constructor accepts only detection mode 1 and pair modes
 * 0 to 4. It then applies minPass and maxFail through setLivenessDetectionStrategy, which checks
 * their sum before the individual setters narrow each value. Any violation throws
 * IllegalArgumentException.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;

public class LivenessDetectionParameter {
    /**
     * Total number of actions a check may use; it bounds both counts and their sum.
     */
    private static final int MAX_LIVENESS_DETECTION_CNT = 4;
    private static final int MIN_PASS_LOWWER_BOUD = 1;
    private static final int MIN_PASS_UPPER_BOUDND = MAX_LIVENESS_DETECTION_CNT;
    private static final int MAX_FAIL_LOWWER_BOUD = 0;
    private static final int MAX_FAIL_UPPER_BOUDND = MAX_LIVENESS_DETECTION_CNT - 1;
    private int mPairVerificationMode = 1;

    private int mLivenessDetectionMode = 1;

    // minPass + maxFail <= 4
    // 1 <= minPass <= 4
    // 0 <= maxFail <= 3
    private int mMinPass = ApplicationParameters.MIN_NUMBER_PASS_ACTION;
    private int mMaxFail = ApplicationParameters.MAX_NUMBER_FAIL_ACTION;


    public LivenessDetectionParameter(int pairVerificationMode, int livenessDetectionMode, int minPass,
        int maxFail) throws IllegalArgumentException {
        // Mode 0 and any other value both throw, with different messages, so 1 is the only
        // accepted detection mode.
        if (livenessDetectionMode == 1) {
            if (pairVerificationMode < 0 ||
                pairVerificationMode > 4) {
                throw new IllegalArgumentException("Invalid pair verification mode parameter: " + pairVerificationMode);
            }
            mPairVerificationMode = pairVerificationMode;
            mLivenessDetectionMode = livenessDetectionMode;
            // Only mode 1 gets here, so the minPass and maxFail arguments are always applied.
            if (livenessDetectionMode != 0) {
                setLivenessDetectionStrategy(minPass, maxFail);
            }
        } else if (livenessDetectionMode == 0) {
            throw new IllegalArgumentException("Do not support turnning off livenessDetection yet");
        } else {
            throw new IllegalArgumentException("Invalid livenessDetectionMode value");
        }
    }

    public int getPairVerificationMode() {
        return mPairVerificationMode;
    }

    public void setPairVerificationMode(int mPairVerificationMode) {
        this.mPairVerificationMode = mPairVerificationMode;
    }

    public int getLivenessDetectionMode() {
        return mLivenessDetectionMode;
    }

    public void setLivenessDetectionMode(int mLivenessDetectionMode) {
        this.mLivenessDetectionMode = mLivenessDetectionMode;
    }

    public int getMinPass() {
        return mMinPass;
    }

    /**
     * A range check followed by a stricter check, so only 2, 3 and 4 succeed; for example, 1
     * passes the range test but fails the second.
     */
    public void setMinPass(int minPass) throws IllegalArgumentException {
        // valid range of minPass: [1, 4]
        if (minPass > MIN_PASS_UPPER_BOUDND || minPass <= 0) {
            throw new IllegalArgumentException("invalid minPass value: " + minPass);
        }

        if (minPass < 2) {
            throw new IllegalArgumentException("donot support minPass less than 2 now");
        }
        mMinPass = minPass;
    }

    public int getMaxFail() {
        return mMaxFail;
    }

    /**
     * The second check rejects 0, so only 1, 2 and 3 succeed.
     */
    public void setMaxFail(int maxFail) throws IllegalArgumentException {
        // valid range of maxFail: [0, 3]
        if (maxFail > MAX_FAIL_UPPER_BOUDND || maxFail < 0) {
            throw new IllegalArgumentException("invalid maxFail value: " + maxFail);
        }
        if (maxFail <= 0) {
            throw new IllegalArgumentException("donot support maxFail less than 1 now");
        }
        mMaxFail = maxFail;
    }

    /**
     * The sum is checked first, then each value, so only (2,1), (2,2) and (3,1) survive, because
     * minPass 4 would need maxFail 0. setMinPass runs before setMaxFail, so a rejected maxFail
     * aborts after mMinPass is already written; in the constructor the object is discarded anyway.
     */
    private void setLivenessDetectionStrategy(int minPass,
                                              int maxFail) throws IllegalArgumentException {
        LogUtil.d("EXCPPP", "minPass: " + minPass + " maxFail: " + maxFail);
        if (minPass + maxFail > MAX_LIVENESS_DETECTION_CNT) {
            throw new IllegalArgumentException("minPass + maxFail > 4");
        }

        setMinPass(minPass);
        setMaxFail(maxFail);
    }
}
