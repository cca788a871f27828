/*
 * Single-method callback that reports, through a boolean, whether a switch was executed.
 */
package com.huawei.android.hwshare.common;

public interface SwitchCallback {

    void onSwitched(boolean isExecuted);

}
