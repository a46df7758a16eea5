/*
 * Records per-session test measurements and writes them as JSON files under /sdcard, but only
 * while ActionSetGenerator reports test mode; otherwise every method returns at once. NewSession
 * must run first in a test session: it creates the lists that the Append methods add to and the
 * mStatics summary. Each AppendActionResult rewrites action_result.json with a snapshot of
 * everything so far. AppendLivenessVerificationResult copies the lists and the final verdict into
 * mStatics, and WriteResult saves mStatics to test_result.json and then discards it. mMutex guards
 * every read and write of mStatics; the lists are used outside it.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultWriter4Test {
    /**
     * Per-session lists, replaced with empty ones by NewSession; they stay null until the first
     * NewSession in test mode.
     */
    private static ArrayList<Integer> mActionArray;
    private static ArrayList<Boolean> mActionResultArray;

    /**
     * Session start in epoch milliseconds, the base for test_duration.
     */
    private static long mBeginTime;
    /**
     * Summary JSON for the session; it is null before NewSession and after WriteResult, which
     * makes the liveness and write methods return early.
     */
    private static JSONObject mStatics;

    private static ArrayList<Integer> mActionAppendFrameTimeCostInMilliSec;
    private static ArrayList<Integer> mActionGetResultFrameTimeCostInMilliSec;
    private final static String sActionResFilePath = "/sdcard/action_result.json";
    private final static String sOutputFilePath = "/sdcard/test_result.json";
    private static String TAG = ResultWriter4Test.class.getSimpleName();

    private static Object mMutex = new Object();

    public static void AppendAction(int action) {
        if (ActionSetGenerator.TestEnabled() == false) {
            return ;
        }

        mActionArray.add(action);
    }

    public static void AppendActionAppendTimeCostPerFrame(int timeCost) {
        if (ActionSetGenerator.TestEnabled() == false) {
            return ;
        }

        mActionAppendFrameTimeCostInMilliSec.add(timeCost);
    }

    public static void AppendActionGetResultTimeCostPerFrame(int timeCost) {
        if (ActionSetGenerator.TestEnabled() == false) {
            return ;
        }

        mActionGetResultFrameTimeCostInMilliSec.add(timeCost);
    }

    /**
     * Adds the result, then replaces action_result.json with a JSON object holding a timestamp and
     * copies of all four lists, so the file always shows the latest state. Write failures are only
     * logged.
     */
    public static void AppendActionResult(Boolean result) {
        if (ActionSetGenerator.TestEnabled() == false) {
            return ;
        }
        mActionResultArray.add(result);

        /* Output action and action result */
        try {
            JSONObject testReslt = new JSONObject();
            testReslt.put("timestamp", System.currentTimeMillis());
            testReslt.put("app_action_sequence", new JSONArray(mActionArray));
            testReslt.put("app_action_result", new JSONArray(mActionResultArray));
            testReslt.put("app_action_append_frame_time_cost_milli", new JSONArray(mActionAppendFrameTimeCostInMilliSec));
            testReslt.put("app_action_get_result_time_cost_milli", new JSONArray(mActionGetResultFrameTimeCostInMilliSec));

            try {
                File actionResFile = new File(sActionResFilePath);
                if (actionResFile.exists()) {
                    actionResFile.delete();
                }
                PrintWriter out = new PrintWriter(sActionResFilePath);
                out.println(testReslt.toString());
                out.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "无法输出比对结果", e);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "无法输出比对结果", e);
        }
    }

    public static void AppendLivenessVerificationResult(boolean livenessVerificationRes,
                                                        boolean pairVerificationRes,
                                                        int pairVerifyScore,
                                                        boolean isLive) {
        if (ActionSetGenerator.TestEnabled() == false) {
            return ;
        }

        // Bails out when no session summary exists, for example after WriteResult has already run.
        synchronized (mMutex) {
            if (mStatics == null) {
                return;
            }
        }

        try {
            JSONObject livenessRes = new JSONObject();
            livenessRes.put("final_result", isLive);
            livenessRes.put("pair_verify_result", pairVerificationRes);
            livenessRes.put("pair_verify_score", pairVerifyScore);
            livenessRes.put("liveness_verification_result", livenessVerificationRes);
            synchronized (mMutex) {
                mStatics.put("app_liveness_verification_result", livenessRes);
            }
            synchronized (mMutex) {
                mStatics.put("app_action_sequence", new JSONArray(mActionArray));
                mStatics.put("app_action_result", new JSONArray(mActionResultArray));
                // Elapsed time in seconds with a millisecond fraction: 12345 ms since NewSession
                // gives 12.345.
                mStatics.put("test_duration", ((int)(System.currentTimeMillis() - mBeginTime)) / 1000.0);
                mStatics.put("app_action_append_frame_time_cost_milli", new JSONArray(mActionAppendFrameTimeCostInMilliSec));
                mStatics.put("app_action_get_result_time_cost_milli", new JSONArray(mActionGetResultFrameTimeCostInMilliSec));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "无法设置statistic信息", e);
        }
    }

    /**
     * Starts a fresh recording: new empty lists replace the old ones, and the clock restarts.
     */
    public static void NewSession() {
        if (ActionSetGenerator.TestEnabled() == false) {
            return ;
        }

        mActionArray = new ArrayList<Integer>();
        mActionResultArray = new ArrayList<Boolean>();
        mActionAppendFrameTimeCostInMilliSec = new ArrayList<Integer>();
        mActionGetResultFrameTimeCostInMilliSec = new ArrayList<Integer>();
        mBeginTime = System.currentTimeMillis();

        /* Create statistic */
        try {
            synchronized (mMutex) {
                mStatics = new JSONObject();
                // Start time as month/day/year with a 12-hour clock and AM/PM marker, formatted in
                // the device's default locale.
                mStatics.put("test_time", new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date()).toString());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "无法设置test_time", e);
        }
    }

    /**
     * Writes the summary only once per session. After saving, mStatics is set to null, so a
     * repeated call returns early until NewSession runs again. If the file write fails, the
     * summary is still discarded.
     */
    public static void WriteResult() {
        if (ActionSetGenerator.TestEnabled() == false) {
            return ;
        }

        synchronized (mMutex) {
            if (mStatics == null) {
                return ;
            }
        }

        try {
            File outputFile = new File(sOutputFilePath);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            PrintWriter out = new PrintWriter(sOutputFilePath);
            synchronized (mMutex) {
                out.println(mStatics.toString());
            }
            out.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "无法写出比对结果", e);
        }

        /* clean mStatistic */
        synchronized (mMutex) {
            mStatics = null;
        }
    }
}
