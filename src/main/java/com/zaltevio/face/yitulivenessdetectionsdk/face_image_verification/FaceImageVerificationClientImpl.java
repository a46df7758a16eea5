/*
 * Runs a server-side face comparison session for one user across several liveness actions.
 * initClient parses the three service URLs and resets the thread list, session-end flag and
 * failure counters. startSession posts the session config and derives the session id, either by
 * AES-decrypting a Base64 token with the hex access key or from a plain field. Each
 * sendImageToVerify call starts one worker thread that posts an image pair and stores timing, an
 * ActionResult and, when the server reports it, the session outcome. getVerificationResult joins
 * every worker before reading that outcome, so the calls must run in the order initClient,
 * startSession, sendImageToVerify, getVerificationResult.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import android.util.Base64;

import com.zaltevio.face.utilities.algorithms.CipherHelper;
import com.zaltevio.face.utilities.algorithms.HexConverter;
import com.zaltevio.face.videorecordersdk.backend.RequestWithSignatureHelper;
import com.zaltevio.face.videorecordersdk.backend.ServiceURLs;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.videorecordersdk.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.Metric;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker threads and the caller share the action results, timing lists, verify counter and session
 * outcome fields, each guarded by its own lock; initClient does not reset the verify counter,
 * timing lists, action results or the thread-stopped flag.
 */
