package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifier;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.SaveFrameWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Bounded frame queue between the camera thread and the verification worker.
 *
 *  1. Frames are sampled adaptively by the fill level of the queue, see shouldSample()
 *  2. Frames that are not queued are handed to SaveFrameWorker.
 */
public class FrameBuffer2 {

    // Frames shall not be taken from camera during this period.
    private long lastPauseUntil = System.currentTimeMillis();

    /**
     * putCount counts every put, including skipped and rejected frames, and drives the sampling
     * modulus.
     */
    private int capacity;
    private Long putCount = 0L;
    /**
     * Only clear() and flushToWorkers() add to droppedCount; frames skipped in putFrame are not
     * counted.
     */
    private Long droppedCount = 0L;

    private int frameIndex = 0;

    private LinkedBlockingDeque<Frame> frameQueue;
    private ExecutorService saveExecutor;
    private Object lock = new Object();

    /**
     * Capacity bounds the deque, so offer() fails rather than blocks when full. The single-thread
     * executor saves dropped frames one at a time in submission order.
     */
    public FrameBuffer2(int _capacity) {
        frameQueue = new LinkedBlockingDeque<>(_capacity);
        capacity = _capacity;
        saveExecutor = Executors.newFixedThreadPool(1);
    }


    /**
     * Pause frame reading for a time
     *
     * @param delayMillis
     */
    public void rejectFramesFor(long delayMillis) {
        // Overwrites any earlier pause, so a shorter delay can end a longer pause early; zero or
        // negative ends it at once.
        lastPauseUntil = System.currentTimeMillis() + delayMillis;
    }

    /**
     * put a frame into frameQueue. If the frame is not queued, it is handed to a SaveFrameWorker.
     * producer is camera thread, consumer is the worker which processes frames
     *
     * @return boolean, put operation successful or not
     */
    public boolean putFrame(Frame frame, FacialActionVerifier facialActionVerifier) throws InterruptedException {
        // shutdown() sets frameQueue to null, after which puts return false.
        if (frameQueue == null) {
            return false;
        }

        boolean r = false;

        try {
            // Incremented before sampling, so the first frame is n = 1.
            putCount++;
            final boolean sampling = shouldSample(putCount);
            final boolean rejecting = isRejecting();

            if (sampling && !rejecting) {
                // Non-blocking, so the camera thread never waits on a full queue.
                r = frameQueue.offer(frame);
            } else {
                LogUtil.w("FrameBuffer", "put(): drop a frame: " + putCount);
            }

            // Every frame not queued, whether skipped, rejected or refused by a full queue, is
            // saved as "frames_dropped".
            if (!r) {
                saveExecutor.submit(
                        new SaveFrameWorker(
                                facialActionVerifier,
                                frame,
                                "frames_dropped"));
            }

        } catch (NullPointerException e) {
            // shutdown() can null the queue or executor between the null check and their use.
            LogUtil.e("FrameBuffer", "buffer put:", e);
        }
        return r;
    }

    /**
     * take a frame, block until a frame is put into the frameQueue. Returns null if the buffer was shut down.
     */
    public Frame takeFrame() throws InterruptedException {

        if (frameQueue == null) {
            return null;
        }
        Frame frame = null;
        try {
            // Blocks until a frame arrives. Indices follow take order, including frames taken by
            // flushToWorkers().
            frame = frameQueue.take();
            frame.index = frameIndex;
            frameIndex++;
        } catch (NullPointerException e) {
            LogUtil.e("FrameBuffer", "buffer take: ", e);
        }


        return frame;
    }

    /**
     * Clear framequeue
     */
    public void clear() {
        if (frameQueue == null) {
            return;
        }

        synchronized (lock) {
            try {
                // Counted before clearing, so the count reflects the discarded frames.
                droppedCount += frameQueue.size();
                frameQueue.clear();
            } catch (NullPointerException e) {
                LogUtil.e("FrameBuffer", "buffer clear: ", e);
            }
        }
    }

    /**
     * same as clear, but also push frame buffer to workers
     *
     */
    public void flushToWorkers(FacialActionVerifier actionVerifier) {

        if (frameQueue == null) {
            return;
        }

        synchronized (lock) {
            try {
                droppedCount += frameQueue.size();

                while (frameQueue.size() > 0) {
                    try {
                        // Each flushed frame receives an index before it is handed to the save
                        // executor.
                        Frame frame = frameQueue.poll(0, TimeUnit.MILLISECONDS);
                        if (frame == null) {
                            break;
                        }
                        frame.index = frameIndex;
                        frameIndex++;
                        SaveFrameWorker worker = new SaveFrameWorker(
                                actionVerifier,
                                frame,
                                "frames_dropped");

                        worker.setName("SaveFrameWorker_" + frame.frameId);

                        saveExecutor.submit(worker);

                    } catch (InterruptedException e) {
                        LogUtil.e("FrameBuffer", "take() frame interrupted");
                    }
                }

                // for extra safety, clear is called anyway
                frameQueue.clear();
            } catch (NullPointerException e) {
                LogUtil.e("FrameBuffer", "buffer clear buffer: ", e);
            }

        }
    }

    /**
     * Returns 0 after shutdown.
     */
    public int size() {
        if (frameQueue != null) {
            try {
                return frameQueue.size();
            } catch (NullPointerException e) {
                LogUtil.e("FrameBuffer", "buffer size", e);
            }
        }
        return 0;
    }

    /**
     * Removes the oldest frame without blocking; false when empty or shut down.
     */
    public boolean dropFrame() {
        if (frameQueue != null) {
            try {
                if (frameQueue.poll() != null) {
                    return true;
                }
            } catch (NullPointerException e) {
                LogUtil.e("FrameBuffer", "buffer drop: ", e);
            }
        }
        return false;
    }


    private boolean isRejecting() {
        long curtimestamp = System.currentTimeMillis();
        // Frames are rejected while the current time is before lastPauseUntil.
        boolean sampling = (curtimestamp >= lastPauseUntil);
        if (!sampling) {
            LogUtil.w("FrameBuffer", "reject frame: " + curtimestamp + " < " + lastPauseUntil + ", remain: " + (lastPauseUntil - curtimestamp) + "ms");
        }
        return !sampling;
    }

    // n: running count of put frames; only every skip-th frame is accepted
    private boolean shouldSample(long n) {
        // Adaptive speed, we collect more frames when frameQueue isn't nearly full
        float r = ((float) frameQueue.size()) / capacity;

        // Fill ratio below 0.5 keeps every frame, 0.5 to under 0.8 keeps every 2nd, and 0.8 and
        // above keeps every 3rd. Example: capacity 10 with 6 queued gives r = 0.6, skip 2, so only
        // even putCounts are offered.
        int skip = 100000;
        if (r < 0.5)
            skip = 1;
        else if (r >= 0.5 && r < 0.8)
            skip = 2;
        else if (r >= 0.8)
            skip = 3;
        else if (r >= 0.9) {
            skip = 4;
        }

        boolean sampling = (n % skip == 0);
        return sampling;
    }

    public void shutdown() {
        // shutdownNow() interrupts the running save task and discards pending ones; afterwards
        // every method returns its early default.
        saveExecutor.shutdownNow();

        saveExecutor = null;
        frameQueue = null;
    }

}
