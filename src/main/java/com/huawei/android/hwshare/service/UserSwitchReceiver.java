/*
 * Forwards the user-switched broadcast to WidgetService.handleUserSwitched on the service given at
 * construction. Null intents and any other action are ignored without logging.
 */
package com.huawei.android.hwshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.utils.HwShareLog;

class UserSwitchReceiver extends BroadcastReceiver {
    final WidgetService service;

    UserSwitchReceiver(WidgetService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("android.intent.action.USER_SWITCHED".equals(intent.getAction())) {
                HwShareLog.logDetail("WidgetService", "ACTION_USER_SWITCHED");
                this.service.handleUserSwitched();
            }
        }
    }
}
