/*
 * Reads two read-only system properties once, when the class is first initialized, and exposes
 * them as public boolean constants. Each reader looks up android.os.SystemProperties by reflection
 * and logs a warning on a reflection failure. In that case the constant stays false, so callers
 * see false both when the property is unset and when it cannot be read.
 */
package com.huawei.android.hwshare.common;

import com.huawei.android.hwshare.utils.HwShareLog;

import java.lang.reflect.InvocationTargetException;

/**
 * Instantshare ro property constants
 */
public class HwShareConstants {

    private static final String TAG = "HwShareConstants";

    private static final String PROP_HWSYNC_ENABLED = "ro.config.hwsync_enabled";

    private static final String PROP_CHIPTYPE_CONNECTIVITY = "ro.connectivity.sub_chiptype";

    private static final String CHIPTYPE_BCM = "bcm";

    /**
     * Set during static initialization, before HWSYNC_ENABLED, and never re-read, so a property
     * change after the class loads is not seen.
     */
    public static final boolean IS_BCM_CHIP = isBcmConnectivityChip();

    public static final boolean HWSYNC_ENABLED = readHwSyncEnabled();

    /*
     *  get boolean value of ro.config.hwsync_enabled
     */
    private static boolean readHwSyncEnabled() {
        // Starts at false so that every caught failure path returns false.
        boolean enabled = false;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // getBoolean is static, so the receiver passed to invoke is ignored. The false passed
            // in is the default returned when the property is unset.
            Object obj = cls.getMethod("getBoolean", String.class, boolean.class).invoke(cls,
                    PROP_HWSYNC_ENABLED, Boolean.valueOf(false));
            // A non-Boolean result also maps to false.
            enabled = Boolean.valueOf(obj instanceof Boolean ? ((Boolean) obj).booleanValue()
                    : false).booleanValue();
        } catch (NoSuchMethodException e) {
            HwShareLog.logWarn("HwShareConstants",
                    "Exception occurred while getHwSyncEnabled");
        } catch (IllegalAccessException e2) {
            HwShareLog.logWarn("HwShareConstants",
                    "Exception occurred while getHwSyncEnabled");
        } catch (InvocationTargetException e3) {
            HwShareLog.logWarn("HwShareConstants",
                    "Exception occurred while getHwSyncEnabled");
        } catch (ClassNotFoundException e4) {
            HwShareLog.logWarn("HwShareConstants",
                    "Exception occurred while getHwSyncEnabled");
        }
        return enabled;
    }

    private static boolean isBcmConnectivityChip() {
        // Stays false for an unset property (empty default), a non-String result or a caught
        // reflection failure.
        boolean isBcmConnectivityChip = false;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // The empty-string default means an absent property yields "" rather than null.
            Object obj = cls.getMethod("get",
                    String.class, String.class).invoke(cls, PROP_CHIPTYPE_CONNECTIVITY, "");
            if (obj instanceof String) {
                String chipType = (String) obj;
                HwShareLog.logInfo(TAG, "chipType " + chipType);
                // A plain case-sensitive substring test, so any value containing "bcm" matches but
                // "BCM" does not.
                isBcmConnectivityChip = chipType.contains(CHIPTYPE_BCM);
            }
        } catch (ClassNotFoundException e) {
            HwShareLog.logWarn(TAG,
                    "Exception occurred while check isBcmConnectivityChip");
        } catch (NoSuchMethodException e2) {
            HwShareLog.logWarn(TAG,
                    "Exception occurred while check isBcmConnectivityChip");
        } catch (IllegalAccessException e3) {
            HwShareLog.logWarn(TAG,
                    "Exception occurred while check isBcmConnectivityChip");
        } catch (InvocationTargetException e4) {
            HwShareLog.logWarn(TAG,
                    "Exception occurred while check isBcmConnectivityChip");
        }
        return isBcmConnectivityChip;
    }
}
