package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A {@link MultipartEntity} that reports the number of bytes written while it is
 * sent.
 *
 * @see ProgressListener
 */
public final class ProgressRequestBody extends MultipartEntity {

    /**
     * An interface to be implemented in order to be notified of the upload
     * progress.
     */
    public interface ProgressListener {
        /**
         * Callback called after each write to the stream.
         *
         * @param bytesWritten The total amount of bytes written so far.
         */
        void onProgress(long bytesWritten);
    }

    /**
     * An output stream that wraps a delegate output stream and reports
     * progress.
     */
    public static final class CountingOutputStream extends FilterOutputStream {

        /** The progress listener. */
        private final ProgressListener listener;

        /** The number of bytes written to the stream. */
        private long bytesWritten;

        /**
         * Default constructor.
         *
         * @param out     The output stream to be counted.
         * @param listener The progress listener.
         */
        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        /**
         * FilterOutputStream writes arrays one byte at a time, so this override lets each chunk
         * pass in one call. The listener gets the running total, not the chunk size.
         */
        @Override
        public void write(final byte[] buffer, final int offset,
                          final int length) throws IOException {
            // On an interrupted thread the upload stops with an unchecked exception before any
            // byte of this chunk is written.
            if (Thread.currentThread().isInterrupted())
                throw new RuntimeException("Thread interrupted");
            out.write(buffer, offset, length);
            bytesWritten += length;
            if (listener != null)
                listener.onProgress(bytesWritten);
        }

        @Override
        public void write(final int oneByte) throws IOException {
            if (Thread.currentThread().isInterrupted())
                throw new RuntimeException();
            out.write(oneByte);
            bytesWritten++;
            if (listener != null)
                listener.onProgress(bytesWritten);
        }

    }


    /** The progress listener. */
    private final ProgressListener listener;

    /**
     * Default constructor.
     *
     * @param listener The progress listener.
     */
    public ProgressRequestBody(final ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // Each writeTo call gets a new counter, so the total starts again at 0 on every send.
        super.writeTo(new CountingOutputStream(out, listener));
    }


}
