/*
 * Static logging helpers over android.util.Log: error and warn always write, while debug and info
 * write only when the switches set by init are on. The message text is the concatenation of the
 * varargs, and for debug and info it is built only after the switch check.
 */
package app.log;

import android.util.Log;

public class KitLog {
    private static final String LOG_TAG = "HwLog";
    /**
     * Both switches start off, so debug and info output is dropped until init turns them on.
     */
    private static boolean mDebugSwitchOn = false;
    private static boolean mInfoSwitchOn = false;

    private static StringBuffer createBuffer() {
        StringBuffer buffer = new StringBuffer();
        buffer.setLength(0);
        return buffer;
    }

    /**
     * Appends each argument's string form in order, with no separator, so join("a", 1) gives a1; a
     * null or empty argument array yields the text NULL.
     */
    private static String join(Object... names) {
        if (names == null || names.length == 0) {
            return "NULL";
        }
        StringBuffer buffer = createBuffer();
        for (Object append : names) {
            buffer.append(append);
        }
        return buffer.toString();
    }

    public static void init() {
        // Reads the platform log switches via reflection; on failure both switches stay off
        try {
            boolean hwLogEnabled = Log.class.getDeclaredField("HWLog").getBoolean(Log.class);
            boolean hwInfoEnabled = Log.class.getDeclaredField("HWINFO").getBoolean(Log.class);
            boolean hwModuleLogEnabled = Log.class.getDeclaredField("HWModuleLog").getBoolean(Log.class);
            // A switch is on when its platform flag is set, or when the module flag is set and
            // Log.isLoggable allows the level for LOG_TAG (3 is Log.DEBUG, 4 is Log.INFO).
            mDebugSwitchOn = hwLogEnabled || (hwModuleLogEnabled && Log.isLoggable(LOG_TAG, 3));
            mInfoSwitchOn = hwInfoEnabled || (hwModuleLogEnabled && Log.isLoggable(LOG_TAG, 4));
            // Runs after the switches are assigned, so this summary appears only when the info
            // switch has just been turned on.
            info(LOG_TAG, "HWLog:", Boolean.valueOf(hwLogEnabled), ", HWModuleLog:", Boolean.valueOf(hwModuleLogEnabled), ", HWINFO:", Boolean.valueOf(hwInfoEnabled), ", debugLogSwitchOn:", Boolean.valueOf(mDebugSwitchOn), ", infoLogSwitchOn:", Boolean.valueOf(mInfoSwitchOn));
        } catch (NoSuchFieldException e) {
            warn(LOG_TAG, "Something wrong when getting log configurations");
        } catch (IllegalArgumentException e2) {
            warn(LOG_TAG, "Something wrong when getting log configurations");
        } catch (IllegalAccessException e3) {
            warn(LOG_TAG, "Something wrong when getting log configurations");
        }
    }

    public static void error(String tag, Object... names) {
        Log.e(tag, join(names));
    }

    public static void warn(String tag, Object... names) {
        Log.w(tag, join(names));
    }

    public static void debug(String tag, Object... names) {
        if (mDebugSwitchOn) {
            Log.d(tag, join(names));
        }
    }

    public static void info(String tag, Object... names) {
        if (mInfoSwitchOn) {
            Log.i(tag, join(names));
        }
    }
}
