/*
 * Callback pair: one reports an integer state change, the other a dismissal.
 */
package com.huawei.android.hwshare.ui;

interface DeviceCallback {
    void onStatusChange(int state);

    void onDismiss();
}
