/*
 * Bounded queue of camera frames between a producer calling put and a consumer blocking in take.
 * put counts every incoming frame and drops it during a cooldown set by rejectMillisecond. Outside
 * a cooldown it accepts frames more sparsely as the queue fills. offer never blocks, so a full
 * queue just makes put return false.
 */
package com.zaltevio.face.videorecordersdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.videorecordersdk.config.ApplicationParameters;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class FrameBuffer {
  private static final String TAG = "FrameBuffer";
  private LinkedBlockingDeque<FrameData> mBuffer;
  private int mBufferCapacity;
  private long mRejectUntil = System.currentTimeMillis();
  /**
   * Counts every put call, accepted or not; this count drives the modulo sampling in
   * shouldPushToBuffer.
   */
  private Long mSequenceId = 0l;
  /**
   * Running total of frames discarded by clearBuffer, read only by the log line in take.
   */
  private Long mSkipCount = 0l;
  private int mOutSequenceId = 0;
  private Object mMutex = new Object();

  private ExecutorService mSaveFramePool;

  public FrameBuffer(int capacity) {
    mBuffer = new LinkedBlockingDeque<>(capacity);
    mBufferCapacity = capacity;
    mSaveFramePool = Executors.newFixedThreadPool(ApplicationParameters.SAVE_IMAGE_THREADS);

  }

  /**
   * Frames arriving before now plus the given milliseconds are refused; a later call replaces the
   * window rather than extending it, and 0 ends it at once.
   */
  public void rejectMillisecond(long millisecond) {
    mRejectUntil = System.currentTimeMillis() + millisecond;
  }

  /**
   * Blocks until a frame is available; interruption surfaces as InterruptedException.
   */
  public FrameData take() throws InterruptedException {
    LogUtil.i(TAG, "take(): ready to take a element from mBuffer...");
    FrameData frameData = mBuffer.take();
    mOutSequenceId ++;
    LogUtil.i(TAG, "take(): take a element from mBuffer, pop sequence id: " + (mSkipCount + mSequenceId - mBuffer.size()));
    return frameData;
  }

  public boolean put(FrameData frameData) {
    mSequenceId ++;
    boolean result = false;
    if (!shouldCooldownReject() && shouldPushToBuffer(mSequenceId)) {
      result = mBuffer.offer(frameData);
      LogUtil.i(TAG, "put(): " + (result ? "succussfully" : "fail to") + " push a frame: " + mSequenceId);
    }
    return result;
  }

  public void clearBuffer() {
    synchronized (mMutex) {
      LogUtil.i(TAG, "buffer cleared...");
      mSkipCount += mBuffer.size();
      mBuffer.clear();
    }
  }

  public int size() {
    return mBuffer.size();
  }

  public boolean drop() {
    return mBuffer.poll() != null;
  }

  private boolean shouldCooldownReject() {
    long currentTimeMillisecond = System.currentTimeMillis();
    if (currentTimeMillisecond < mRejectUntil) {
      LogUtil.w(TAG, "reject frame: " + currentTimeMillisecond + " < " + mRejectUntil + ", remain: " + (mRejectUntil - currentTimeMillisecond) + "ms");
      return true;
    }
    return false;
  }

  /**
   * Below half full, every frame is accepted; from 50 to under 80 percent only even sequence ids
   * pass, and from 80 percent up only multiples of 3 pass. With capacity 10 and 6 frames queued,
   * percent is 0.6 and divider is 2, so frame 7 is refused and frame 8 is offered.
   */
  private boolean shouldPushToBuffer(long sequenceId) {
    float percent = ((float)(mBuffer.size())) / mBufferCapacity;
    // the fuller the buffer, the fewer frames are accepted
    int divider = 100000;
    if (percent < 0.5) {
      return true;
    } else if (percent >= 0.5 && percent < 0.8) {
      divider = 2;
    } else if (percent >= 0.8) {
      divider = 3;
    } else if (percent >= 0.9) {
      divider = 4;
    }
    LogUtil.i(TAG,
      "percent: " + percent + ", divider: " + divider + ", should push: " + (sequenceId % divider == 0));

    return sequenceId % divider == 0;
  }
}
