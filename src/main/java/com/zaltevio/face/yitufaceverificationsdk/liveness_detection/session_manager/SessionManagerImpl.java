/*
 * Drives a session of facial action checks. Each call to startNextAction scores the current
 * verifier into pass, fail or timeout counters, then picks a random action from
 * ActionSequenceManager's next sequence, filtered by history and pairing rules, and wraps it in a
 * new DefaultFacialActionVerifier. getLivenessStatus combines the counters with requiredPassCount
 * and maxFailCount into a verdict, and startNextAction returns null once that verdict is no longer
 * UNKNOWN. Only strict mode scores outcomes; in non-strict mode the first verifier is created and
 * then returned unchanged on every later call.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager;

import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;
import com.zaltevio.face.videorecordersdk.datatype.FacialActionType;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.backend.ActionSequenceManager;
import com.zaltevio.face.yitufaceverificationsdk.backend.TestRecorder;
import com.zaltevio.face.yitufaceverificationsdk.datatype.LivenessResult;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.ActionVerifierFactory;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.DefaultFacialActionVerifier;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifier;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifier.VerifyState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

/**
 * Implementation of {@link SessionManager}. Counts passed, failed and timed out actions, keeps the
 * history of actions and picks the next action to verify. This class is not thread safe.
 */
public class SessionManagerImpl implements SessionManager {

    /**
     * Chooses an index into the filtered candidate list, so each remaining entry is equally
     * likely.
     */
    private Random random = new Random();

    private FacialActionVerifier currentVerifier;

    /**
     * Only primary actions feed the Expression counters and only secondary actions feed the Pose
     * counters; a PASS of an action that is neither is counted nowhere.
     */
    private int passedExpressionCount = 0;
    private int passedPoseCount = 0;

    private int failedExpressionCount = 0;
    private int failedPoseCount = 0;

    private int timeoutExpressionCount = 0;
    private int timeoutPoseCount = 0;

    /**
     * Fail and timeout outcomes of actions that are neither primary nor secondary; they add to
     * getFailCount and getTimeoutCount but never to passes.
     */
    private int failedOtherCount = 0;
    private int timeoutOtherCount = 0;

    /**
     * Every action handed out, in order; the last entry drives the pair exclusion, and with
     * NO_DUPLICATE_ACTION every entry is removed from later candidate lists.
     */
    private List<Integer> actionHistory = new ArrayList<>();

    // startTime is the time when the first action started
    private long startTimeMillis = 0;
    private LinkedList<FacialActionType> actionQueue = new LinkedList<>();

    private int roundCount = 0;

    private int requiredPassCount;
    private int maxFailCount;

    private ActionVerifierFactory verifierFactory;

    /**
     * Handed to every verifier this class creates; this class itself never acquires or releases
     * it.
     */
    private Semaphore semaphore;

    private final boolean strictMode;

    /**
     * prepare receives requiredPassCount before any verifier is built; a null factory is only
     * logged, leaving verifierFactory null for later calls.
     */
    public SessionManagerImpl(ActionVerifierFactory verifierFactory, int requiredPassCount,
                              int maxFailCount, Semaphore semaphore, boolean strictMode) {
        try {
            this.verifierFactory = verifierFactory;
            this.verifierFactory.prepare(requiredPassCount);
        } catch(NullPointerException e) {
            LogUtil.e("SessionManagerImpl", "动作比对器为空，请检查是否调用了LivenessDetectionFragment.prepareResource()方法", e);
        }
        this.requiredPassCount = requiredPassCount;
        this.maxFailCount = maxFailCount;
        this.semaphore = semaphore;
        this.strictMode = strictMode;
    }

    @Override
    public FacialActionVerifier getCurrentVerifier() {
        return currentVerifier;
    }

    @Override
    public VerifyState getCurrentResult() {
        // Null until the first startNextAction call has created a verifier.
        if (currentVerifier == null) {
            return null;
        }
        return currentVerifier.getState();
    }

