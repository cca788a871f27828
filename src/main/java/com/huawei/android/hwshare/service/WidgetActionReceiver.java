/*
 * Handles three local instant-share actions for WidgetService. A discoverability change rechecks
 * the subscription and then calls notifyEnableStatusChanged. The new-Wi-Fi and inactive-shutdown
 * actions both turn discoverability back on at the share adapter. Unknown actions are only logged.
 */
package com.huawei.android.hwshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.common.HwShareConstants;
import com.huawei.android.hwshare.utils.HwShareLog;

class WidgetActionReceiver extends BroadcastReceiver {
    final WidgetService service;

    WidgetActionReceiver(WidgetService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("com.huawei.instantshare.action.LOCAL_ACTION_CHANGE_DISCOVERABLE".equals(intent.getAction())) {
                HwShareLog.logDetail("WidgetService", "CHANGE_DISCOVERABLE");
                // checkSubscribe runs first, so the status notification comes after the
                // subscription check.
                this.service.checkSubscribe();
                this.service.notifyEnableStatusChanged();
            } else if ("com.huawei.instantshare.action.LOCAL_ACTION_CONNECT_NEW_WIFI".equals(intent.getAction())) {
                HwShareLog.logDetail("WidgetService", "CONNECT_NEW_WIFI");
                // Both conditions must hold: a BCM chip and the user's discoverable setting. The
                // call passes true and 0, the same call as in the inactive-shutdown branch.
                if (HwShareConstants.IS_BCM_CHIP && SwitcherService.isDiscoverableByUser(this.service.getApplicationContext())) {
                    this.service.shareAdapter.setDiscoverable(true, 0);
                }
            } else if ("com.huawei.instantshare.action.LOCAL_ACTION_INACTIVE_SHUTDOWN".equals(intent.getAction())) {
                HwShareLog.logDetail("WidgetService", "INACTIVE_SHUTDOWN");
                if (HwShareConstants.IS_BCM_CHIP && SwitcherService.isDiscoverableByUser(this.service.getApplicationContext())) {
                    this.service.shareAdapter.setDiscoverable(true, 0);
                }
            } else {
                HwShareLog.logDetail("WidgetService", "Invalid action");
            }
        }
    }
}
