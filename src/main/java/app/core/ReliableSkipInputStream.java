/*
 * Skips the full byteCount unless the stream ends first. It repeats the wrapped stream's skip and
 * reads a single byte whenever skip makes no progress.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 底层流的skip()返回0时，改为读取一个字节继续跳过
 */
public final class ReliableSkipInputStream extends FilterInputStream {
    public ReliableSkipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        // For example, skip(10) where in.skip returns 4 and then 0: one byte is read, then
        // in.skip(5) is tried. At end of stream it returns the count so far.
        long skipped = 0;
        while (skipped < byteCount) {
            long bytesSkipped = in.skip(byteCount - skipped);
            if (bytesSkipped == 0L) {
                int b = read();
                if (b < 0) {
                    break;
                }
                bytesSkipped = 1;
            }
            skipped += bytesSkipped;
        }
        return skipped;
    }

}
