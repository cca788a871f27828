/*
 * Names each thread it creates "HeadImageLoader#" plus a counter that starts at 1 and rises
 * atomically with every thread.
 */
package hwid.info;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class HeadImageThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "HeadImageLoader#" + this.threadCount.getAndIncrement());
    }
}
