/*
 * Routes each message to a callback held only through a WeakReference, so a pending message or a
 * long-lived handler does not keep the callback reachable. Once the callback is collected,
 * messages are silently dropped. quitLooper clears the queue and stops a background looper.
 */
package com.huawei.android.hwshare.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<MessageCallback> callback;

    /**
     * Binds to the calling thread's looper, as the no-argument Handler constructor does.
     */
    public WeakHandler(MessageCallback handlerCallback) {
        this.callback = new WeakReference<>(handlerCallback);
    }

    public WeakHandler(MessageCallback handlerCallback, Looper looper) {
        super(looper);
        this.callback = new WeakReference<>(handlerCallback);
    }

    public void quitLooper() {
        // A null token removes every pending message and posted runnable.
        removeCallbacksAndMessages(null);
        Looper looper = getLooper();
        if (looper != null) {
            // The main looper cannot be quit, so it is left running.
            if (looper == Looper.getMainLooper()) {
                return;
            }
            // quitSafely stops the loop after due messages are handled. The queue was just
            // cleared, so none remain.
            looper.quitSafely();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Null once the callback has been garbage collected.
        MessageCallback handlerCallback = this.callback.get();
        if (handlerCallback != null) {
            handlerCallback.onMessageReceived(msg);
        }
        super.handleMessage(msg);
    }

    public interface MessageCallback {
        void onMessageReceived(Message msg);
    }
}
