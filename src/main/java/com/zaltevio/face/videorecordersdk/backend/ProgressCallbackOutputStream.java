package com.zaltevio.face.videorecordersdk.backend;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressCallbackOutputStream extends FilterOutputStream {

    /**
     * A progress listener
     */
    private final ProgressUpdateListener listener;

    /**
     * The total amount of bytes transferred
     */
    private long transferred;

    /**
     * The size of an MTU
     */
    private static final int MTU = 1500;

    /**
     * Construct a {@link ProgressCallbackOutputStream} with the listener
     * to call when bytes are written
     *
     * @param out The {@link OutputStream} to write to
     * @param listener The progress update listener to notify
     */
    ProgressCallbackOutputStream(OutputStream out, ProgressUpdateListener listener) {
        super(out);
        this.listener = listener;
        this.transferred = 0L;
    }


    @Override
    public void write(byte[] data, int offset, int count) throws IOException {
        for (int start = offset; start < offset + count;) {
            int chunkSize = Math.min(MTU, offset + count - start);
            out.write(data, start, chunkSize);
            transferred += chunkSize;
            start += chunkSize;
            out.flush();
            if (listener != null)
                listener.transferred(chunkSize, transferred);
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        transferred++;
        if (listener != null)
            listener.transferred(1, transferred);
    }

}