public class FaceImageVerificationClientImpl implements FaceImageVerificationClientIf,
        FaceImageVerificationNetworkMonitorIf{

    private static final String TAG = "FaceImageVerificationClientImpl";
    private URL mVerifyServiceURL = null;
    private URL mStartSessionURL = null;
    private URL mEndSessionURL = null;
    private AccessInfo mAccessInfo;
    private String mDeviceId;
    private FaceImageVerificationParameter mPairVerificationConfig;
    /**
     * Set true by the first verify response whose session_result_flag is true, or by
     * waitAllThreads when no worker was started; once true, sendImageToVerify ignores new calls.
     */
    private Boolean mIsSessionEnd = false;
    /**
     * Starts at 1, which getPairVerificationResult treats as a failed match; only a response
     * carrying session_result_flag replaces it, and 0 means a pass.
     */
    private int mPairVerificationResult = 1;
    private float mPairVerificationScore = 0;
    private List<Thread> mThreadList;
    private int mNetWorkFailure = 0;
    private int mServerFailure = 0;
    private int mSDKFailure = 0;
    private String mSessionId = "";
    /**
     * Makes waitAllThreads do its joining only once; every later call returns immediately.
     */
    private Boolean mAllThreadStopped = false;
    /**
     * Next verify_num to send; each worker reads and increments it under the instance lock, so
     * concurrent workers get distinct numbers such as 0, 1, 2.
     */
    private Integer mVerifyNum = 0;
    private int mTotalTraffic = 0;
    private long mLastRTT = 0;
    private List<Long> mRequestStartTime = new ArrayList<Long>();
    private List<Long> mRequestEndTime = new ArrayList<Long>();
    private List<ActionResult> mActionResults = new ArrayList<ActionResult>();

    /**
     * Sorts the shared list in place by ascending actionOrder and returns that same list, so
     * orders 2, 0, 1 come back as 0, 1, 2.
     */
    public List<ActionResult> getActionResults() {
        Collections.sort(mActionResults, new Comparator<ActionResult>() {
            @Override
            public int compare(ActionResult lhs, ActionResult rhs) {
                if (lhs.actionOrder == rhs.actionOrder) {
                    return 0;
                }
                return (lhs.actionOrder < rhs.actionOrder) ? -1 : 1;
            }
        });
        return mActionResults;
    }

    /**
     * Blocks until every started worker has finished; an interrupt is logged and join is retried
     * while the thread is alive. If no worker was ever started, the session is marked ended, so
     * the getters report result 1 and similarity 0 instead of taking the not-ended path.
     */
    private void waitAllThreads() {
        if (!mAllThreadStopped) {
            for (Thread thread : mThreadList) {
                while (thread.isAlive()) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        LogUtil.w(TAG, String.valueOf(e));
                    }
                }
            }
            if (mThreadList.size() == 0) {
                this.mIsSessionEnd = true;
            }
            mThreadList.clear();
            mAllThreadStopped = true;
        }
    }

    @Override
    public void initClient(String startSessionURL, String verifyServiceURL, String endSessionURL, AccessInfo accessInfo) {
        try {
            mStartSessionURL = new URL(startSessionURL);
            mVerifyServiceURL = new URL(verifyServiceURL);
            mEndSessionURL = new URL(endSessionURL);
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "invalid url", e);
        }

        mAccessInfo = accessInfo;
        mIsSessionEnd = false;
        mThreadList = new ArrayList<Thread>();
        mSDKFailure = 0;
        mServerFailure = 0;
        mNetWorkFailure = 0;
    }

    @Override
    public String startSession(String userId, final FaceImageVerificationParameter pairVerificationConfig)
            throws JSONException, IOException, NullPointerException {
        mPairVerificationConfig = pairVerificationConfig;
        LogUtil.e(TAG, "pairVerificationConfig num: " + pairVerificationConfig.getPairVerificationNum());
        JSONObject request = new JSONObject();
        request.put("user_id", userId);

        JSONObject verificationConfig = new JSONObject();
        verificationConfig.put("query_image_number", pairVerificationConfig.getPairVerificationNum());
        verificationConfig.put("verify_type", ApplicationParameters.VERIFY_TYPE);
        verificationConfig.put("true_negative_rate", "99.99");

        request.put("verification_config", verificationConfig);

        JSONObject response = RequestWithSignatureHelper.requestWithSignature(
                mStartSessionURL,
                "POST",
                mAccessInfo,
                mDeviceId,
                request,
                2000,
                15000
        );

        int rtn;
        if ((rtn = response.getInt("rtn")) != 0) {
            LogUtil.e(TAG, "fail to start session, with rtn: " + rtn);
            LogUtil.e(TAG, " with message: " + response.getString("message"));
            throw new IllegalStateException("无法启动比对会话: " + response.getString("message"));
        }

        // If decrypting the token fails, the session id is empty, so the next sendImageToVerify
        // throws "session not started".
        if (response.has("session_token")) {
            // the session token is AES-encrypted with the hex-encoded access key
            try {
                byte[] sessionToken = Base64.decode(response.getString("session_token"), Base64.NO_WRAP);
                byte[] accessKey = HexConverter.hexToBytes(mAccessInfo.getAccessKey());
                mSessionId = new String(CipherHelper.decryptAES128CBC(sessionToken, accessKey));
            } catch (Exception e) {
                LogUtil.e(TAG, "invalid session_token", e);
                mSessionId = "";
            }
        } else {
            mSessionId = response.getString("session_id");
        }
        return mSessionId;
    }

    /**
     * Builds four index-aligned arrays from the action results after sorting them by action order.
     * Actions recorded as failed in sendImageToVerify contribute whatever ActionResult holds when
     * only order and type are set. A non-zero rtn is only logged.
     */
    public void sendSessionResult() throws JSONException, IOException {
        Collections.sort(mActionResults, new Comparator<ActionResult>() {
            @Override
            public int compare(ActionResult lhs, ActionResult rhs) {
                if (lhs.actionOrder == rhs.actionOrder) {
                    return 0;
                }
                return (lhs.actionOrder < rhs.actionOrder) ? -1 : 1;
            }
        });
        List<Integer> action_types = new ArrayList<Integer>();
        List<Integer> action_results = new ArrayList<Integer>();
        List<Integer> verify_results = new ArrayList<Integer>();
        List<Double> verify_similarities = new ArrayList<Double>();

        for (int i = 0; i < mActionResults.size(); i++) {
            action_types.add(mActionResults.get(i).actionType);
            action_results.add(mActionResults.get(i).actionResult);
            verify_results.add(mActionResults.get(i).verifyResult);
            verify_similarities.add(mActionResults.get(i).verifyScore);
        }

        JSONObject request = new JSONObject();
        request.put("action_types", new JSONArray(action_types));
        request.put("action_results", new JSONArray(action_results));
        request.put("pair_verify_results", new JSONArray(verify_results));
        request.put("pair_verify_similarities", new JSONArray(verify_similarities));

        URL mUploadStatusURL = new URL(ServiceURLs.getUsageLogURL());
        JSONObject response = RequestWithSignatureHelper.requestWithSignature(
                mUploadStatusURL,
                "POST",
                mAccessInfo,
                mDeviceId,
                request,
                5000,
                15000
        );
        int rtn = response.getInt("rtn");
        if (rtn != 0) {
            LogUtil.w(TAG, "upload log err " + response.getString("message"));
        }
    }

    @Override
    public void sendImageToVerify(final String sessionId, final List<DetectionFrame> actionImages)
            throws JSONException, IOException, NullPointerException {
        if (mIsSessionEnd) {
            return;
        }
        if (mSessionId.isEmpty()) {
            throw new IllegalStateException("session not started");
        }
        if (actionImages.size() < 2) {
            return;
        }

        // A failed action is recorded with only its order and type, and no request is sent for it.
        if (!actionImages.get(0).actionSucc) {
            ActionResult actionResult = new ActionResult();
            actionResult.actionOrder = actionImages.get(0).actionOrder;
            actionResult.actionType = actionImages.get(0).actionType;
            synchronized (mActionResults) {
                mActionResults.add(actionResult);
            }
            LogUtil.e(TAG, "动作检测失败, 不发送身份认证请求");
            return;
        }

        // only the first action carries the query image; later ones send an empty one
        final byte[] queryImageContent = (actionImages.get(0).actionOrder == 0) ?  (actionImages.get(0).image) : (new byte[0]);
        final byte[] queryImageContentAction = (actionImages.get(1).image);
        Thread test = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                int currentVerifyNum;
                // The instance lock also guards the session outcome below, so reserving a verify
                // number and setting the outcome never overlap.
                synchronized (FaceImageVerificationClientImpl.this) {
                    currentVerifyNum = mVerifyNum;
                    mVerifyNum += 1;
                }
                try {
                    request.put("verify_num", currentVerifyNum);
                    request.put("session_id", mSessionId);
                    request.put("query_image_content", Base64.encodeToString(queryImageContent, Base64.NO_WRAP));
                    request.put("query_image_content_action", Base64.encodeToString(queryImageContentAction, Base64.NO_WRAP));
                } catch (JSONException e) {
                    LogUtil.e(TAG, "fail to makeup request", e);
                    mSDKFailure += 1;
                    return;
                }
                try {
                    long t1 = System.currentTimeMillis();
                    // Start and end times are appended together once a request is answered.
                    // getAverageRTT pairs them by index.
                    JSONObject response = RequestWithSignatureHelper.requestWithSignature(
                            mVerifyServiceURL,
                            "POST",
                            mAccessInfo,
                            mDeviceId,
                            request,
                            5000,
                            15000
                    );
                    long t2 = System.currentTimeMillis();
                    // Times are recorded only when a response arrives, so an IOException adds to
                    // neither list and the two lists stay the same length.
                    synchronized (mRequestStartTime) {
                        mRequestStartTime.add(t1);
                        mRequestEndTime.add(t2);
                    }
                    // Overwritten by whichever worker finishes last; for example, t1 = 1000 and t2
                    // = 1350 store 350.
                    mLastRTT = t2 - t1;
                    Metric.insert("verify_debug_info", "RTT", "" + mLastRTT);
                    int rtn;
                    // A non-zero rtn counts as a server failure and stores no ActionResult for
                    // this action.
                    if ((rtn = response.getInt("rtn")) != 0) {
                        LogUtil.e(TAG, "request error " + response.getString("message"));
                        mServerFailure += 1;
                        return;
                    }
                    boolean session_result_flag;
                    // The first check skips the lock once the session has ended; the second check
                    // inside the lock lets only the first flagged response set the session score
                    // and result, and later flagged responses are ignored.
                    if ((session_result_flag = response.getBoolean("session_result_flag")) && !(mIsSessionEnd)) {
                        synchronized (FaceImageVerificationClientImpl.this) {
                            if (mIsSessionEnd) {
                                return;
                            }
                            mPairVerificationScore = (float) response.getDouble("session_pair_verify_similarity");
                            mPairVerificationResult = response.getInt("session_pair_verify_result");
                            mIsSessionEnd = session_result_flag;
                        }
                    }

                    // Per-pair values are recorded for every successful response, including
                    // responses that arrive after the session has ended.
                    double pairSimilarity = response.getDouble("pair_verify_similarity");
                    int pairResult = response.getInt("pair_verify_result");

                    int actionType = actionImages.get(0).actionType;
                    ActionResult actionResult = new ActionResult();
                    actionResult.actionType = actionType;
                    actionResult.actionOrder = actionImages.get(0).actionOrder;
                    actionResult.actionResult = 0;
                    actionResult.verifyResult = pairResult;
                    actionResult.verifyScore = pairSimilarity;

                    synchronized (mActionResults) {
                        mActionResults.add(actionResult);
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "ServerFail: ", e);
                    mServerFailure += 1;
                } catch (IOException e) {
                    LogUtil.e(TAG, "NetworkFail:", e);
                    mNetWorkFailure += 1;
                }
            }
        });
        test.start();
        mThreadList.add(test);
    }

    @Override
    public FaceImageVerificationResult getVerificationResult() throws IOException, JSONException {
        FaceImageVerificationResult faceImageVerificationResult = new FaceImageVerificationResult();
        waitAllThreads();
        faceImageVerificationResult.result = getPairVerificationResult();
        faceImageVerificationResult.similarity = getPairVerificationSimilarity();

        return faceImageVerificationResult;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Returns 0 when no flagged response ended the session, including after a failed or missing
     * request.
     */
    private float getPairVerificationSimilarity() {
        waitAllThreads();
        if (!mIsSessionEnd) {
            LogUtil.e(TAG, "get pair verify similarity before session ended");
            return 0;
        }
        return mPairVerificationScore;
    }

    private int getPairVerificationResult() {
        waitAllThreads();
        if (!mIsSessionEnd || (mPairVerificationResult != 0)) {
            return 1;
        }
        return 0;
    }

    @Override
    public long getAverageRTT() {
        if (mPairVerificationResult != 0) {
            return 0;
        }
        long RTT = 0;
        for (int i = 0; i < mRequestEndTime.size(); ++i) {
            RTT += (mRequestEndTime.get(i) - mRequestStartTime.get(i));
        }
        return RTT;
    }

    @Override
    public long getLastRTT() {
        return mLastRTT;
    }
}
