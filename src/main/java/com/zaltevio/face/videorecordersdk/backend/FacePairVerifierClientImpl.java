/*
 * Runs a pair-verification session against backend services. initClient parses the URLs and resets
 * counters. startSession posts the user id and verification config and keeps the returned session
 * id. pairVerify posts each frame, Base64-encoded, under that id. Every request goes through
 * RequestWithSignatureHelper, whose reply carries an rtn code: a nonzero rtn makes startSession
 * throw, but makes pairVerify count a server failure and return null. The first reply flagged as
 * ending the session also stores its similarity and result in fields. Calls must come in the order
 * initClient, startSession, then pairVerify.
 */
package com.zaltevio.face.videorecordersdk.backend;

import android.util.Base64;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationConfig;
import com.zaltevio.face.videorecordersdk.datatype.PairVerificationResult;
import com.zaltevio.face.videorecordersdk.datatype.Session;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacePairVerifierClientImpl implements FacePairVerifierClientIf {
    public static String TAG = FacePairVerifierClientImpl.class.getSimpleName();
    /**
     * Parsed in initClient and null until it runs.
     */
    private URL mVerifyServiceURL = null;
    private URL mStartSessionURL = null;
    private URL mEndSessionURL = null;
    private PairVerificationConfig mPairVerificationConfig;
    /**
     * Reset to false by initClient and set to true by pairVerify when the first reply with
     * session_result_flag true is recorded.
     */
    private Boolean mIsSessionEnd = false;
    /**
     * Final pair_verify_result and similarity of the session, written only when an ending reply is
     * recorded; until then they keep these starting values.
     */
    private int mPairVerificationResult = 1;
    private float mPairVerificationScore = 0.0f;
    /**
     * Created by startSession from the returned session_id. pairVerify reads it without a check,
     * so startSession must have succeeded first.
     */
    private Session mSession;
    private List<Thread> mThreadList;
    /**
     * Failure counters, zeroed by initClient; pairVerify increments mServerFailure on each nonzero
     * rtn.
     */
    private int mNetWorkFailure =0;
    private int mServerFailure = 0;
    private int mSDKFailure = 0;
    private boolean mAllThreadStopped = false;
    private AccessInfo mAccessInfo;
    private String mDeviceId;
    private Boolean mIsEnablePairVerification = true;
    private Double mPairVerificationThresholdStatic = -0.02;
    private Double mPairVerificationThresholdDynamic = -0.43;

    /**
     * The device id is sent with every request as the x-device-id header.
     */
    public FacePairVerifierClientImpl(String deviceId){
        this.mDeviceId = deviceId;
    }

    private void waitAllThreads(){
        if(!mAllThreadStopped) {
            LogUtil.d(TAG, "wait all threads, num of threads: " + mThreadList.size());
            for (Thread thread : mThreadList) {
                LogUtil.d(TAG, "thread: " + thread + " alive: " + thread.isAlive());
                while (thread.isAlive()) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        LogUtil.w(TAG, String.valueOf(e));
                    }
                }
            }
            if(mThreadList.size() == 0){
                mIsSessionEnd = true;
            }
            mThreadList.clear();
            mAllThreadStopped = true;
            LogUtil.d(TAG, "wait all threads, network failure:" + mNetWorkFailure + " server failure: "
                    + mServerFailure +" sdk failure: " + mSDKFailure + "session ended: " + mIsSessionEnd);
        }
    }

    public void initClient(String startSessionUrl, String verifyServiceUrl,
                           String endSessionUrl, AccessInfo accessInfo){
        LogUtil.d(TAG, "init FacePairVerifierClientImpl...");
        // A malformed URL throws IllegalArgumentException. URLs parsed before the failing one are
        // already replaced, while the access info and counters keep their old values.
        try {
            mVerifyServiceURL = new URL(verifyServiceUrl);
            mStartSessionURL = new URL(startSessionUrl);
            mEndSessionURL = new URL(endSessionUrl);
            LogUtil.d(TAG, "mVermVerifyServiceURL: " + mVerifyServiceURL);
            LogUtil.d(TAG, "mStartSessionURL: " + mStartSessionURL);
            LogUtil.d(TAG, "mEndSessionURL: " + mEndSessionURL);
        } catch (MalformedURLException e) {
            LogUtil.w(TAG, e.toString());
            throw new IllegalArgumentException("invalid service url", e);
        }
        mAccessInfo = accessInfo;
        mIsSessionEnd = false;
        // A fresh thread list and zeroed counters let the same client be initialised again for a
        // new session.
        mThreadList = new ArrayList<>();
        mSDKFailure = 0;
        mServerFailure = 0;
        mNetWorkFailure = 0;
        LogUtil.d(TAG, "init FacePairVerifierClientImpl finish");
    }

    public void startSession(String userId, String sdkVersion
            , String protocolVersion, PairVerificationConfig pairVerificationConfig)
            throws JSONException, IOException {
        LogUtil.i(TAG, "call start session service...");
        mPairVerificationConfig = pairVerificationConfig;
        LogUtil.i(TAG, "pairVerificationConfig num: " +
                pairVerificationConfig.getPairVerificationNum() +
                " type: " +
                pairVerificationConfig.getPairVerificationType());
        JSONObject requestJsonParam = new JSONObject();
        requestJsonParam.put("user_id", userId);
        JSONObject verificationConfig = new JSONObject();
        verificationConfig.put("query_image_number", pairVerificationConfig.getPairVerificationNum());
        verificationConfig.put("verify_type", pairVerificationConfig.getPairVerificationType());
        // true_negative_rate is added only when the config holds one, so a null rate leaves the
        // key out of verification_config.
        if(pairVerificationConfig.getTrueNegativeRate()!=null){
            verificationConfig.put("true_negative_rate", pairVerificationConfig.getTrueNegativeRate());
        }
        requestJsonParam.put("verification_config", verificationConfig);
        LogUtil.i(TAG, "requestparam with out image: " + requestJsonParam);
        // Connect timeout 2 s, read timeout 15 s, no progress listener. A transport failure comes
        // back with rtn set to the HTTP status, so it also lands in the rtn check below.
        JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(mStartSessionURL,
                "POST", mAccessInfo,
                mDeviceId, requestJsonParam,
                2000, 15000,
                null);
        LogUtil.d(TAG, "responseJson: " + responseJson);
        int rtn = responseJson.getInt("rtn");
        // Any nonzero rtn throws IllegalStateException with the server message appended, and
        // mSession keeps its previous value.
        if(rtn!=0){
            LogUtil.e(TAG, "fail to start session, with rtn: "+rtn);
            LogUtil.e(TAG, " with message: " + responseJson.getString("message"));
            throw new IllegalStateException("fail to start verification session" +
                    responseJson.getString("message"));
        }
        // A missing session_id throws JSONException here and leaves mSession unchanged.
        String sessionId = responseJson.getString("session_id");
        mSession = new Session(sessionId);
        LogUtil.d(TAG, "start session success");
    }

    public PairVerificationResult pairVerify(String appId, String versionApp,
                                   String versionProtocol, byte[] frameData,
                                   String encryptVersion)
            throws JSONException, IOException {
        JSONObject requestParam = new JSONObject();
        requestParam.put("session_id", mSession.getSessionId());
        LogUtil.e(TAG, "session id: " + mSession.getSessionId());
        // NO_WRAP keeps the Base64 text on one line; for example, 3 frame bytes become 4
        // characters.
        requestParam.put("query_image_content", Base64.encodeToString(frameData, Base64.NO_WRAP));
        // Same 15 s read timeout as startSession, but the connect timeout here is 5 s.
        JSONObject responseJson = RequestWithSignatureHelper.requestWithSignature(mVerifyServiceURL,
                "POST", mAccessInfo,
                mDeviceId, requestParam,
                5000, 15000, null);

        // A rejected frame returns null instead of throwing, after counting a server failure, so
        // callers must check for null before using the result.
        if (responseJson.getInt("rtn") != 0) {
            LogUtil.e(TAG, "request error " + responseJson.getString("message"));
            mServerFailure ++;
            return  null;
        }
        try {
            // When a reply ends the session and none has been recorded yet, its similarity and
            // result are stored in the fields. The flag is checked again inside the block, and if
            // it became true in between, the call returns null. A reply arriving after the flag is
            // already set skips the block and returns its result as usual.
            boolean isSessionEnd = responseJson.getBoolean("session_result_flag");
            if (isSessionEnd) {
                if (!mIsSessionEnd) {
                    synchronized (mIsSessionEnd) {
                        if(mIsSessionEnd){
                            return null;
                        }
                        mIsSessionEnd = isSessionEnd;
                        LogUtil.d(TAG, "mIsSessionEnd: " + mIsSessionEnd);
                        mPairVerificationScore = (float) responseJson.getDouble("pair_verify_similarity");
                        mPairVerificationResult= responseJson.getInt("pair_verify_result");
                        LogUtil.d(TAG, "pair verify similarity: " + mPairVerificationScore
                                + " pairverificactionresult: " + mPairVerificationResult);
                    }
                }
            }
            // Every reply with rtn 0 that gets this far yields a fresh result holding that frame's
            // similarity and result code, whether or not it ended the session.
            PairVerificationResult pairVerificationResult = new PairVerificationResult();
            pairVerificationResult.similarity = (float) responseJson.getDouble("pair_verify_similarity");
            pairVerificationResult.result = responseJson.getInt("pair_verify_result");
            return pairVerificationResult;
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "fail to get verification result:", e);
            throw new RuntimeException("" + e.getMessage());
        }
    }
}
