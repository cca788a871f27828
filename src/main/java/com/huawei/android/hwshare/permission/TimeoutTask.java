/*
 * Scheduled by HmsPermissionChecker on the main looper; when it runs, it reports a denial for the
 * checker's current uid through notifyResult, which also releases the AccessManager.
 */
package com.huawei.android.hwshare.permission;

import com.huawei.android.hwshare.utils.HwShareLog;

class TimeoutTask implements Runnable {

    private static final String TAG = "HmsPermission";

    final HmsPermissionChecker owner;

    TimeoutTask(HmsPermissionChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HwShareLog.logInfo(TAG, "time out.");
        // Reads uid when the task runs rather than when it is built, so it reports the uid that
        // requestPermission stored.
        owner.notifyResult(owner.uid, false);
    }

}