    /**
     * Update data in this class.
     *
     * @return The action to verify next, return null when the verify task is completed.
     */
    @Override
    public FacialActionVerifier startNextAction() {
        // Fetched on every call; on the first call it supplies the opening action without any
        // filtering.
        List<Integer> actionSequence = ActionSequenceManager.nextSequence();
        // The first call starts the session timer and builds its verifier with the final flag
        // true, unlike every later verifier.
        if (currentVerifier == null) {
            //update start time
            startTimeMillis = System.currentTimeMillis();
            //get first action
            int actionToVerify =
                    actionSequence.get(random.nextInt(actionSequence.size()));
            TestRecorder.addActionSequence(actionToVerify);
            currentVerifier = new DefaultFacialActionVerifier(
                    verifierFactory.getResource(), actionToVerify, semaphore,
                    10000L, true);
            actionHistory.add(actionToVerify);
        } else if (strictMode) {
            //update current verify count
            try {
                // Scores the verifier being replaced; a null state, or one other than PASS, FAIL
                // or TIME_OUT, adds nothing.
                VerifyState result = getCurrentResult();
                if (result == VerifyState.PASS) {
                    if (currentVerifier.isPrimaryAction()) {
                        passedExpressionCount++;
                    } else if (currentVerifier.isSecondaryAction()) {
                        passedPoseCount++;
                    }
                } else if (result == VerifyState.FAIL) {
                    if (currentVerifier.isPrimaryAction()) {
                        failedExpressionCount++;
                    } else if (currentVerifier.isSecondaryAction()) {
                        failedPoseCount++;
                    } else {
                        failedOtherCount++;
                    }
                } else if (result == VerifyState.TIME_OUT) {
                    if (currentVerifier.isPrimaryAction()) {
                        timeoutExpressionCount++;
                    } else if (currentVerifier.isSecondaryAction()) {
                        timeoutPoseCount++;
                    } else {
                        timeoutOtherCount++;
                    }
                }
            } catch (NullPointerException e) {
                // A NullPointerException while scoring ends the session exactly as a settled
                // verdict would.
                return null;
            }

            //if liveness verify is completed, return null.
            if (getLivenessStatus() != LivenessResult.UNKNOWN) {
                // Checked after scoring, so the outcome just counted can close the session; with
                // requiredPassCount 3, the third pass yields IS_LIVENESS and no new verifier is
                // built.
                return null;
            }

            // With this flag set, no action is offered twice within one session.
            if (ApplicationParameters.NO_DUPLICATE_ACTION) {
                // Remove actions which have done from next sequence
                for (Integer action : actionHistory) {
                    removeAction(actionSequence, action);
                }
            }

            // Remove the action opposite to the last one (54/53 and 51/52 are pairs)
            if (!actionHistory.isEmpty()) {
                // Only the most recent action matters; a code outside the two pairs leaves
                // actionNextRemove at -1 when it is passed to removeAction.
                int lastIndex = actionHistory.size() - 1;
                int actionNextRemove = -1;
                if (actionHistory.get(lastIndex) == 54) {
                    actionNextRemove = 53;
                } else if (actionHistory.get(lastIndex) == 53) {
                    actionNextRemove = 54;
                } else if (actionHistory.get(lastIndex) == 51) {
                    actionNextRemove = 52;
                } else if (actionHistory.get(lastIndex) == 52) {
                    actionNextRemove = 51;
                }
                removeAction(actionSequence, actionNextRemove);
            }

            // Must do action of expression and pose if necessary.
            if (getPassCount() == requiredPassCount - 1) {
                // When exactly one pass is still needed and no primary action has passed, codes 51
                // to 54 are dropped from the candidates; likewise codes 1 to 4 when no secondary
                // action has passed. With requiredPassCount 3, this happens once getPassCount
                // reaches 2.
                if (passedExpressionCount == 0 &&
                        ApplicationParameters.MUST_DO_EXP) {
                    removeAction(actionSequence, 54);
                    removeAction(actionSequence, 53);
                    removeAction(actionSequence, 51);
                    removeAction(actionSequence, 52);
                }
                if (passedPoseCount == 0 && ApplicationParameters.MUST_DO_POSE) {
                    removeAction(actionSequence, 3);
                    removeAction(actionSequence, 4);
                    removeAction(actionSequence, 1);
                    removeAction(actionSequence, 2);
                }
            }
            // Recorded in the history before the verifier is built, so the next call's pair
            // exclusion sees it.
            int actionToVerify =
                    actionSequence.get(random.nextInt(actionSequence.size()));
            actionHistory.add(actionToVerify);
            TestRecorder.addActionSequence(actionToVerify);
            //create verifier with action type
            currentVerifier = new DefaultFacialActionVerifier(verifierFactory.getResource(),
                    actionToVerify, semaphore, 10000L, false);
        }
        return currentVerifier;
    }

    @Override
    public int getTotalCount() {
        // Sum of all scored outcomes; passes of actions that are neither primary nor secondary are
        // not included.
        return getPassCount() + getFailCount() + getTimeoutCount();
    }

    @Override
    public int getPassCount() {
        return passedExpressionCount + passedPoseCount;
    }

    @Override
    public int getFailCount() {
        return failedExpressionCount + failedPoseCount + failedOtherCount;
    }

    @Override
    public int getTimeoutCount() {
        return timeoutExpressionCount + timeoutPoseCount + timeoutOtherCount;
    }

    @Override
    public LivenessResult getLivenessStatus() {
        // Non-strict sessions never reach a verdict here.
        if (!strictMode) {
            return LivenessResult.UNKNOWN;
        }
        // Example with requiredPassCount 2 and maxFailCount 1: two passes and one fail give
        // IS_LIVENESS; one pass and one timeout give TIMEOUT; two fails and no timeout give
        // NOT_LIVENESS; one pass and one fail stay UNKNOWN.
        if (getPassCount() >= requiredPassCount && getFailCount() + getTimeoutCount() <= maxFailCount) {
            return LivenessResult.IS_LIVENESS;
        } else {
            // Any timeout outranks the fail limit, so a single timeout ends the session unless the
            // pass condition already holds.
            if (getTimeoutCount() != 0) {
                return LivenessResult.TIMEOUT;
            } else if (getFailCount() + getTimeoutCount() > maxFailCount) {
                return LivenessResult.NOT_LIVENESS;
            } else {
                return LivenessResult.UNKNOWN;
            }
        }
    }

    @Override
    public void reset() {
    }

    //remove the action to verify in actionSequence if the action exist
    private boolean removeAction(List<Integer> actionSequences, Integer action) {
        // Removes every occurrence, not just the first, and reports whether any was found; the
        // callers here ignore the returned value.
        boolean existAction = false;
        Iterator<Integer> iterator = actionSequences.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == action) {
                iterator.remove();
                existAction = true;
            }
        }
        return existAction;
    }
}
