/*
 * Maps each log method to a KitLog level, with logDebug going to warn and logVerbose going to
 * debug. It also builds a version label for the calling app.
 */
package kit.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.log.KitLog;

/**
 * Static logging front for the kit, passing through to KitLog.
 */
public class KitLogger {
    /**
     * Builds "HMS-<versionName>(<versionCode>)" for the context's own package, e.g. "HMS-1.2(12)".
     * A null context, a null package manager or a missing package all give the unknown-version
     * label.
     */
    public static String getVersionString(Context context) {
        if (context == null) {
            return "HMS-[unknown-version]";
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo pkgInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                return "HMS-" + pkgInfo.versionName + "(" + pkgInfo.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                return "HMS-[unknown-version]";
            }
        }
        return "HMS-[unknown-version]";
    }

    public static void logInfo(String tag, String msg) {
        KitLog.info(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        // Debug messages are written at warn level.
        KitLog.warn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        KitLog.error(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        // Verbose messages are written at debug level.
        KitLog.debug(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable e) {
        KitLog.error(tag, msg, e);
    }
}
