/*
 * On a system shutdown broadcast, cancels the ShareReceiver's current receive through its
 * authenticator; null intents and other actions are ignored.
 */
package com.huawei.android.hwshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.utils.HwShareLog;

class ShutdownReceiver extends BroadcastReceiver {
    final ShareReceiver shareReceiver;

    ShutdownReceiver(ShareReceiver shareReceiver) {
        this.shareReceiver = shareReceiver;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
                HwShareLog.logDetail("ReceiverListener", "ACTION_SHUTDOWN");
                // Skipped when mRecv is null, so cancelReceive only gets a non-null receiver.
                if (this.shareReceiver.mRecv != null) {
                    this.shareReceiver.authenticator.cancelReceive(this.shareReceiver.mRecv);
                }
            }
        }
    }
}
