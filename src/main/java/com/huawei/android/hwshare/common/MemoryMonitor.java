/*
 * Keeps the process alive while any sharing work is marked active, and kills it once it has stayed
 * idle. Callers flip volatile flags through the set and clear methods, and each clear also stamps
 * lastIdleTime. A private handler thread wakes every two minutes and runs isIdleForKill. It then
 * either reschedules the check or posts an exit message that kills the process, after a
 * five-second delay on low-memory devices. Whether the device counts as low memory is computed
 * once, at class load, from total RAM and the region property.
 */
package com.huawei.android.hwshare.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.internal.util.MemInfoReaderEx;

import java.util.List;
import java.util.Objects;

public class MemoryMonitor implements WeakHandler.MessageCallback {
    private static final String TAG = "MemoryMonitor";

    /**
     * Two minutes, used both as the polling period and as the minimum quiet time after the last
     * clear before a kill is allowed.
     */
    private static final int MEM_MONITOR_CHECK_DELAY = 120 * 1000;

    private static final int ONE_MEGABYTE_IN_KILOBYTE = 1024;

    /**
     * 1024 * 1024 = 1,048,576 kilobytes in a gigabyte; getRamSize returns its rounded result in
     * kilobytes.
     */
    private static final int ONE_GIGABYTE_IN_KILOBYTE = ONE_MEGABYTE_IN_KILOBYTE * ONE_MEGABYTE_IN_KILOBYTE;

    /**
     * 1024 * 1,048,576 = 1,073,741,824 bytes, the divisor that turns the raw total size into whole
     * gigabytes.
     */
    private static final long ONE_GIGABYTE_IN_BYTE = 1024L * ONE_GIGABYTE_IN_KILOBYTE;

    private static final long PSS_THRESHOLD = 15 * 1024;

    private static final int MSG_CHECK_MEMORY = 1;

    private static final int MSG_PROCESS_EXIT = 2;

    /**
     * Grace period between writing the settings state and killing the process on low-memory
     * devices.
     */
    private static final long PROCESS_EXIT_DELAY = 5000L;

    /**
     * 3 * 1024 * 1024 = 3,145,728, compared against the kilobyte value from getRamSize.
     */
    private static final int MEMORY_SIZE_3G = 3 * 1024 * 1024;

    /**
     * Computed once when the class initialises from system properties and memory info, so it never
     * changes for the life of the process.
     */
    private static final boolean IS_LOW_MEMORY = computeLowMemory();

    private WeakHandler handler;

    /**
     * Flags are volatile because callers set them from their own threads while the handler thread
     * reads them.
     */
    private volatile boolean hwShareBusy = false;

    private volatile boolean hwSyncBusy = false;

    private volatile boolean faActive = false;

    private volatile boolean directArrival = false;

    private volatile boolean replicating = false;

    private volatile boolean selectingApk = false;

    private volatile boolean saveActive = false;

    private volatile boolean savingActive = false;

    private volatile boolean widgetServiceAlive = false;

    /**
     * Stays 0 until some clear method runs, so the quiet-time gate passes on the first check if
     * nothing was ever cleared.
     */
    private volatile long lastIdleTime = 0;

    /**
     * The monitor, its handler thread and the first scheduled check are created only on the first
     * getInstance call, and class initialisation makes that happen once.
     */
    private static final class MemoryMonitorHolder {
        private static final MemoryMonitor INSTANCE = new MemoryMonitor();
    }

    public static MemoryMonitor getInstance() {
        return MemoryMonitorHolder.INSTANCE;
    }

    private MemoryMonitor() {
        // start handler thread
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new WeakHandler(this, handlerThread.getLooper());

        // The first idle check runs two minutes after construction; each later check is scheduled
        // by onMessageReceived itself.
        handler.sendEmptyMessageDelayed(MSG_CHECK_MEMORY, MEM_MONITOR_CHECK_DELAY);
    }

    public void setInstantSending(boolean isInstantSending) {
        // Published as the string "true" or "false"; neither property is read by the idle check.
        SystemPropertiesEx.set("instantshare.sending", String.valueOf(isInstantSending));
    }

    public void setInstantReceiving(boolean isInstantReceiving) {
        SystemPropertiesEx.set("instantshare.receiving", String.valueOf(isInstantReceiving));
    }

    public void setFaActive() {
        faActive = true;
    }

    public void setDirectArrival() {
        directArrival = true;
    }

    public void setReplicating() {
        replicating = true;
    }

    public void setSaveActive() {
        saveActive = true;
    }

    public void setSavingActive() {
        savingActive = true;
    }

    public void setSelectingApk() {
        selectingApk = true;
    }

