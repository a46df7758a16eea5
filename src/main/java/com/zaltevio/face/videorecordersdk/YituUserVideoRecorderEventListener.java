package com.zaltevio.face.videorecordersdk;

/**
 * Implement this interface to handle events from YituVideoRecorder.
 */
public interface YituUserVideoRecorderEventListener {

    /**
     * Separate callbacks let a handler tell a size limit from a time limit.
     */
    void onFileSizeLimitReached();
    void onTimeLimitReached();
}
