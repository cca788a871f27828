/*
 * Routes boot-completed, Bluetooth adapter state and Wi-Fi mode broadcasts to WidgetService.
 * Adapter changes may clear the share adapter's GATT-ready flag and go to handleBluetoothState or
 * handleBleState, depending on the state values. Wi-Fi mode changes set WidgetService.wifiOn and
 * can release the shared wifiReadyLatch.
 */
package com.huawei.android.hwshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.utils.HwShareLog;

class StateReceiver extends BroadcastReceiver {
    final WidgetService service;

    StateReceiver(WidgetService service) {
        this.service = service;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            boolean isFinished = true;
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                HwShareLog.logDetail("WidgetService", "ACTION_BOOT_COMPLETED");
                this.service.handleBootCompleted();
            } else if ("android.bluetooth.adapter.action.BLE_STATE_CHANGED".equals(intent.getAction())) {
                // A missing extra falls back to Integer.MIN_VALUE, which matches none of the
                // states tested below, so that broadcast is not forwarded.
                int state = IntentUtils.getIntExtraSafe(intent, "android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                int preState = IntentUtils.getIntExtraSafe(intent, "android.bluetooth.adapter.extra.PREVIOUS_STATE", Integer.MIN_VALUE);
                // Only the move from previous state 16 to state 10 clears the flag, and only when
                // the share adapter exists.
                if (!(preState != 16 || state != 10 || this.service.shareAdapter == null)) {
                    HwShareLog.logDetail("WidgetService", "ble gatt is clear");
                    this.service.shareAdapter.setGattReady(false);
                }
                // Because of the else-if, the 16-to-10 move goes only to handleBluetoothState and
                // never also to handleBleState.
                if ((preState == 16 && state == 10) || state == 12) {
                    HwShareLog.logDetail("WidgetService", "bt state", Integer.valueOf(state), "pre", Integer.valueOf(preState));
                    this.service.handleBluetoothState(state);
                } else if (state == 15 || state == 16) {
                    HwShareLog.logDetail("WidgetService", "ble state", Integer.valueOf(state), "pre", Integer.valueOf(preState));
                    this.service.handleBleState(state);
                }
            } else if ("huawei.wifi.WIFI_MODE_STATE".equals(intent.getAction())) {
                int state2 = intent.getIntExtra("wifi_mode_state", 0);
                HwShareLog.logDetail("WidgetService", "wifi state changed, current state:" + state2);
                WidgetService widgetService = this.service;
                // isFinished starts true, so wifiOn is false only for mode 0. A missing extra
                // reads as 0, so it also gives false.
                if (state2 == 0) {
                    isFinished = false;
                }
                widgetService.wifiOn = isFinished;
                // Any nonzero mode counts down the latch when one is set; mode 0 leaves waiters
                // blocked.
                if (!(state2 == 0 || WidgetService.wifiReadyLatch == null)) {
                    WidgetService.wifiReadyLatch.countDown();
                }
            } else {
                HwShareLog.logDetail("WidgetService", "Invalid action, Nothing to do!");
            }
        }
    }
}
