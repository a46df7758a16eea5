/*
 * Supplies, one per call, the lists of allowed action codes for each round of a liveness session.
 * NewSessionFetch must run first: it resets the shared static round list and cursor, then fills
 * the list either from a JSON test script on external storage or with copies of the full candidate
 * list, and it sets the test flag that ResultWriter4Test checks. getNextActionCandidates then
 * walks that list in order until it runs out.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import android.os.Environment;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ActionSetGenerator {
    /**
     * Index of the next round getNextActionCandidates hands out; NewSessionFetch resets it to 0.
     */
    private static int videoActionCnt;
    private static ArrayList<ArrayList<Integer>> mVideoActionArray = new ArrayList<ArrayList<Integer>>();
    private final static String sDefaultFileName = "serialList.json";
    private static String TAG = ActionSetGenerator.class.getSimpleName();
    /**
     * True only when the last NewSessionFetch loaded rounds from the script file; every
     * ResultWriter4Test method checks it through TestEnabled.
     */
    private static boolean testEnable = false;

    /**
     * Looks for serialList.json at the external storage root; any exception, such as no storage
     * access, counts as a missing file.
     */
    private static boolean ConfigFileExists() {
        try {
            File SDCardRoot = Environment.getExternalStorageDirectory();
            File file = new File(SDCardRoot, sDefaultFileName);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
            return false;
        }
        return true;
    }

    /**
     * Parses the file as an array of rounds, each a non-empty array of integers taken from
     * ACTION_CANDIDATE_LIST. Each round is appended to mVideoActionArray as it is parsed, so
     * rounds before a failing one are already in the list when false is returned. Example:
     * [[1,2],[3]] adds two rounds if 1, 2 and 3 are candidates, while [] is valid and adds none.
     */
    public static boolean ConfigFileValid() {
        if (ConfigFileExists() == false) {
            return false;
        }
        String fileContent = null;
        try {
            File SDCardRoot = Environment.getExternalStorageDirectory();
            File file = new File(SDCardRoot, sDefaultFileName);
            fileContent  = FileUtil.readFileToString(file);
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
            return false;
        }

        JSONArray serialList = null;
        try {
            serialList = new JSONArray(fileContent);
        } catch (JSONException e) {
            LogUtil.e(TAG, "", e);
            return false;
        }

        for (int i = 0; i < serialList.length(); ++i) {
            ArrayList<Integer> oneRound = new ArrayList<Integer>();
            JSONArray oneRoundList = null;
            try {
                oneRoundList = (JSONArray)serialList.get(i);
            } catch (JSONException | ClassCastException e) {
                LogUtil.e(TAG, "", e);
                return false;
            }
            if (oneRoundList == null || oneRoundList.length() == 0) {
                return false;
            }

            for (int j = 0; j < oneRoundList.length(); ++j) {
                int action = 0;
                try {
                    // The cast needs a JSON integer; a value such as 1.5 or "1" throws
                    // ClassCastException, and the whole file is rejected.
                    action = (Integer)oneRoundList.get(j);
                } catch (JSONException | ClassCastException e) {
                    LogUtil.e(TAG, "", e);
                    return false;
                }
                if (Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST).contains((int)action) == false) {
                    return false;
                }

                oneRound.add(action);
            }

             mVideoActionArray.add(oneRound);
        }
        return true;
    }

    /**
     * Resets the session, then builds the rounds. With a valid file of exactly three rounds, a
     * full-candidate round is added as a fourth. After either branch one more full-candidate round
     * is appended. Example: no file gives 5 + 1 = 6 rounds, and a three-round file gives 3 + 1 + 1
     * = 5.
     */
    public static void NewSessionFetch() {
        videoActionCnt = 0;
        mVideoActionArray.clear();
        testEnable = false;

        if (ConfigFileValid()) {
            testEnable = true;
            if (mVideoActionArray.size() == 3) {
                mVideoActionArray.add(new ArrayList<>(Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST)));
            }
        }
        else {
            // Drops any rounds a failed validation had already appended before the defaults are
            // filled in.
            mVideoActionArray.clear();
            for (int i = 0; i < 5; ++i) {
                mVideoActionArray.add(new ArrayList<>(Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST)));
            }
        }

        mVideoActionArray.add(new ArrayList<>(Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST)));
    }

    public static boolean TestEnabled() {
        return testEnable;
    }

    /**
     * Returns the stored list itself, not a copy, and advances the cursor; returns null once every
     * round has been handed out.
     */
    public static ArrayList<Integer> getNextActionCandidates() {
        if (videoActionCnt >= mVideoActionArray.size()) {
            return  null;
        }

        ArrayList<Integer> To_Return = mVideoActionArray.get(videoActionCnt);
        videoActionCnt += 1;

        return To_Return;
    }
}
