package com.huawei.android.hwshare.utils;

/**
 * Short-named log calls of the sync controller, written through HwShareLog.
 */
public class HwLog {
    public static void d(String tag, Object... args) {
        HwShareLog.logDebug(tag, args);
    }

    public static void w(String tag, Object... args) {
        HwShareLog.logWarn(tag, args);
    }

    public static void e(String tag, Object... args) {
        HwShareLog.logError(tag, args);
    }
}