    public void clearDirectArrival() {
        directArrival = false;
        // Every clear stamps the time, so no kill happens within two minutes of any activity
        // ending, even if other flags were already clear.
        lastIdleTime = System.currentTimeMillis();
    }

    public void clearFaActive() {
        faActive = false;
        lastIdleTime = System.currentTimeMillis();
    }

    public void clearReplicating() {
        replicating = false;
        lastIdleTime = System.currentTimeMillis();
    }

    public void clearSaveActive() {
        saveActive = false;
        lastIdleTime = System.currentTimeMillis();
    }

    public void clearSavingActive() {
        savingActive = false;
        lastIdleTime = System.currentTimeMillis();
    }

    public boolean isSaving() {
        return savingActive;
    }

    public void clearSelectingApk() {
        selectingApk = false;
        lastIdleTime = System.currentTimeMillis();
    }

    public void setHwShareBusy() {
        hwShareBusy = true;
    }

    public void clearHwShareBusy() {
        hwShareBusy = false;
        lastIdleTime = System.currentTimeMillis();
    }

    public void setHwSyncBusy() {
        hwSyncBusy = true;
    }

    public void clearHwSyncBusy() {
        hwSyncBusy = false;
        lastIdleTime = System.currentTimeMillis();
    }

    public void enableWidgetService() {
        widgetServiceAlive = true;
    }

    public void disableWidgetService() {
        widgetServiceAlive = false;
        lastIdleTime = System.currentTimeMillis();
    }

