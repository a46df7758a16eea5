/*
 * Wraps a BufferedInputStream and passes every read, skip, mark, reset, markSupported and close
 * call straight to it. Only available() differs: it answers with the content length given to the
 * constructor instead of asking the wrapped stream.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ContentLengthInputStream extends InputStream {
    private final int length;
    private final BufferedInputStream stream;

    public ContentLengthInputStream(BufferedInputStream stream, int contentLength) {
        this.stream = stream;
        this.length = contentLength;
    }

    /**
     * The answer is the constructor's value and does not change as bytes are read or skipped. A
     * content length of 1024 still gives 1024 after the whole body has been consumed.
     */
    public final int available() {
        return this.length;
    }

    public final void close() throws IOException {
        this.stream.close();
    }

    public final void mark(int readlimit) {
        this.stream.mark(readlimit);
    }

    public final int read() throws IOException {
        return this.stream.read();
    }

    public final int read(byte[] buffer) throws IOException {
        return this.stream.read(buffer);
    }

    public final int read(byte[] buffer, int byteOffset, int byteCount) throws
            IOException {
        return this.stream.read(buffer, byteOffset, byteCount);
    }

    public final void reset() throws IOException {
        this.stream.reset();
    }

    public final long skip(long byteCount) throws IOException {
        return this.stream.skip(byteCount);
    }

    public final boolean markSupported() {
        return this.stream.markSupported();
    }
}
