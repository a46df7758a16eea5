/*
 * Holds captured frames in a bounded deque between a producer calling put and a consumer calling
 * take, thinning input as the deque fills. put keeps only every second, third or later frame once
 * the deque is half or more full, and rejects every frame during a cooldown window set by
 * rejectMillisecond. Frames that are rejected or don't fit are handed to a single-thread pool,
 * which saves them under "frames_dropped". take and clearBuffer(verifier) number outgoing frames
 * from one shared counter. After destory, calls return false, 0 or null, and NullPointerExceptions
 * from a concurrent teardown are logged instead of thrown.
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifierIf;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.SaveFrameWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class FrameBuffer {
    private final static String TAG = "FrameBuffer";
    /**
     * Fixed capacity, so offer returns false rather than growing once the deque is full.
     */
    private LinkedBlockingDeque<FrameData> mBuffer;
    private int mBufferCapacity;
    /**
     * One worker thread, so dropped-frame saves run one at a time in submission order.
     */
    private ExecutorService mSaveFramePool;
    /**
     * Starts at construction time, so no cooldown applies until rejectMillisecond is called.
     */
    private long mRejectUntil = System.currentTimeMillis();
    /**
     * Counts every put call, accepted or not, and drives the thinning interval.
     */
    private Long mSequenceId = 0L;
    private Long mSkipCount = 0L; // statistic only
    /**
     * Shared by take and clearBuffer(verifier), so consumed and drained frames share one
     * numbering.
     */
    private int mOutSequenceId = 0;

    /**
     * Only the two clearBuffer methods lock this; put, take and drop do not.
     */
    private Object mMutex = new Object();

    public FrameBuffer(int capacity){
        mBuffer = new LinkedBlockingDeque<>(capacity);
        mBufferCapacity = capacity;
        mSaveFramePool = Executors.newFixedThreadPool(1);
    }

    private boolean shouldCooldownReject() {
        long now = System.currentTimeMillis();
        if (now < mRejectUntil) {
            LogUtil.w(TAG, "reject frame: " + now + " < " + mRejectUntil + ", remain: " + (mRejectUntil - now) + "ms");
            return true;
        }
        return false;
    }

    /**
     * Usage is size over capacity. With capacity 10 and 6 queued frames, usage is 0.6, the
     * interval is 2, and only even sequence ids pass. With 8 queued frames, usage is 0.8, the
     * interval is 3, and only multiples of 3 pass.
     */
    private boolean shouldPushToBuffer(long sequenceId) {
        int interval = 100000;
        float usage = ((float) mBuffer.size()) / mBufferCapacity;
        if (usage < 0.5) {
            return true;
        } else if (usage >= 0.5 && usage < 0.8) {
            interval = 2;
        } else if (usage >= 0.8) {
            interval = 3;
        } else if (usage >= 0.9) {
            interval = 4;
        }
        return sequenceId % interval == 0;
    }

    /**
     * Discards queued frames without saving them, but adds their count to mSkipCount.
     */
    public void clearBuffer() {
        if (mBuffer == null) {
            return;
        }

        synchronized (mMutex) {
            try {
                mSkipCount += mBuffer.size();
                mBuffer.clear();
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "buffer clear: ", e);
            }
        }
    }

    /**
     * Drains with a non-blocking poll, so each dropped frame gets an output frameId and is queued for
     * saving under "frames_dropped". A poll that finds the queue empty ends the drain instead of
     * blocking.
     */
    public void clearBuffer(FacialActionVerifierIf verifier) {
        if (mBuffer == null) {
            return;
        }

        synchronized (mMutex) {
            try {
                mSkipCount += mBuffer.size();
                while (mBuffer.size() > 0) {
                    try {
                        FrameData fd = mBuffer.poll(0, TimeUnit.MILLISECONDS);
                        if (fd == null) {
                            break;
                        }
                        // A dropped frame still uses up an output id, so ids seen by take can have
                        // gaps.
                        fd.frameId = mOutSequenceId++;
                        Runnable r = new SaveFrameWorker(verifier, fd, "frames_dropped");
                        ((SaveFrameWorker)r).setName("SaveFrameWorker_" + fd.captureFrameId);
                        mSaveFramePool.submit(r);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "take() frame interrupted");
                    }
                }
                mBuffer.clear();
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "buffer clear buffer: ", e);
            }
        }
    }

    public void destory() {
        mSaveFramePool.shutdownNow();
        mSaveFramePool = null;
        mBuffer = null;
    }

    /**
     * Removes the head frame without saving it, and reports whether one was there.
     */
    public boolean drop() {
        if (mBuffer != null) {
            try {
                return mBuffer.poll() != null;
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "buffer drop: ", e);
            }
        }

        return false;
    }

    public boolean put(FrameData fd, FacialActionVerifierIf verifier) {
        if (mBuffer == null) {
            return false;
        }

        try {
            mSequenceId += 1;
            boolean res = false;
            // Both checks run on every call, so a rejection during cooldown still logs its
            // remaining time.
            boolean shouldPush = shouldPushToBuffer(mSequenceId);
            boolean shouldCooldown = shouldCooldownReject();
            if (shouldPush && !shouldCooldown) {
                res = mBuffer.offer(fd);
            } else {
                LogUtil.w(TAG, "put(): drop a frame: " + mSequenceId);
            }
            // Frames that are thinned out, rejected during cooldown, or refused by a full deque
            // all reach this branch and are saved as dropped.
            if (!res) {
                Runnable r = new SaveFrameWorker(verifier, fd, "frames_dropped");
                mSaveFramePool.submit(r);
            }

            return res;
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "buffer put:", e);
        }

        return false;
    }

    /**
     * Rejects frames from now until now+time. For example, 500 at time T rejects puts made before
     * T+500, and a value of 0 or less has no effect.
     */
    public void rejectMillisecond(long time) {
        long now = System.currentTimeMillis();
        mRejectUntil = now + time;
    }

    public int size() {
        if (mBuffer != null) {
            try {
                return mBuffer.size();
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "buffer size", e);
            }
        }

        return 0;
    }

    public FrameData take() throws InterruptedException {
        if (mBuffer == null) {
            return null;
        }

        try {
            // Blocks until a frame is available; an interrupt propagates to the caller.
            FrameData fd = mBuffer.take();
            fd.frameId = mOutSequenceId++;
            return fd;
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "buffer take: ", e);
        }

        return null;
    }
}