    /**
     * Runs on the monitor's handler thread. A busy result reschedules the check, so polling
     * continues until a kill is chosen; after that no further check is posted.
     */
    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_MEMORY:
                if (isIdleForKill()) {
                    HwShareLog.logWarn(TAG, "Huawei Share is idle now, kill process to release memory");
                    if (IS_LOW_MEMORY) {
                        // On low-memory devices the settings state is written as -1 first, and the
                        // exit is delayed to give that write time before the process dies.
                        ShareUtils.putHwShareSettingsState(HwShareApplication.getAppContext(), -1);
                        handler.sendEmptyMessageDelayed(MSG_PROCESS_EXIT, PROCESS_EXIT_DELAY);
                    } else {
                        handler.sendEmptyMessage(MSG_PROCESS_EXIT);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(MSG_CHECK_MEMORY, MEM_MONITOR_CHECK_DELAY);
                }
                break;
            case MSG_PROCESS_EXIT:
                // The looper is quit before killProcess is called on the process's own pid.
                handler.quitLooper();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                HwShareLog.logError(TAG, "invalid message: " + msg.what);
                break;
        }
    }

    /**
     * Checks stop at the first reason to stay alive: busy flags, transfer flags, the two-minute
     * quiet time, then foreground state. Only when all pass is Wi-Fi mode reset, even if the final
     * answer is false. The process is then killed when the widget service is down, the device is
     * low on memory, or PSS reaches the threshold.
     */
    private boolean isIdleForKill() {
        if (hwShareBusy) {
            HwShareLog.logDetail(TAG, "HwShare is busy now");
            return false;
        }

        if (hwSyncBusy) {
            HwShareLog.logDetail(TAG, "HwSync is busy now");
            return false;
        }

        if (hasActiveTransfer()) {
            HwShareLog.logDetail(TAG, "HwShare has notification.");
            return false;
        }

        // Example: a clear at t=100 s and a check at t=150 s gives 50 s < 120 s, so the kill waits
        // for a later check.
        if (System.currentTimeMillis() - lastIdleTime < MEM_MONITOR_CHECK_DELAY) {
            HwShareLog.logDetail(TAG, "HwShare is idle shortly before, need to check again.");
            return false;
        }

        if (isAppForeground()) {
            HwShareLog.logDetail(TAG, "HwShare is foreground now");
            return false;
        }

        resetWifiMode();

        // always kill process if widget service disabled
        if (!widgetServiceAlive) {
            HwShareLog.logInfo(TAG, "Widget service is destroyed.");
            return true;
        }
        return IS_LOW_MEMORY || isOverMemoryThreshold();
    }

    private static long getRamSize() {
        // A configured value, when present, is returned unchanged without rounding.
        int configRamSize = SystemPropertiesEx.getInt("ro.config.hw_ramSize", -1);
        if (configRamSize != -1) {
            HwShareLog.logDetail(TAG, "configRamSize:", configRamSize);
            return configRamSize;
        }

        MemInfoReaderEx memInfoReaderEx = new MemInfoReaderEx();
        memInfoReaderEx.readMemInfo();
        long ramLong = memInfoReaderEx.getTotalSize();
        HwShareLog.logDetail(TAG, "ramLong :", ramLong);
        // Example: 3,006,477,107 bytes gives roudNumber 2 with a remainder, so the result is
        // 1,048,576 * 3 = 3,145,728 KB, exactly MEMORY_SIZE_3G. An exact 4,294,967,296 bytes
        // divides evenly and becomes 4,194,304 KB by plain division. A non-positive total is
        // returned as is.
        if (ramLong > 0) {
            long roudNumber = ramLong / ONE_GIGABYTE_IN_BYTE;
            if (ramLong % ONE_GIGABYTE_IN_BYTE != 0) {
                // round to upper integer
                ramLong = ONE_GIGABYTE_IN_KILOBYTE * (roudNumber + 1);
            } else {
                // bytes to kilobytes
                ramLong = ramLong / ONE_MEGABYTE_IN_KILOBYTE;
            }
        }
        return ramLong;
    }

    /**
     * Foreground means the top task from getTasks(1) belongs to this app's package or to the
     * internal app package. A null context or an empty task list counts as not foreground, which
     * lets the kill path continue.
     */
    private boolean isAppForeground() {
        Context context = HwShareApplication.getAppContext();
        if (context == null) {
            HwShareLog.logError(TAG, "The application context is null");
            return false;
        }

        List<ActivityManager.RunningTaskInfo> taskList = ActivityManagerEx.getTasks(1);
        if ((taskList == null) || taskList.isEmpty()) {
            HwShareLog.logWarn(TAG, "There is no running task");
            return false;
        }

        ComponentName topActivity = taskList.get(0).topActivity;
        return Objects.equals(topActivity.getPackageName(), context.getPackageName())
                || "com.huawei.android.internal.app".equals(topActivity.getPackageName());
    }

    /**
     * Queries PSS for this process only. A null or wrongly sized result, or a RemoteException,
     * counts as under the threshold, so the process is not killed on memory grounds.
     */
    private boolean isOverMemoryThreshold() {
        try {
            int[] queryPid = new int[]{ android.os.Process.myPid() };
            long[] mem = ActivityManagerEx.getProcessPss(queryPid);
            if ((mem == null) || (mem.length != queryPid.length)) {
                return false;
            }

            if (mem[0] >= PSS_THRESHOLD) {
                HwShareLog.logWarn(TAG, "current memory " + mem[0] + " is exceed threshold!");
                return true;
            }
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "RemoteException occur while check memory use.");
        }
        return false;
    }

    /**
     * True when any of the six transfer flags is set; the order only decides which reason is
     * logged.
     */
    private boolean hasActiveTransfer() {
        if (faActive) {
            HwShareLog.logDetail(TAG, "HwShare has fa now");
            return true;
        }

        if (directArrival) {
            HwShareLog.logDetail(TAG, "HwShare is direct arrival now");
            return true;
        }

        if (replicating) {
            HwShareLog.logDetail(TAG, "HwShare is replication now");
            return true;
        }

        if (selectingApk) {
            HwShareLog.logDetail(TAG, "HwShare is select apk now");
            return true;
        }

        if (saveActive) {
            HwShareLog.logDetail(TAG, "HwShare is save now");
            return true;
        }

        if (savingActive) {
            HwShareLog.logDetail(TAG, "HwShare is saving now");
            return true;
        }
        return false;
    }

    /**
     * Low memory only when RAM is at most 3,145,728 KB and the region is not "cn". A missing
     * property defaults to "cn", so an unset region never counts as low memory. Example: 3,145,728
     * KB with region "de" gives true, while the same RAM with "CN" gives false because the compare
     * ignores case.
     */
    private static boolean computeLowMemory() {
        String chinaRegion = "cn";
        String prop = SystemPropertiesEx.get("ro.product.locale.region", chinaRegion);
        boolean isChinaRom = "cn".equalsIgnoreCase(prop);
        long memSizeGb = getRamSize();

        HwShareLog.logDetail(TAG, "isChinaRom", isChinaRom, "memSizeGb", memSizeGb);
        return memSizeGb <= MEMORY_SIZE_3G && !isChinaRom;
    }

    /**
     * Only a process running as the current user changes the mode, and only mode 2 is changed, to
     * 0; any other mode is left alone.
     */
    private void resetWifiMode() {
        Context context = HwShareApplication.getAppContext();
        if (context == null) {
            HwShareLog.logError(TAG, "context is null");
            return;
        }

        int callingUid = android.os.Process.myUid();
        if (UserHandleEx.getUserId(callingUid) != ActivityManagerEx.getCurrentUser()) {
            HwShareLog.logError(TAG, "resetWifiMode not currentUser");
            return;
        }

        int mode = WifiManagerEx.getWifiMode(context);
        if (mode == 2) {
            WifiManagerEx.setWifiMode(context, 0);
            HwShareLog.logDetail(TAG, "set wifi mode 0 ");
        }
    }
}
