package com.huawei.android.hwshare.ui;

/**
 * Receives the colour resource a device's small icon was drawn with.
 */
interface ShareStatusCallback {
    void onStatus(int colorResId);
}
