/*
 * Drives one facial action check on a NativeVerifier, frame by frame, under a time limit. Each
 * submitFrame first enforces the timeout, then feeds the native verifier and maps its result code:
 * in START, a 1002 result selects the action and moves to NOT_SURE; after that, 1000 and 1001 end
 * the check as PASS or FAIL. The semaphore passed in is released on selection and on every later
 * frame. getState and getRemainingTime share the start timestamp, and getState can itself switch
 * the state to TIME_OUT.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf2;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;

public class DefaultFacialActionVerifier implements FacialActionVerifier {
    private int actionId = 0;

    private NativeVerifier verifier;
    private List<Integer> candidateIds;

    private long startTime;
    /**
     * The constructor replaces this value; the remaining time counts down from it starting at
     * startTime.
     */
    private long timeoutMillis = 10000;

    private volatile VerifyState state;
    private boolean finished;

    private Semaphore releaseSemaphore;

    public DefaultFacialActionVerifier(NativeVerifier verifier,
                                       Integer actionId,
                                       Semaphore semp,
                                       long timeoutMillis,
                                       Boolean firstActionId) {

        this.verifier = verifier;
        this.verifier.reset();
        this.state = VerifyState.START;

        this.actionId = actionId;
        this.timeoutMillis = timeoutMillis;

        this.candidateIds = new ArrayList<>();
        // Only the actionId given here is a candidate; the native verifier's offered ids are later
        // filtered against this list.
        this.candidateIds.add(actionId);

        // With firstActionId, the reported id is 0 until an action is selected, so isPrimaryAction
        // and isSecondaryAction both return false until then.
        if (firstActionId) {
            this.actionId = 0;
        }


        initialize(semp);
    }

    private void initialize(Semaphore semaphore) {
        finished = false;
        releaseSemaphore = semaphore;
        startTime = System.currentTimeMillis();
    }

    @Override
    public String getActionName() {
        return verifier.getActionName();
    }

    @Override
    public int getActionId() {
        return actionId;
    }


    @Override
    public void submitFrame(byte[] frame, ImageForVerifyConf2 configs, int frame_code, long timestamp) {

        // Once finished, frames still go to the native verifier only when
        // SAVE_EXTRA_IMAGE_IN_LAST_ACTION is set, and the state is then left unchanged.
        if (finished && !ApplicationParameters.SAVE_EXTRA_IMAGE_IN_LAST_ACTION) {
            return;
        }

        // 本次verify动作到此为止
        if (!finished) {
            long remaining = getRemainingTime();
            // Timing out here returns before the native submit, so the expired frame is never
            // verified.
            if (remaining<= 0) {
                finished = true;
                state = VerifyState.TIME_OUT;
                return;
            }
        }

        verifier.submitFrame(frame, configs, frame_code, timestamp);
        FacialActionResult result = verifier.getResult();

        // 本次verify动作已经结束
        if (finished) {
            return;
        }

        // 比对Acion
        if (state == VerifyState.START && result.code == 1002) {
            List<Integer> availableActionIds = verifier.getActionIds();

            List<Integer> setA = new ArrayList<>();
            for (int i=0; i<availableActionIds.size(); i++) {
                for (int j=0; j<candidateIds.size(); j++) {
                    if (availableActionIds.get(i) == candidateIds.get(j)) {
                        setA.add(availableActionIds.get(i));
                    }
                }
            }

            // When no offered id matches, the state stays START and no permit is released, so
            // later frames retry the match.
            if (!setA.isEmpty()) {
                // One id is picked at random from the matches; with a single candidate, every
                // match equals that candidate.
                int index = new Random(System.currentTimeMillis()).nextInt(setA.size());

                actionId = setA.get(index);

                verifier.setSelectedAction(actionId);

                state = VerifyState.NOT_SURE;
                if (releaseSemaphore != null) {
                    releaseSemaphore.release();
                }
            }

        } else {
            // This branch runs in NOT_SURE and also in START for any code other than 1002; the
            // finally releases one permit per such frame whatever the code, including the frame
            // that ends the check.
            try {
                switch (result.code) {
                    case 1000:
                        finished = true;
                        state = VerifyState.PASS;
                        break;
                    case 1001:
                        finished = true;
                        state = VerifyState.FAIL;
                        break;
                    case 1002:
                        break;
                    default:
                        break;
                }
            } finally {
                if (releaseSemaphore != null) {
                    releaseSemaphore.release();
                }
            }
        }
    }

    @Override
    public void submitTaggedFrame(byte[] frame, ImageForVerifyConf2 configs, int frame_code, long timestamp, String tag) {
        verifier.submitTaggedFrame(frame, configs, frame_code, timestamp, tag);
    }

    @Override
    public long getRemainingTime() {
        long remaining = 0;
        switch (state) {
            case START:
            case FAIL:
            case NOT_SURE:
                // Long.MAX_VALUE as startTime means the timer is not counting, so the full timeout
                // is reported. Example: a timeout of 10000 with 12000 ms elapsed gives -2000,
                // clamped to 0.
                if (startTime == Long.MAX_VALUE) {
                    remaining = timeoutMillis;
                } else {
                    long elapsed = System.currentTimeMillis() - startTime;
                    remaining = timeoutMillis - elapsed;
                    if (remaining < 0) {
                        remaining = 0;
                    }
                }
                break;
            case PASS:
            case TIME_OUT:
                remaining = 0;
                break;
        }
        return remaining;
    }

    @Override
    public void restartTimer() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public VerifyState getState() {
        // The timeout is also applied lazily here, so polling getState marks TIME_OUT even when no
        // frame arrives.
        if ( (!finished) && (getRemainingTime() == 0) ) {
            finished = true;
            state = VerifyState.TIME_OUT;
        }

        if (finished) {
            // FAIL, PASS, TIME_OUT
            return state;
        }

        // 如果还没有参与比对，返回START; 如果提交给verifier 300ms 以内不返回START.
        if (System.currentTimeMillis() - startTime < 300) {
            // For 300 ms after startTime, which restartTimer moves, any unfinished state other
            // than START is reported as NOT_SURE.
            if (state == VerifyState.START) {
                return state;
            }
            return VerifyState.NOT_SURE;
        } else {
            return state;
        }
    }

    public boolean isSecondaryAction() {
        switch (actionId) {
            case 54:
            case 53:
            case 51:
            case 52:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isPrimaryAction() {
        switch (actionId) {
            case 3:
            case 4:
            case 2:
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public byte[] getActionImage(int i, boolean asBase64) {
        return verifier.getActionImage(i, asBase64);
    }

    @Override
    public byte[] getReferenceImage(int i, boolean asBase64) {
        return verifier.getReferenceImage(i, asBase64);
    }


}
