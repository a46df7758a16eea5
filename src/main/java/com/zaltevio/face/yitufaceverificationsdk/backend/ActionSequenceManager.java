/*
 * Builds lists of allowed action ids and hands them out one per attempt. initSequences resets the
 * shared static list and cursor. It fills the list either from serialList.json on external storage
 * or with five copies of the full candidate list, and then appends one more full copy.
 * nextSequence walks that list in order until it returns null. isLoadedFromFile reports which
 * source was used. initSequences must run before nextSequence, because the cursor and list are
 * only reset there.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import android.os.Environment;

import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ActionSequenceManager {
    /**
     * Each inner list holds the action ids allowed for one attempt, in the order nextSequence
     * returns them.
     */
    private static ArrayList<ArrayList<Integer>> sequences = new ArrayList<>();
    /**
     * Cursor into sequences: initSequences resets it to zero and nextSequence advances it.
     */
    private static int currentIndex;
    private static String tag = ActionSequenceManager.class.getSimpleName();
    /**
     * TestRecorder reads this through isLoadedFromFile and records nothing unless it is true.
     */
    private static boolean loadedFromFile = false;

    /**
     * Any exception while locating the file counts as the file being absent.
     */
    private static boolean hasSerialListFile() {
        try {
            File jsonFile = new File(Environment.getExternalStorageDirectory(), "serialList.json");
            if (!jsonFile.exists()) {
                return false;
            }
        }
        catch (Exception e) {
            LogUtil.e(tag, "", e);
            return false;
        }
        return true;
    }

    /**
     * Expects a JSON array of non-empty integer arrays, e.g. [[1,2],[3]]. The method returns false
     * if the file can't be read or parsed, if an inner list is empty, if an element is not an
     * array or not an int, or if an id is not in ACTION_CANDIDATE_LIST. Lists parsed before such a
     * failure are left in sequences, and initSequences clears them in that case.
     */
    public static boolean loadSerialList() {
        if (!hasSerialListFile()) {
            return false;
        }
        String content;
        try {
            File jsonFile = new File(Environment.getExternalStorageDirectory(), "serialList.json");
            content = FileUtil.readFileToString(jsonFile);
        } catch (IOException e) {
            LogUtil.e(tag, "", e);
            return false;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(content);
        }
        catch (JSONException e) {
            LogUtil.e(tag, "", e);
            return false;
        }
        for( int i = 0; i < jsonArray.length(); i++)
        {
            ArrayList<Integer> actionCandidateList = new ArrayList<Integer>();
            JSONArray singleList;
            try {
                singleList = (JSONArray)jsonArray.get(i);
            } catch (JSONException | ClassCastException e) {
                LogUtil.e(tag, "", e);
                return false;
            }
            if (singleList == null || singleList.length() == 0) {
                return false;
            }
            for(int j = 0; j < singleList.length(); j++) {
                int actionId;
                try {
                    // A JSON integer comes back as an Integer and passes the cast, while a value
                    // such as 1.5 throws ClassCastException and fails the whole load.
                    actionId = (int) singleList.get(j);
                }
                catch (JSONException | ClassCastException e) {
                    LogUtil.e(tag, "", e);
                    return false;
                }

                if(!(Arrays.asList(ApplicationParameters.ACTION_CANDIDATE_LIST).contains(
                        actionId))) {
                    return false;
                }
                actionCandidateList.add(actionId);

            }
            sequences.add(actionCandidateList);
        }
        return true;
    }

    public static void initSequences() {
        currentIndex = 0;
        sequences.clear();
        if (ActionSequenceManager.loadSerialList()) {
            loadedFromFile = true;
            // A file with exactly three sequences gets one full-candidate entry added, and the
            // append below then brings the total to five. Files with any other count are kept as
            // they are.
            if (sequences.size() == 3) {
                ArrayList<Integer> actionCandidateList = new ArrayList<Integer>(Arrays.asList(
                        ApplicationParameters.ACTION_CANDIDATE_LIST));
                sequences.add(actionCandidateList);
            }
        }
        else {
            loadedFromFile = false;
            sequences.clear();
            // Fallback: five unrestricted entries, which become six with the final append.
            for(int i = 0; i < 5; i++) {
                ArrayList<Integer> actionCandidateList = new ArrayList<Integer>(Arrays.asList(
                        ApplicationParameters.ACTION_CANDIDATE_LIST));
                sequences.add(actionCandidateList);
            }
        }

        // This append runs on both paths, so the list always ends with an entry that allows every
        // candidate action.
        ArrayList<Integer> actionCandidateList = new ArrayList<Integer>(Arrays.asList(
                ApplicationParameters.ACTION_CANDIDATE_LIST));
        sequences.add(actionCandidateList);


    }

    /**
     * Returns the stored list itself, not a copy. Once all entries are used it returns null, e.g.
     * the seventh call after a fallback init.
     */
    public static ArrayList<Integer> nextSequence() {
        if (currentIndex >= sequences.size()) {
            return null;
        }
        ArrayList<Integer> res = sequences.get(currentIndex);
        currentIndex++;
        return res;
    }

    public static boolean isLoadedFromFile() {
        return loadedFromFile;
    }

}
