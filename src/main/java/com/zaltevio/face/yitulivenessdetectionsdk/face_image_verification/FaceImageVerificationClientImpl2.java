/*
 * Runs a single-request face verification for one user with no server-side session. startSession
 * only stores the user id and returns a placeholder id. The first sendImageToVerify call that
 * passes its checks starts a worker thread that posts the user id with frame 0's image; every
 * later call returns early. The worker's response ends the session, sets result and score, records
 * an ActionResult and replaces the session id with the server's logid when present.
 * getVerificationResult joins that worker before reading the fields it wrote, and
 * sendSessionResult posts the sorted per-action outcomes to the usage log URL.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import android.util.Base64;

import com.zaltevio.face.videorecordersdk.backend.RequestWithSignatureHelper;
import com.zaltevio.face.videorecordersdk.backend.ServiceURLs;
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
 * The verify counter, timing lists and action results are not reset by initClient, so one instance
 * serves one verification.
 */
public class FaceImageVerificationClientImpl2 implements FaceImageVerificationClientIf,
        FaceImageVerificationNetworkMonitorIf {

    private static final String TAG = "FaceImageVerificationClientImpl2";
    private URL mVerifyServiceURL = null;
    private URL mStartSessionURL = null;
    private URL mEndSessionURL = null;
    private AccessInfo mAccessInfo;
    /**
     * Stored by startSession and sent as user_id in the verify request.
     */
    private String mUserId;
    private String mDeviceId;
    private FaceImageVerificationParameter mPairVerificationConfig;
    private Boolean mIsSessionEnd = false;
    /**
     * Starts at 1, which getPairVerificationResult treats as a failed match; only a successful
     * verify response overwrites it.
     */
    private int mPairVerificationResult = 1;
    private float mPairVerificationScore = 0;
    private List<Thread> mThreadList;
    private int mNetworkFailure = 0;
    private int mServerFailure = 0;
    private int mSDKFailure = 0;
    /**
     * Starts non-empty, so the empty-id check in sendImageToVerify passes even before startSession
     * runs.
     */
    private String mSessionId = "onlyliveness";
    private Boolean mAllThreadStopped = false;
    /**
     * Acts as a gate: it is 0 until the first call passes the session checks and 1 afterwards,
     * which stops every later call.
     */
    private Integer mVerifyNum = 0;
    private int mTotalTraffic = 0;
    private long mLastRTT = 0;
    private List<Long> mRequestStartTime = new ArrayList<Long>();
    private List<Long> mRequestEndTime = new ArrayList<Long>();
    private List<ActionResult> mActionResults = new ArrayList<ActionResult>();

    /**
     * Sorts the shared list in place by ascending actionOrder and returns that same list.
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
     * Joins every started worker once. If none was started, for example because frame 0's action
     * failed, it marks the session ended, so the result reads 1 and the similarity reads 0.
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
        mNetworkFailure = 0;
    }

    @Override
    public String startSession(String userId, final FaceImageVerificationParameter pairVerificationConfig)
            throws JSONException, IOException, NullPointerException {
        mUserId = userId;
        mSessionId = "invalid";
        return mSessionId;
    }

    /**
     * Sends the same four index-aligned arrays as the session-based client; a non-zero rtn is only
     * logged.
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

        // only a single verification request is sent per session
        synchronized (mVerifyNum) {
            if (mVerifyNum > 0) {
                return;
            }
            mVerifyNum += 1;
        }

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

        // Only frame 0's image is posted; no separate action image is sent.
        final byte[] queryImageContent = (actionImages.get(0).image);
        Thread test = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                try {
                    request.put("user_id", mUserId);
                    request.put("query_image_content", Base64.encodeToString(queryImageContent, Base64.NO_WRAP));
                } catch (JSONException e) {
                    LogUtil.e(TAG, "fail to makeup request", e);
                    mSDKFailure += 1;
                    return;
                }
                try {
                    long t1 = System.currentTimeMillis();
                    // The start time is appended before the request and the end time only after a
                    // response, so an IOException leaves the start list one longer; getAverageRTT
                    // walks the end list, so the entries stay paired by index.
                    mRequestStartTime.add(t1);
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
                    mRequestEndTime.add(t2);
                    mLastRTT = t2 - t1;
                    Metric.insert("verify_debug_info", "RTT", "" + mLastRTT);
                    int rtn;
                    // A non-zero rtn counts as a server failure and leaves the session not ended,
                    // so the result reads 1.
                    if ((rtn = response.getInt("rtn")) != 0) {
                        LogUtil.e(TAG, "request error " + response.getString("message"));
                        mServerFailure += 1;
                        return;
                    }

                    // The session is marked ended before the two fields are read, so a response
                    // missing them still ends the session, and any field not read keeps its
                    // previous value.
                    mIsSessionEnd = true;
                    mPairVerificationResult = response.getInt("pair_verify_result");
                    mPairVerificationScore = (float) response.getDouble("pair_verify_similarity");
                    // After getVerificationResult, getSessionId returns either the server's logid
                    // or the literal "invalid".
                    if (response.has("logid")) {
                        mSessionId = response.getString("logid");
                    } else {
                        mSessionId = "invalid";
                    }

                    int actionType = actionImages.get(0).actionType;
                    ActionResult actionResult = new ActionResult();
                    actionResult.actionType = actionType;
                    actionResult.actionOrder = actionImages.get(0).actionOrder;
                    actionResult.actionResult = 0;
                    // The per-action record copies the session-level values, because this client
                    // makes only one comparison.
                    actionResult.verifyResult = mPairVerificationResult;
                    actionResult.verifyScore = mPairVerificationScore;

                    synchronized (mActionResults) {
                        mActionResults.add(actionResult);
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "ServerFail: ", e);
                    mServerFailure += 1;
                } catch (IOException e) {
                    LogUtil.e(TAG, "NetworkFail:", e);
                    mNetworkFailure += 1;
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
        // Blocks until the single worker, if any, has finished. The result is 0 only when a
        // successful response returned pair_verify_result 0.
        faceImageVerificationResult.result = getPairVerificationResult();
        faceImageVerificationResult.similarity = getPairVerificationSimilarity();
        return faceImageVerificationResult;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Returns 0 when the request failed before the session was marked ended.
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
