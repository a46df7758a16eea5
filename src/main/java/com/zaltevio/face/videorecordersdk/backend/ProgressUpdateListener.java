package com.zaltevio.face.videorecordersdk.backend;

public interface ProgressUpdateListener {
    /**
     * Updates the progress listener with the latest data from an I/O operation
     *
     * @param delta The number of bytes transferred (think number of bytes read/written
     * @param totalTransferred The total number of bytes transferred so far
     */
    public void transferred(long delta, long totalTransferred);
}
