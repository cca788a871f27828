/*
 * Thread factory that names each thread "WidgetService.sendThread #n", taking n from an atomic
 * counter shared by all threads it creates.
 */
package com.huawei.android.hwshare.service;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class SendThreadFactory implements ThreadFactory {
    private final AtomicInteger mCount;

    SendThreadFactory() {
        // Numbering starts at 1.
        this.mCount = new AtomicInteger(1);
    }

    public Thread newThread(Runnable r) {
        return new Thread(r, "WidgetService.sendThread #" + this.mCount.getAndIncrement());
    }
}
