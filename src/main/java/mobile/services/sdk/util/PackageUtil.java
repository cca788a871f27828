/*
 * Static helpers the kit SDK uses to read a system property through reflection, to read the app's
 * id from its own manifest meta-data, to get the service package's version code, and to unbind a
 * service connection. Lookup failures are caught and turned into a default value, or a logged
 * error, rather than thrown to the caller.
 */
package mobile.services.sdk.util;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kit.client.HmsUtil;
import kit.log.KitLogger;

/**
 * Package and system helpers of the kit SDK.
 */
public final class PackageUtil {
    private PackageUtil() {
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            // The property class is reached through reflection. If the class or method cannot be
            // found or invoked, the catch logs the error and defaultValue is returned.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Object result = clz.getMethod("get", String.class, String.class).invoke(clz, key, defaultValue);
            // A result that is null or not a String also falls back to defaultValue.
            if (result instanceof String) {
                return (String) result;
            }
        } catch (SecurityException | ReflectiveOperationException ex) {
            KitLogger.logError("PackageUtil", "error in getProp " + ex.getLocalizedMessage());
        }
        return defaultValue;
    }

    /**
     * The app id from the app's own meta-data com.huawei.hms.client.appid, without its "appid="
     * prefix; "" when absent.
     */
    public static String getAppId(Context context) {
        String appId = "";
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get("com.huawei.hms.client.appid");
            if (value != null) {
                appId = value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            KitLogger.logError("PackageUtil", "get app id failed");
        }
        // Strips the prefix only when it is present: meta-data "appid=12345" yields "12345", while
        // "12345" is returned unchanged.
        return appId.startsWith("appid=") ? appId.substring("appid=".length()) : appId;
    }

    /**
     * Version code of the installed service package, 0 when it is missing.
     */
    public static int getHmsVersionCode(Context context) {
        return new HmsPackageManager(context).getVersionCode(HmsUtil.getHmsPackageName());
    }

    public static void unbindService(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered; here the exception is logged and ignored.
            KitLogger.logError("PackageUtil", "unbind service failed");
        }
    }
}
