package com.zaltevio.face.videorecordersdk;

import java.util.List;

/**
 * Implement this interface to handle pair verification result.
 */
public interface PairVerificationHandler {

    /**
     * Result codes from 0 to 4, where 0 means success. NETWORK_ERROR is 3 here but 2 in
     * UserImageRegistrationHandlerIf, so don't compare codes across the two interfaces.
     */
    public static final int PAIR_VERIFY_SUCC = 0;
    public static final int SDK_ERROR = 1;
    public static final int SERVER_ERROR = 2;
    public static final int NETWORK_ERROR = 3;
    public static final int REQUEST_NOT_SENT = 4;

    /**
     * Report the current result of pair verification to client.
     *
     * @param yituSelfieVerifySessionId yituSelfieVerifySessionId
     * @param similarity                similarity
     */
    void onPairVerificationResult(float similarity, String yituSelfieVerifySessionId);

    /**
     * Pair verification ended.
     *
     * @param errorCode                 error code.
     * @param errorType                 error type
     * @param similarity                similarity
     * @param yituSelfieVerifySessionId yituSelfieVerifySessionId
     * @param algorithmResultList       A list of yitu pair verification algorithm result.
     */
    void onPairVerificationEnded(int errorCode, int errorType, float similarity, String yituSelfieVerifySessionId,
            List<byte[]> algorithmResultList);
}
