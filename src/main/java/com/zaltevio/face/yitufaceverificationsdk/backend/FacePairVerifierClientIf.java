package com.zaltevio.face.yitufaceverificationsdk.backend;

import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Pair verification (comparison of action images with the registered image) as the
 * VerificationManager drives it. Status: 0 ok, 1 server error, 2 SDK error, 3 network error.
 */
public interface FacePairVerifierClientIf {
    void initClient(String startSessionURL, String verifyServiceURL, String endSessionURL, AccessInfo accessInfo);

    void startSession(String userId, String appKey, String appSecret, PairVerificationConfig pairVerificationConfig);

    void pairVerify(String userId, String citizenId, String userName, List<DetectionFrame> frames, String session);

    void endPairVerificationSession(int livenessResult) throws JSONException, IOException;

    boolean isEndofPairVerification();

    int getPairVerificationResult();

    float getPairVerificationSimilarity();

    int getPairVerificationStatus();

    long getAverageRTT();

    String getSessionId();
}
