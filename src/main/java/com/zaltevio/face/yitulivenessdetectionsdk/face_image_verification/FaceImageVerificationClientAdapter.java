/*
 * Adapts a FaceImageVerificationClientIf to FacePairVerifierClientIf: startSession, pairVerify and
 * endPairVerificationSession forward to the wrapped client's startSession, sendImageToVerify and
 * getVerificationResult. Checked exceptions are not rethrown but folded into mVerificationState,
 * which getPairVerificationStatus reports. The last fetched result is cached for the result and
 * similarity getters. The expected call order is initClient, startSession, pairVerify, then
 * endPairVerificationSession before any result is read.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * Adapter class, implement FacePairVerifierClientIf.
 * Contain a FaceImageVerificationClientIf to do the actual work and translate result
 */
public class FaceImageVerificationClientAdapter implements
        FacePairVerifierClientIf {
    private FaceImageVerificationClientIf mFaceImageVerificationClient;
    private FaceImageVerificationResult mFaceImageVerificationResult; //verify result
    /**
     * Becomes 0 when startSession begins, 3 after an IOException and 2 after a JSONException in
     * any forwarded call; a later error overwrites an earlier one, and only startSession resets
     * it.
     */
    private int mVerificationState = 0;

    private static final String TAG = "FaceImageVerificationClientAdapter";

    public FaceImageVerificationClientAdapter(
            FaceImageVerificationClientIf client) {
        mFaceImageVerificationClient = client;
    }

    @Override
    public void initClient(String startSessionURL, String verifyServiceURL, String endSessionURL,
                           AccessInfo accessInfo) {
        mFaceImageVerificationClient.initClient(startSessionURL, verifyServiceURL, endSessionURL, accessInfo);
    }

    @Override
    public void startSession(String userId, String appKey, String appSecret,
                             PairVerificationConfig pairVerificationConfig) {
        // Only the pair verification count is taken from the config; userId is forwarded, while
        // appKey and appSecret are not used.
        FaceImageVerificationParameter faceImageVerificationParameter
                = new FaceImageVerificationParameter(
                pairVerificationConfig.getPairVerificationNum());
        // Reset before the call, so a new session does not report the previous session's error.
        mVerificationState = 0;
        try {
            mFaceImageVerificationClient
                    .startSession(userId, faceImageVerificationParameter);
        } catch (IOException e) { //服务器连接异常，账户信息错误
            mVerificationState = 3;
        } catch (JSONException e) {
            mVerificationState = 2;
        }
    }

    @Override
    public void pairVerify(String userId, String citizenId, String userName,
                           List<DetectionFrame> pairVerificationPostDataArray, String session) { //用于验证对比
        // The session argument, userId, citizenId and userName are ignored; the session id always comes from
        // the wrapped client.
        try {
            // The session id is read from the wrapped client at the moment of the call.
            mFaceImageVerificationClient
                    .sendImageToVerify(getSessionId(), pairVerificationPostDataArray);
        } catch (IOException e) {
            LogUtil.e(TAG, "sendImageToVerify: ", e);
            mVerificationState = 3;
        } catch (JSONException e) {
            LogUtil.e(TAG, "sendImageToVerify: ", e);
            mVerificationState = 2;
        }
    }

    @Override
    public void endPairVerificationSession(int livenessResult) { //用于得到结果
        // Cleared first, so a failed fetch cannot expose the previous session's result; the
        // livenessResult argument is not used.
        mFaceImageVerificationResult = null;
        try {
            // On failure the field stays null, so the getters below report no result.
            mFaceImageVerificationResult = mFaceImageVerificationClient.getVerificationResult();
        } catch (IOException e) {
            LogUtil.e(TAG, "getVerificationResult: ", e);
            mVerificationState = 3;
        } catch (JSONException e) {
            LogUtil.e(TAG, "getVerificationResult: ", e);
            mVerificationState = 2;
        }
    }

    @Override
    public boolean isEndofPairVerification() {
        return false;
    }

    @Override
    public int getPairVerificationResult() {
        // -1 means no result is cached, either before endPairVerificationSession has run or after
        // it failed.
        if (null != mFaceImageVerificationResult) {
            return mFaceImageVerificationResult.result;
        } else {
            return -1;
        }
    }

    @Override
    public float getPairVerificationSimilarity() {
        // The cached similarity is narrowed to float; 0 is returned when no result is cached.
        if (null != mFaceImageVerificationResult) {
            return (float) mFaceImageVerificationResult.similarity;
        } else {
            return 0;
        }
    }

    @Override
    public int getPairVerificationStatus() {
        return mVerificationState;
    }

    @Override
    public long getAverageRTT() {
        // getAverageRTT is reachable only on FaceImageVerificationClientImpl, so any other client
        // yields 0.
        if (mFaceImageVerificationClient instanceof
                FaceImageVerificationClientImpl) {
            return ((FaceImageVerificationClientImpl) mFaceImageVerificationClient).getAverageRTT();
        } else {
            return 0;
        }
    }

    @Override
    public String getSessionId() {
        return mFaceImageVerificationClient.getSessionId();
    }
}
