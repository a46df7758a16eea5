/*
 * Collects test metrics for attempts and writes them as JSON files on external storage. It does
 * this only when ActionSequenceManager reports that sequences came from serialList.json; otherwise
 * every method returns at once. startTest must run first, because it creates the lists and the
 * result object. The add methods append metrics, recordActionResult rewrites a snapshot file after
 * each action, recordStatistics merges everything into testResult, and endTest writes
 * test_result.json and clears testResult. The lock guards testResult alone.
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

public class TestRecorder {
    /**
     * These per-attempt lists are null until startTest creates them, so it must run before any add
     * or record method.
     */
    private static ArrayList<Integer> actionSequence;
    private static ArrayList<Integer> appendFrameTimeCosts;
    private static ArrayList<Integer> resultTimeCosts;
    private static ArrayList<Boolean> actionResults;
    private static long startTime;

    private static JSONObject testResult;

    /**
     * Held around every read or write of testResult, including the null checks in recordStatistics
     * and endTest.
     */
    private static Object lock = new Object();

    private static String tag = TestRecorder.class.getSimpleName();

    public static void startTest() {
        if (!ActionSequenceManager.isLoadedFromFile()) {
            return;
        }

        actionSequence = new ArrayList<>();
        actionResults = new ArrayList<>();
        appendFrameTimeCosts = new ArrayList<>();
        resultTimeCosts  = new ArrayList<>();

        // Used by recordStatistics to compute test_duration.
        startTime = System.currentTimeMillis();

        try {
            synchronized (lock) {
                testResult = new JSONObject();
                // The pattern gives local time with an AM/PM marker.
                testResult.put("test_time", new SimpleDateFormat("MM/dd/yyyy h:mm:ss a").format(new Date()).toString());
            }
        }
        catch (Exception e){
            LogUtil.e(tag, "无法设置test_time", e);
        }
    }

    public static void addActionSequence(int actionType) {
        if (!ActionSequenceManager.isLoadedFromFile()) {
            return;
        }

        actionSequence.add(actionType);
    }

    public static void addAppendFrameTimeCost(int timeCost) {
        if (!ActionSequenceManager.isLoadedFromFile()) {
            return;
        }
        appendFrameTimeCosts.add(timeCost);
    }

    public static void addResultTimeCost(int timeCost) {
        if (!ActionSequenceManager.isLoadedFromFile()) {
            return;
        }
        resultTimeCosts.add(timeCost);
    }

    public static void recordActionResult(Boolean result) {
        if (!ActionSequenceManager.isLoadedFromFile()) {
            return;
        }
        actionResults.add(result);

        // After each action result, the whole history so far is rewritten to action_result.json,
        // so the file always reflects the latest action.
        try {
            JSONObject result_to_save = new JSONObject();
            result_to_save.put("timestamp", System.currentTimeMillis());
            result_to_save.put("app_action_sequence", new JSONArray(actionSequence));
            result_to_save.put("app_action_result", new JSONArray(actionResults));
            result_to_save.put("app_action_append_frame_time_cost_milli", new JSONArray(appendFrameTimeCosts));
            result_to_save.put("app_action_get_result_time_cost_milli", new JSONArray(resultTimeCosts));


            try {
                File file = new File("/sdcard/action_result.json");
                if (file.exists()) {
                    file.delete();
                }
                PrintWriter writer = new PrintWriter("/sdcard/action_result.json");
                writer.println(result_to_save.toString());
                writer.close();
            } catch (IOException io) {
                LogUtil.e(tag, "无法输出比对结果", io);
            }
        }
        catch (Exception e) {
            LogUtil.e(tag, "无法输出比对结果", e);
        }
    }

    public static void recordStatistics(boolean livenessResult,
                                        boolean pairVerifyResult,
                                        int pairVerifyScore,
                                        boolean finalResult) {
        if (!ActionSequenceManager.isLoadedFromFile()) {
            return;
        }
        synchronized(lock) {
            // Null means startTest has not run or endTest has already written and cleared the
            // result; in that case nothing is recorded.
            if (testResult == null) {
                return;
            }
        }

        try {
            JSONObject statistics = new JSONObject();
            statistics.put("final_result", finalResult);
            statistics.put("pair_verify_result", pairVerifyResult);
            statistics.put("pair_verify_score", pairVerifyScore);
            statistics.put("liveness_verification_result", livenessResult);
            synchronized (lock) {
                testResult.put("app_liveness_verification_result", statistics);
            }

            synchronized (lock) {
                testResult.put("app_action_sequence", new JSONArray(actionSequence));
                testResult.put("app_action_result", new JSONArray(actionResults));
                // The cast applies to the millisecond difference before dividing by 1000.0, so
                // 12345 ms gives 12.345 seconds.
                testResult.put("test_duration", (int)(System.currentTimeMillis() - startTime) / 1000.0);
                testResult.put("app_action_append_frame_time_cost_milli", new JSONArray(appendFrameTimeCosts));
                testResult.put("app_action_get_result_time_cost_milli", new JSONArray(resultTimeCosts));
            }
        } catch (Exception e) {
            LogUtil.e(tag, "无法设置statistic信息", e);
        }
    }

    public static void endTest() {
        if (!ActionSequenceManager.isLoadedFromFile()) {
            return;
        }

        synchronized (lock) {
            if (testResult == null) {
                return;
            }
        }

        try {
            File file = new File("/sdcard/test_result.json");
            if (file.exists()) {
                file.delete();
            }
            // PrintWriter creates the file fresh, so earlier contents are replaced.
            PrintWriter writer = new PrintWriter("/sdcard/test_result.json");
            synchronized (lock) {
                writer.println(testResult.toString());
            }
            writer.close();
        } catch (Exception e) {
            LogUtil.e(tag, "无法写出比对结果", e);
        }
        synchronized (lock) {
            // Clearing the result makes later recordStatistics and endTest calls do nothing until
            // the next startTest.
            testResult = null;
        }
    }
}
