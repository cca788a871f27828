package com.huawei.android.hwshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.utils.HwShareLog;

/**
 * Tracks screen-off and unlock events in ShareReceiver.mEnabled, and tells ShareReceiver when a
 * pending confirmation should react to the keyguard.
 */
class KeyguardReceiver extends BroadcastReceiver {
    final ShareReceiver shareReceiver;

    KeyguardReceiver(ShareReceiver shareReceiver) {
        this.shareReceiver = shareReceiver;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            HwShareLog.logWarn("ReceiverListener", "KeyguardReceiver intent is null");
        } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            HwShareLog.logDetail("ReceiverListener", "Keyguard receive SCREENOFF", Boolean.valueOf(this.shareReceiver.mNeedConfirm), Boolean.valueOf(this.shareReceiver.mEnabled));
            // This check must run before mEnabled is cleared below. Otherwise the keyguard change
            // would never fire on screen-off.
            if (this.shareReceiver.mNeedConfirm && this.shareReceiver.mEnabled) {
                ShareReceiver.updatePreviewCards(this.shareReceiver, true);
            }
            this.shareReceiver.mEnabled = false;
        } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            HwShareLog.logDetail("ReceiverListener", "Keyguard receive USERPRESENT", Boolean.valueOf(this.shareReceiver.mNeedConfirm), Boolean.valueOf(this.shareReceiver.mEnabled));
            // The flag is set before the handler runs, so updatePreviewCards(false) already sees
            // the device as unlocked.
            this.shareReceiver.mEnabled = true;
            if (this.shareReceiver.mNeedConfirm) {
                ShareReceiver.updatePreviewCards(this.shareReceiver, false);
            }
        } else {
            HwShareLog.logDetail("ReceiverListener", "invalid action");
        }
    }
}
