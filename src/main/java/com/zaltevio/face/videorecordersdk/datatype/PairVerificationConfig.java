/*
 * Holds the verification type and a true negative rate string, plus a verification count copied
 * from ApplicationParameters.MAX_PAIR_VERIFY_CNT when the object is built.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;

public class PairVerificationConfig {
    // 0 means not to verify, 1 for singleImageCrossVerify and 2 for tripleImageCrossVerify
    public static int NO_VERIFY = 0;
    public static int SINGLE_IMG_CROSS_VERIFY = 1;
    public static int TRIPLE_IMG_CROSS_VERIFY = 2;

    private int mPairVerificationNum = ApplicationParameters.MAX_PAIR_VERIFY_CNT;

    private int mPairVerificationType;
    private String mTrueNegativeRate;

    public PairVerificationConfig(int pairVerificationType,
        String trueNegativeRate) {
        mPairVerificationType = pairVerificationType;
        // A null rate becomes the string "99.99"; the type is stored as given, without checking it
        // against the constants above.
        mTrueNegativeRate = trueNegativeRate == null ? "99.99" : trueNegativeRate;
    }

    public int getPairVerificationNum() {
        return mPairVerificationNum;
    }

    public int getPairVerificationType() {
        return mPairVerificationType;
    }

    public String getTrueNegativeRate() {
        return mTrueNegativeRate;
    }
}
