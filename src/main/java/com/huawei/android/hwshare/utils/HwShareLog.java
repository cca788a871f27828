/*
 * Writes every message under one fixed tag, prefixed by the caller's label and a colon, with
 * varargs joined by spaces. Detail logging is decided once in a static block from two flags read
 * reflectively from android.util.Log plus a loggability check. Debug logging depends on a system
 * property. All flags are fixed after class loading, and the join buffer is a per-thread
 * StringBuilder reused across calls.
 */
package com.huawei.android.hwshare.utils;

import android.util.Log;

import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.Field;

/**
 * Log helper of HwShare.
 *
 * Detail logs are enabled by the HWINFO flag or by the module log flag; they are written in info level
 * for beta users and in debug level otherwise. Debug logs are written only for beta users.
 */
public class HwShareLog {
    private static final String TAG = "HwShare";

    private static final String NULL_STR = "NULL";

    private static final String DIVIDER = ":";

    /**
     * Read once at class load; IS_BETA_USER is true only for the two values compared below.
     */
    private static final String USER_TYPE = SystemPropertiesEx.get("ro.logsystem.usertype");

    private static final boolean IS_BETA_USER = "3".equals(USER_TYPE) || "5".equals(USER_TYPE);

    private static final boolean DEBUG_LOG_ENABLED = IS_BETA_USER;

    /**
     * Gives each thread its own builder, so concurrent callers never share buffer contents.
     */
    private static final ThreadLocal<StringBuilder> BUILDER_CACHE =
            ThreadLocal.withInitial(() -> new StringBuilder(256));

    private static boolean moduleDebugEnabled;

    private static boolean hwInfoEnabled;

    /**
     * Stays false when reading either Log flag fails, which keeps logDetail silent.
     */
    private static boolean detailLogEnabled;

    static {
        initLogFields();
    }

    /**
     * logDetail("DataReport", "cost:", 12) writes DataReport: cost: 12, at info level for beta
     * users and debug level otherwise.
     */
    public static void logDetail(String logInfo, Object... args) {
        if (detailLogEnabled) {
            String joinArgs = joinArgs(args);
            if (IS_BETA_USER) {
                Log.i(TAG, logInfo + DIVIDER + joinArgs);
            } else {
                Log.d(TAG, logInfo + DIVIDER + joinArgs);
            }
        }
    }

    public static void logDebug(String logInfo, Object... args) {
        if (DEBUG_LOG_ENABLED) {
            String joinArgs = joinArgs(args);
            Log.d(TAG, logInfo + DIVIDER + joinArgs);
        }
    }

    public static void logInfo(String tag, String logInfo) {
        Log.i(TAG, tag + DIVIDER + logInfo);
    }

    public static void logWarn(String tag, String logInfo) {
        Log.w(TAG, tag + DIVIDER + logInfo);
    }

    public static void logError(String tag, String logInfo) {
        Log.e(TAG, tag + DIVIDER + logInfo);
    }

    /**
     * Two String arguments select the non-varargs overload above, so these overloads handle other
     * argument lists, such as a label plus several values.
     */
    public static void logInfo(String tag, Object... args) {
        Log.i(TAG, tag + DIVIDER + joinArgs(args));
    }

    public static void logWarn(String tag, Object... args) {
        Log.w(TAG, tag + DIVIDER + joinArgs(args));
    }

    public static void logError(String tag, Object... args) {
        Log.e(TAG, tag + DIVIDER + joinArgs(args));
    }

    public static void debug(String tag, Object... args) {
        logDebug(tag, args);
    }

    public static void info(String tag, Object... args) {
        logInfo(tag, args);
    }

    public static void warn(String tag, Object... args) {
        logWarn(tag, args);
    }

    public static void error(String tag, Object... args) {
        logError(tag, args);
    }

    /**
     * The early returns skip the lines after the catch, so any missing or unreadable field leaves
     * detailLogEnabled false.
     */
    private static void initLogFields() {
        try {
            Field moduleDebugField = Log.class.getField("HWModuleLog");
            hwInfoEnabled = Log.class.getField("HWINFO").getBoolean(null);
            moduleDebugEnabled = moduleDebugField.getBoolean(null);
        } catch (IllegalArgumentException e2) {
            logError(TAG, "error:getLogField--IllegalArgumentException" + e2.getMessage());
            return;
        } catch (IllegalAccessException e3) {
            logError(TAG, "error:getLogField--IllegalAccessException" + e3.getMessage());
            return;
        } catch (NoSuchFieldException e4) {
            logError(TAG, "error:getLogField--NoSuchFieldException" + e4.getMessage());
            return;
        }

        // Module logging counts only when the tag is also loggable at INFO.
        hwInfoEnabled = hwInfoEnabled || isModuleLogEnabled();
        detailLogEnabled = hwInfoEnabled;
        logDetail(TAG, "detailLog:", detailLogEnabled, "moduleDebug:", moduleDebugEnabled);
    }

    private static boolean isModuleLogEnabled() {
        return moduleDebugEnabled && Log.isLoggable(TAG, Log.INFO);
    }

    private static String joinArgs(Object... args) {
        // Null or empty varargs print as NULL, giving for example tag:NULL.
        if (args == null || args.length == 0) {
            return NULL_STR;
        }

        StringBuilder builder = getBuilder();
        for (Object arg : args) {
            // Each argument gets a leading space, so args a and 3 join to " a 3".
            builder.append(" ").append(arg);
        }
        return builder.toString();
    }

    private static StringBuilder getBuilder() {
        StringBuilder builder = BUILDER_CACHE.get();
        // Clears what the previous call on this thread left behind; toString copies the content,
        // so earlier results are unaffected by reuse.
        builder.setLength(0);
        return builder;
    }
}
