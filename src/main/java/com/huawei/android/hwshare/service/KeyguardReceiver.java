package com.huawei.android.hwshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.utils.HwShareLog;

/**
 * Tracks screen-off and unlock events in ShareReceiver.isEnabled, and tells ShareReceiver when a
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
            HwShareLog.logDetail("ReceiverListener", "Keyguard receive SCREENOFF", Boolean.valueOf(this.shareReceiver.confirmPending), Boolean.valueOf(this.shareReceiver.isEnabled));
            // This check must run before isEnabled is cleared below. Otherwise the keyguard change
            // would never fire on screen-off.
            if (this.shareReceiver.confirmPending && this.shareReceiver.isEnabled) {
                this.shareReceiver.handleKeyguardChange(true);
            }
            this.shareReceiver.isEnabled = false;
        } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            HwShareLog.logDetail("ReceiverListener", "Keyguard receive USERPRESENT", Boolean.valueOf(this.shareReceiver.confirmPending), Boolean.valueOf(this.shareReceiver.isEnabled));
            // The flag is set before the handler runs, so handleKeyguardChange(false) already sees
            // the device as unlocked.
            this.shareReceiver.isEnabled = true;
            if (this.shareReceiver.confirmPending) {
                this.shareReceiver.handleKeyguardChange(false);
            }
        } else {
            HwShareLog.logDetail("ReceiverListener", new Object[]{"invalid action"});
        }
    }
}
