/*
 * Counts each call to read and passes it to the wrapped stream until the count passes the limit,
 * then throws an unchecked SecurityException rather than an IOException.
 */
package hwid.info;

import com.huawei.android.hwshare.utils.HwShareLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Wraps a stream and fails once more than the given number of bytes is read.
 */
public class SecurityInputStream extends InputStream {
    private AtomicLong readCount;
    private long limit;
    private InputStream inputStream;

    SecurityInputStream(InputStream inputStream, long limit) {
        this.readCount = new AtomicLong(0);
        this.inputStream = inputStream;
        this.limit = limit;
    }

    @Override
    public int read() throws IOException {
        // The count rises before each read, even at end of stream. With a limit of 4194304, read
        // number 4194304 passes and read 4194305 throws.
        if (this.readCount.incrementAndGet() <= this.limit) {
            return this.inputStream.read();
        }
        HwShareLog.logError("SecurityInputStream", "InputStream is bigger than " + this.limit);
        throw new SecurityException("InputStream is bigger than " + this.limit);
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped stream.
        this.inputStream.close();
    }
}
