package com.huawei.android.hwshare.ui;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.hwshare.common.SendBean;

import java.lang.ref.WeakReference;

/**
 * Hands the serialised direct-arrival link (message 0, a SendBytesBean) from the send thread to
 * the view.
 */
class DaHandler extends Handler {
    private final WeakReference<InstantshareView> viewRef;

    DaHandler(InstantshareView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        InstantshareView view = viewRef.get();
        if (view != null && msg.what == 0 && msg.obj instanceof SendBean) {
            view.doSetShareDirectArrivalBean((SendBean) msg.obj);
        }
    }
}
