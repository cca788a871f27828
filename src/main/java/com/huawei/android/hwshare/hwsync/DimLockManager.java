/*
 * Wraps one screen-dim wake lock that keeps the display on but dimmed while held, and restarts the
 * screen timeout when it is released. If the power service is missing, the lock stays null and
 * both acquire and release do nothing.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.os.PowerManager;

import com.huawei.android.hwshare.utils.HwShareLog;

class DimLockManager {

    private PowerManager.WakeLock wakeLock;

    DimLockManager(Context context) {
        Object object = context.getSystemService(Context.POWER_SERVICE);
        if ((object == null) || (!(object instanceof PowerManager))) {
            return;
        }
        PowerManager powerManager = (PowerManager) object;
        wakeLock = powerManager.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Hwsync_dim");
        // Not reference counted, so a single release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);
    }

    /**
     * The isHeld check skips re-acquiring; the lock has no timeout and stays held until release.
     */
    synchronized void acquire() {
        if ((wakeLock != null) && (!wakeLock.isHeld())) {
            HwShareLog.logInfo("DimLockManager", "acquire wakelock Hwsync_dim");
            wakeLock.acquire();
        }
    }

    synchronized void release() {
        HwShareLog.logDetail("DimLockManager", "trying release wakelock!");
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            HwShareLog.logInfo("DimLockManager", "release wakelock Hwsync_dim");
            wakeLock.release();
        }
    }
}
