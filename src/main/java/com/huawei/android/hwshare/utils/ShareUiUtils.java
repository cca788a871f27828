/*
 * Static helpers for a sharing app's user interface. It reads system properties once at class load
 * to tell device modes apart (factory or test run, desktop and pad-PC mode, curved side display),
 * converts sizes and font scales, configures windows, and shows one reused toast. For the
 * permission description, getPrivacyDesc picks the NFC or no-NFC builder, which substitutes
 * permission names and records where they land; buildStyledText then applies the spans. Notifying
 * apps about a received file takes two steps: getAppsToNotify filters candidate packages by file
 * type and manifest meta-data, and its result is meant for sendBroadcastToApps. Shared state is
 * the lazily created main handler and toast, plus the provider set and type-to-packages map that
 * the static block fills.
 */
package com.huawei.android.hwshare.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.huawei.android.hwshare.common.HwShareApplication;
import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.instantshare.R;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.nearbysdk.NearbyDevice;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ShareUiUtils {
    private static final String TAG = "ShareUiUtils";
    /**
     * These flags are static final, so each property is read once per process; a later change to a
     * property is not seen until the process restarts.
     */
    private static final boolean isFactoryRunMode = "factory".equals(SystemPropertiesEx.get("ro.runmode", "normal"));
    private static final boolean isMmiTestRunning = "true".equals(SystemPropertiesEx.get("runtime.mmitest.isrunning", "false"));
    private static final boolean isDesktopModeProp = SystemPropertiesEx.getBoolean("ro.config.hw_emui_desktop_mode", false);
    private static final boolean isPadPcModeProp = SystemPropertiesEx.getBoolean("ro.config.hw_emui_pad_pc_mode", false);
    private static final String curvedSideDisplay = SystemPropertiesEx.get("ro.config.hw_curved_side_disp", "");
    /**
     * Created lazily inside the synchronized showToastOnMainThread, so two background callers
     * cannot both create it.
     */
    private static Handler mainHandler;
    /**
     * Pool of avatar background colors; getRandomIconId picks one uniformly.
     */
    private static int[] randomIconIds = new int[]{R.color.avatar_color_1, R.color.avatar_color_2, R.color.avatar_color_3, R.color.avatar_color_4, R.color.avatar_color_5};
    /**
     * Content-provider authorities accepted by isWhitelistedUri; the static block below adds the
     * only entry.
     */
    private static Set<String> allowedProviders = new HashSet();
    /**
     * Keys are upper-case file extensions, matching what getAppsToNotify derives from a path; only
     * "HDOC" is registered.
     */
    private static HashMap<String, List<String>> appPackagesByType = new HashMap();
    /**
     * One toast for the whole process, so a new message replaces the text of the toast on screen
     * instead of stacking another; only touched from the main thread.
     */
    private static Toast toast;

    /**
     * Runs the task once on a timer thread delayMillis later; the timer's thread then ends.
     */
    public static void runOnceOnTimer(Runnable task, long delayMillis) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // The finally block makes cancel run even when the task throws; a Timer built
                    // with no arguments uses a non-daemon thread that would otherwise stay alive
                    // waiting for more work.
                    timer.cancel();
                }
            }
        }, delayMillis);
    }

    /**
     * Name precedence: the account id if present, otherwise the ID name, plus ".jpg"; an account
     * id "42" gives "42.jpg". A null device or an empty ID name gives null even when an account id
     * exists.
     */
    public static String getAvatarPath(NearbyDevice nearbyDevice) {
        if (nearbyDevice == null) {
            HwShareLog.logError(TAG, "getAvatarPath fail, device is null");
            return null;
        } else if (TextUtils.isEmpty(nearbyDevice.getHuaweiIdName())) {
            HwShareLog.logDetail(TAG, "HwIdName not exist");
            return null;
        } else if (nearbyDevice.getAccountId() == null) {
            return nearbyDevice.getHuaweiIdName() + ".jpg";
        } else {
            return nearbyDevice.getAccountId() + ".jpg";
        }
    }

    /**
     * Rounds the density to the nearest integer by adding 0.5 before truncating: 2.75 gives 3 and
     * 1.5 gives 2. A null context returns 0.
     */
    public static int getDisplayDensity(Context context) {
        if (context != null) {
            return (int) (context.getResources().getDisplayMetrics().density + 0.5f);
        }
        HwShareLog.logError(TAG, "getDisplayDensity, context is null");
        return 0;
    }

    /**
     * True only when desktop mode is allowed (no factory or MMI test run), the pad-PC property is
     * on, and the platform reports PC cast mode.
     */
    public static boolean isPcDesktopMode() {
        return isPadPcModeEnabled() && HwPCUtilsEx.isPcCastMode();
    }

    /**
     * This is a substring match, so any characteristics value containing "tablet", such as
     * "tablet,nosdcard", counts.
     */
    public static boolean isTabletDevice() {
        return SystemPropertiesEx.get("ro.build.characteristics", "default").contains("tablet");
    }

    /**
     * Probes the first package name; if it is not found, it falls back to the second name without
     * checking that it is installed. jumpToHidisk uses the result as its intent target.
     */
    private static String getFileManagerPackage() {
        String pkg;
        try {
            // 8192: also match packages that are not installed for the current user
            HwShareApplication.getAppContext().getPackageManager().getApplicationInfo("com.huawei.filemanager", 8192);
            pkg = "com.huawei.filemanager";
        } catch (PackageManager.NameNotFoundException e) {
            HwShareLog.logWarn(TAG, "com.huawei.filemanageris not install.");
            pkg = "com.huawei.hidisk";
        }
        return pkg;
    }

    static {
        // The static block runs after the field initializers above, so the set and map already
        // exist when it fills them.
        allowedProviders.add("com.huawei.gallery.provider");
        initNotepadPackages();
    }

    /**
     * The list keeps insertion order, and getAppsToNotify checks and reports the packages in that
     * order.
     */
    private static void initNotepadPackages() {
        List<String> notepadPackages = new ArrayList(2);
        notepadPackages.add("com.example.android.notepad");
        notepadPackages.add("com.huawei.notepad");
        appPackagesByType.put("HDOC", notepadPackages);
    }

    /**
     * A factory run or a running MMI test forces false, whatever the desktop-mode property says.
     */
    private static boolean isDesktopModeAllowed() {
        return (isFactoryRunMode || isMmiTestRunning) ? false : isDesktopModeProp;
    }

    private static boolean isPadPcModeEnabled() {
        return isDesktopModeAllowed() && isPadPcModeProp;
    }

    /**
     * Font scales are floats, so equality is tested against a tiny epsilon: a scale of exactly 3.2
     * matches, while 3.19 does not.
     */
    public static boolean isFontScaleHuge(Context context) {
        if (context != null) {
            return Math.abs(getFontScale(context) - 3.2f) < 1.0E-7f;
        } else {
            HwShareLog.logError(TAG, "getFontScale context is null");
            return false;
        }
    }

    /**
     * The null-context fallback of 0.0 is below every threshold the helpers here test.
     */
    public static float getFontScale(Context context) {
        if (context != null) {
            return context.getResources().getConfiguration().fontScale;
        }
        HwShareLog.logError(TAG, "getFontScale context is null");
        return 0.0f;
    }

    /**
     * Strict threshold: 1.45 is not big, while 1.75, 2.0 and 3.2 (the medium, large and huge
     * levels above) all count as big.
     */
    public static boolean isFontScaleBig(Context context) {
        if (context != null) {
            return getFontScale(context) > 1.45f;
        } else {
            HwShareLog.logError(TAG, "getFontScale context is null");
            return false;
        }
    }

    /**
     * Same epsilon test as isFontScaleHuge, here for exactly 1.75.
     */
    public static boolean isFontScaleMedium(Context context) {
        if (context != null) {
            return Math.abs(getFontScale(context) - 1.75f) < 1.0E-7f;
        } else {
            HwShareLog.logError(TAG, "getFontScale context is null");
            return false;
        }
    }

    /**
     * Same epsilon test, here for exactly 2.0.
     */
    public static boolean isFontScaleLarge(Context context) {
        if (context != null) {
            return Math.abs(getFontScale(context) - 2.0f) < 1.0E-7f;
        } else {
            HwShareLog.logError(TAG, "getFontScale context is null");
            return false;
        }
    }

    public static void setTransparentSystemBars(Window window) {
        if (window != null) {
            // 1792: layout stable | layout hide navigation | layout fullscreen
            window.getDecorView().setSystemUiVisibility(1792);
            // A color of 0 is fully transparent, so together with the layout flags above the
            // content shows through both bars. A null window does nothing.
            window.setNavigationBarColor(0);
            window.setStatusBarColor(0);
        }
    }

    /**
     * Worked example: density 2.0 and dp 10.5 give 21.0 + 0.5 = 21.5, which truncates to 21. The
     * cast truncates toward zero, so negative values round differently: -1 dp at density 1 gives
     * (int) -0.5 = 0.
     */
    public static int dpToPx(Context context, float dp) {
        if (context != null) {
            return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
        }
        HwShareLog.logError(TAG, "dp2Px, context is null");
        return 0;
    }

    /**
     * With round true this gives nearest-integer rounding (2.5 to 3, 2.4 to 2). With round false,
     * only 0.1 is added, so values mostly floor, but anything within 0.1 below an integer moves
     * up: 2.95 gives 3, while 2.85 gives 2. Math.floor, unlike a cast, moves negative values down:
     * -0.7 with round true becomes floor(-0.2) = -1.
     */
    public static int roundFloatToInt(float value, boolean round) {
        float adjustment;
        if (round) {
            adjustment = 0.5f;
        } else {
            adjustment = 0.1f;
        }
        return (int) Math.floor((double) (adjustment + value));
    }

    /**
     * On the main thread the toast shows at once. From any other thread it is posted, so the
     * caller returns before it appears. The synchronized modifier guards the lazy creation of
     * mainHandler.
     */
    public static synchronized void showToastOnMainThread(Context context, String toastMessage) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast(context, toastMessage);
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(() -> showToast(context, toastMessage));
    }

    /**
     * The context is used only when the shared toast is first created; later calls change the
     * text, so that first context is held for as long as the class lives.
     */
    private static void showToast(Context context, String toastMessage) {
        if (toast == null) {
            toast = Toast.makeText(context, toastMessage, 1);
        } else {
            toast.setText(toastMessage);
        }
        toast.show();
    }

    public static boolean hasSideInScreen() {
        HwShareLog.logInfo(TAG, "hasSideInScreenInner: " + curvedSideDisplay);
        // Any non-empty property value counts; the value itself is only logged.
        return !TextUtils.isEmpty(curvedSideDisplay);
    }

    public static int getRandomIconId() {
        // nextInt returns a value from 0 up to the array length minus one, so the index stays in
        // range, with a new Random on each call.
        return randomIconIds[new Random().nextInt(randomIconIds.length)];
    }

    /**
     * The display id comes from a system property. The default -1 (property unset) and 0 are
     * rejected, so this returns null rather than id 0. It also returns null when the display
     * service is not a DisplayManager, or when DisplayManager has no display with that id.
     */
    public static Display getPcDisplay(Context context) {
        if (context == null) {
            HwShareLog.logWarn(TAG, "getPcDisplay context == null");
            return null;
        }
        Object obj = context.getSystemService("display");
        DisplayManager pcDisplayManager = null;
        if (obj instanceof DisplayManager) {
            pcDisplayManager = (DisplayManager) obj;
        }
        int pcDisplayId = SystemPropertiesEx.getInt("hw.pc.casting.displayid", -1);
        if (pcDisplayManager == null) {
            return null;
        }
        if (pcDisplayId == -1 || pcDisplayId == 0) {
            return null;
        }
        return pcDisplayManager.getDisplay(pcDisplayId);
    }

    /**
     * Scans every running service reported to this app, with no limit on the count, for one fixed
     * class name. Only the class name is compared, not the package. A null list or a missing
     * ActivityManager gives false.
     */
    public static boolean isFloatingServiceRunning(Context context) {
        if (context == null) {
            HwShareLog.logWarn(TAG, "context is null");
            return false;
        }
        Object obj = context.getSystemService("activity");
        if (obj instanceof ActivityManager) {
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = ((ActivityManager) obj).getRunningServices(Integer.MAX_VALUE);
            if (runningServiceInfos == null) {
                HwShareLog.logError(TAG, "get running service null");
                return false;
            }
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                if (runningServiceInfo != null && "com.huawei.android.hwshare.service.FloatingService".equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Multi-window mode always gives false. Otherwise the ratio of height to width must lie
     * strictly between 0.75 and 1.33: 1200x1000 gives 1.2 and is true, while 1920x1080 gives about
     * 1.78 and is false. A width of 0 or less is rejected before dividing.
     */
    public static boolean isNearSquareScreen(Context context, Activity activity) {
        if (activity != null && activity.isInMultiWindowMode()) {
            return false;
        }
        if (context == null) {
            return false;
        }
        boolean z = false;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        if (width <= 0) {
            return false;
        }
        double screenRatio = (1.0d * ((double) metrics.heightPixels)) / ((double) width);
        if (screenRatio < 1.33 && screenRatio > 0.75) {
            z = true;
        }
        return z;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isWhitelistedUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri realUri = Uri.parse(uri);
        if (realUri == null) {
            return false;
        }
        // Only the authority is compared; the scheme, path and query of the URI are not checked.
        if (allowedProviders.contains(realUri.getAuthority())) {
            return true;
        }
        return false;
    }

    /**
     * The builder is chosen by NFC support. A launchSource of "Settings" picks the settings
     * wording for the closing placeholder, and any other value, including null, picks the dialog
     * wording. A null context gives null.
     */
    public static SpannableStringBuilder getPrivacyDesc(Context context, String launchSource) {
        if (context == null) {
            HwShareLog.logError(TAG, "getPrivacyDesc context is null");
            return null;
        }
        SpannableStringBuilder privacyDesc;
        if (ShareUtils.isNfcSupported()) {
            privacyDesc = buildNfcPermissionText(context, launchSource);
        } else {
            privacyDesc = buildNoNfcPermissionText(context, launchSource);
        }
        return privacyDesc;
    }

    /**
     * Each placeholder's start is read only after the earlier placeholders have been replaced, so
     * the offsets refer to the text as it stands at that step. They stay valid in the final text
     * only if every placeholder replaced later sits after them in the template. Example: with "A
     * %1$s B %2$s" and a bluetooth name "BT", %1$s is recorded at 2 with length 2; the text
     * becomes "A BT B %2$s", where %2$s is found at 7. A missing placeholder records -1. replace()
     * swaps every occurrence, but only the first one is recorded.
     */
    private static SpannableStringBuilder buildNfcPermissionText(Context context, String launchSource) {
        String hasNfcText = context.getString(R.string.permission_main_with_nfc);
        String bluetooth = context.getString(R.string.permission_bluetooth);
        Map<String, Integer> startPositionMap = new HashMap();
        Map<String, Integer> lengthlMap = new HashMap();
        startPositionMap.put("%1$s", Integer.valueOf(hasNfcText.indexOf("%1$s")));
        lengthlMap.put("%1$s", Integer.valueOf(bluetooth.length()));
        hasNfcText = hasNfcText.replace("%1$s", bluetooth);
        String wlan = context.getString(R.string.permission_wlan);
        startPositionMap.put("%2$s", Integer.valueOf(hasNfcText.indexOf("%2$s")));
        lengthlMap.put("%2$s", Integer.valueOf(wlan.length()));
        hasNfcText = hasNfcText.replace("%2$s", wlan);
        String nfc = context.getString(R.string.permission_nfc);
        startPositionMap.put("%3$s", Integer.valueOf(hasNfcText.indexOf("%3$s")));
        lengthlMap.put("%3$s", Integer.valueOf(nfc.length()));
        hasNfcText = hasNfcText.replace("%3$s", nfc);
        String storage = context.getString(R.string.permission_storage);
        startPositionMap.put("%4$s", Integer.valueOf(hasNfcText.indexOf("%4$s")));
        lengthlMap.put("%4$s", Integer.valueOf(storage.length()));
        hasNfcText = hasNfcText.replace("%4$s", storage);
        // The repeated names in %5$s to %7$s get no recorded offset, so they stay in the normal
        // style; they are replaced after the offsets are taken, so they must appear after %4$s.
        hasNfcText = hasNfcText.replace("%5$s", bluetooth).replace("%6$s", wlan).replace("%7$s", nfc);
        String allow = context.getString(R.string.permission_main_dialog);
        if (TextUtils.equals(launchSource, "Settings")) {
            allow = context.getString(R.string.permission_main_settings);
        }
        return buildStyledText(context, hasNfcText.replace("%8$s", allow), startPositionMap, lengthlMap);
    }

    /**
     * Same scheme as the NFC variant, with three styled placeholders. Here %4$s and %5$s repeat
     * the bluetooth and WLAN names without styling, and %6$s takes the allow text. buildStyledText
     * still looks up "%4$s", finds no entry in these maps and skips it.
     */
    private static SpannableStringBuilder buildNoNfcPermissionText(Context context, String launchSource) {
        String noNfcText = context.getString(R.string.permission_main_no_nfc);
        String bluetooth = context.getString(R.string.permission_bluetooth);
        Map<String, Integer> startPositionMap = new HashMap();
        Map<String, Integer> lengthlMap = new HashMap();
        startPositionMap.put("%1$s", Integer.valueOf(noNfcText.indexOf("%1$s")));
        lengthlMap.put("%1$s", Integer.valueOf(bluetooth.length()));
        noNfcText = noNfcText.replace("%1$s", bluetooth);
        String wlan = context.getString(R.string.permission_wlan);
        startPositionMap.put("%2$s", Integer.valueOf(noNfcText.indexOf("%2$s")));
        lengthlMap.put("%2$s", Integer.valueOf(wlan.length()));
        noNfcText = noNfcText.replace("%2$s", wlan);
        String storage = context.getString(R.string.permission_storage);
        startPositionMap.put("%3$s", Integer.valueOf(noNfcText.indexOf("%3$s")));
        lengthlMap.put("%3$s", Integer.valueOf(storage.length()));
        noNfcText = noNfcText.replace("%3$s", storage);
        noNfcText = noNfcText.replace("%4$s", bluetooth).replace("%5$s", wlan);
        String allow = context.getString(R.string.permission_main_dialog);
        if (TextUtils.equals(launchSource, "Settings")) {
            allow = context.getString(R.string.permission_main_settings);
        }
        return buildStyledText(context, noNfcText.replace("%6$s", allow), startPositionMap, lengthlMap);
    }

    // Applies the normal style to the whole text and the strong style to the substituted permission names
    private static SpannableStringBuilder buildStyledText(Context context, String description, Map<String, Integer> startPositionMap, Map<String, Integer> lengthlMap) {
        SpannableStringBuilder styledPermissionText = new SpannableStringBuilder(description);
        // The normal style is set over the whole text first; the strong spans below cover only the
        // recorded ranges.
        styledPermissionText.setSpan(new TextAppearanceSpan(context, R.style.PERMISSION_NORMAL), 0, description.length(), 17);
        Integer first1StartPosition = (Integer) startPositionMap.get("%1$s");
        Integer first1Length = (Integer) lengthlMap.get("%1$s");
        // Skips a placeholder that was missing from the template (-1) or never recorded (null).
        // The length is not null-checked, because both builders always put the same keys into both
        // maps.
        if (!(first1StartPosition == null || first1StartPosition.intValue() < 0)) {
            styledPermissionText.setSpan(new TextAppearanceSpan(context, R.style.PERMISSION_STRONG), first1StartPosition.intValue(), first1StartPosition.intValue() + first1Length.intValue(), 17);
        }
        Integer first2StartPosition = (Integer) startPositionMap.get("%2$s");
        Integer first2Length = (Integer) lengthlMap.get("%2$s");
        if (!(first2StartPosition == null || first2StartPosition.intValue() < 0)) {
            styledPermissionText.setSpan(new TextAppearanceSpan(context, R.style.PERMISSION_STRONG), first2StartPosition.intValue(), first2StartPosition.intValue() + first2Length.intValue(), 17);
        }
        Integer first3StartPosition = (Integer) startPositionMap.get("%3$s");
        Integer first3Length = (Integer) lengthlMap.get("%3$s");
        if (!(first3StartPosition == null || first3StartPosition.intValue() < 0)) {
            styledPermissionText.setSpan(new TextAppearanceSpan(context, R.style.PERMISSION_STRONG), first3StartPosition.intValue(), first3StartPosition.intValue() + first3Length.intValue(), 17);
        }
        Integer first4StartPosition = (Integer) startPositionMap.get("%4$s");
        Integer first4Length = (Integer) lengthlMap.get("%4$s");
        if (!(first4StartPosition == null || first4StartPosition.intValue() < 0)) {
            styledPermissionText.setSpan(new TextAppearanceSpan(context, R.style.PERMISSION_STRONG), first4StartPosition.intValue(), first4StartPosition.intValue() + first4Length.intValue(), 17);
        }
        return styledPermissionText;
    }

    public static void setImmersiveWindow(Window window) {
        if (window != null) {
            // translucent navigation, draw system bar backgrounds, no translucent status bar
            window.addFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            // On the platform, setStatusBarColor only takes effect when the translucent-status
            // flag is cleared and system bar backgrounds are drawn, which the lines above arrange.
            // A null window does nothing.
            window.clearFlags(67108864);
            window.setStatusBarColor(0);
        }
    }

    public static boolean isNotOptbDevice() {
        // True for every value except "156", including the default "0" used when the property is
        // unset.
        return true ^ SystemPropertiesEx.get("ro.config.hw_optb", "0").equals("156");
    }

    /**
     * Reads a boolean opt-in flag from the target app's manifest meta-data. A package that is not
     * installed, missing meta-data or a missing key all give false.
     */
    private static boolean isHuaweiShareOnly(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // 128: include meta-data
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 128);
            if (appInfo == null) {
                HwShareLog.logWarn(TAG, "applicationInfo is null");
                return false;
            }
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                return metaData.getBoolean("isHuaweiShareOnly", false);
            }
            HwShareLog.logWarn(TAG, "metadata in applicationInfo is null");
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            HwShareLog.logError(TAG, "PackageManager.NameNotFoundException");
            return false;
        }
    }

    /**
     * Sends one broadcast aimed at each listed package, in list order, and only receivers holding
     * the named permission get it. If any argument is null, it only logs and sends nothing; an
     * empty list sends nothing, and a package listed twice receives two broadcasts.
     */
    public static void sendBroadcastToApps(Context context, String filePath, List<String> packageNameList) {
        HwShareLog.logDetail(TAG, "sendBroadcastToApp");
        if (context == null) {
            HwShareLog.logWarn(TAG, "context is null");
        } else if (filePath == null) {
            HwShareLog.logWarn(TAG, "filePath is null");
        } else if (packageNameList == null) {
            HwShareLog.logWarn(TAG, "packageNameList is null");
        } else {
            for (String packageName : packageNameList) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.huawei.instantshare.receive_share_action");
                broadcastIntent.setPackage(packageName);
                broadcastIntent.putExtra("receive_file_path", filePath);
                context.sendBroadcast(broadcastIntent, "com.huawei.instantshare.receive_permission");
            }
        }
    }

    /**
     * Never returns null: a null argument or an unregistered type gives an empty list. A candidate
     * package is kept only if its manifest opts in through isHuaweiShareOnly.
     */
    public static List<String> getAppsToNotify(Context context, String filePath) {
        List<String> appList = new ArrayList();
        if (context == null) {
            HwShareLog.logWarn(TAG, "the context is null");
            return appList;
        } else if (filePath == null) {
            HwShareLog.logWarn(TAG, "filePath is null");
            return appList;
        } else {
            // The type is everything after the last dot, upper-cased: "memo.hdoc" gives "HDOC".
            // With no dot, lastIndexOf is -1 and the whole name is used.
            String type = filePath.substring(filePath.lastIndexOf(".") + 1).toUpperCase(Locale.ENGLISH);
            List<String> appNeedSendBroadcastList = (List) appPackagesByType.get(type);
            if (appNeedSendBroadcastList == null) {
                HwShareLog.logWarn(TAG, "appNeedSendBroadcastList list is null");
                return appList;
            }
            for (String packageName : appNeedSendBroadcastList) {
                // Packages that are not installed fail the lookup inside isHuaweiShareOnly and are
                // dropped here.
                if (isHuaweiShareOnly(context, packageName)) {
                    appList.add(packageName);
                    if (type.equals("HDOC")) {
                        // Reporting happens once for each accepted notepad package, and only for
                        // the "HDOC" type.
                        DataReport.reportNotepadPackage(packageName);
                    }
                }
            }
            return appList;
        }
    }

    public static void setWindowSideMode(Window window) {
        if (window == null) {
            HwShareLog.logDetail(TAG, "setDisplaySideMode, window is null");
            return;
        }
        // The side mode is set on the attributes object taken from the window through the wrapper;
        // this method makes no other call on the window.
        WindowManager.LayoutParams lp = window.getAttributes();
        new WindowManagerEx.LayoutParamsEx(lp).setDisplaySideMode(1);
    }

    /**
     * Passing false clears the flag even if other code set it, so the last caller decides.
     */
    public static void setScreenSecurityFlag(Window window, boolean shouldApply) {
        if (window == null) {
            HwShareLog.logError(TAG, "setScreenSecurityFlag, window is null");
        } else if (shouldApply) {
            // 8192: FLAG_SECURE
            window.setFlags(8192, 8192);
        } else {
            window.clearFlags(8192);
        }
    }

    public static void setWideColorMode(Window window) {
        if (window != null) {
            // A null window only logs.
            window.setColorMode(1);
        } else {
            HwShareLog.logWarn(TAG, "setwidecolor win null");
        }
    }

    public static int getCodeForMode(int discoverMode) {
        // Only mode 2 maps to 6; every other value, including unknown ones, maps to 4.
        if (discoverMode == 2) {
            return 6;
        }
        return 4;
    }

    /**
     * The target package comes from getFileManagerPackage, and the folder path extra is added only
     * when it is non-null. If no activity handles the intent, for example when neither file
     * manager is installed, the ActivityNotFoundException is logged and swallowed.
     */
    public static void jumpToHidisk(String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.huawei.hidisk.notify.jump");
        intent.setPackage(getFileManagerPackage());
        intent.putExtra("com.huawei.hidisk.notify.param", 1000);
        if (filePath != null) {
            intent.putExtra("openUDiskFileFolderPath", filePath);
        }
        intent.setFlags(268435456);
        try {
            HwShareApplication.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwShareLog.logError(TAG, "jumpToHidisk failed");
        }
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap. Only an opacity value of -1
     * selects RGB_565; any other value keeps alpha with ARGB_8888. resId must name a drawable with
     * a positive intrinsic width and height, because createBitmap needs both to be above zero.
     */
    public static Icon getBitmapIcon(Context context, int resId) {
        if (context == null) {
            HwShareLog.logError(TAG, "getBitmapIcon, context is null");
            return null;
        }
        Drawable drawableIcon = context.getResources().getDrawable(resId);
        int imgwidth = drawableIcon.getIntrinsicWidth();
        int imgheight = drawableIcon.getIntrinsicHeight();
        Bitmap bitmapIcon = Bitmap.createBitmap(imgwidth, imgheight, drawableIcon.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapIcon);
        drawableIcon.setBounds(0, 0, imgwidth, imgheight);
        drawableIcon.draw(canvas);
        return Icon.createWithBitmap(bitmapIcon);
    }

    /**
     * Anything that is not a String, including null, gives null; there is no conversion.
     */
    public static String asString(Object data) {
        if (data instanceof String) {
            return (String) data;
        }
        return null;
    }

    /**
     * Only a boxed Long is accepted: an Integer 5 gives -1, and a stored -1L cannot be told apart
     * from a mismatch.
     */
    public static long asLong(Object data) {
        if (data instanceof Long) {
            return ((Long) data).longValue();
        }
        return -1;
    }

    /**
     * Both names are trimmed. When both are non-empty and resources are available, they are
     * combined through the format string. Otherwise the ID name alone is returned, then the
     * bluetooth name, and finally "". Example: " home " and "tablet" become the formatted pair of
     * "home" and "tablet". A null context skips combining and returns "home" alone.
     */
    public static String getDeviceDisplayName(Context context, NearByDeviceEx device) {
        String btName = "";
        if (device == null) {
            return btName;
        }
        btName = device.getBtName();
        String hwIdName = device.getHuaweiIdName();
        if (btName != null) {
            btName = btName.trim();
        }
        if (hwIdName != null) {
            hwIdName = hwIdName.trim();
        }
        if (!(context == null || context.getResources() == null || TextUtils.isEmpty(hwIdName) || TextUtils.isEmpty(btName))) {
            hwIdName = context.getResources().getString(R.string.divice_name_connect, new Object[]{hwIdName, btName});
        }
        HwShareLog.logDetail(TAG, "btName", btName, "hwIdName", hwIdName);
        if (!TextUtils.isEmpty(hwIdName)) {
            return hwIdName;
        }
        if (TextUtils.isEmpty(btName)) {
            return "";
        }
        return btName;
    }

    public static boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }
        int visibility = view.getVisibility();
        HwShareLog.logDetail(TAG, "view's visibility: " + visibility);
        // Only the visibility value 0 counts as visible; every other value gives false.
        if (visibility == 0) {
            return true;
        }
        return false;
    }

    /**
     * A negative width or height leaves that dimension as it was, so negative layout constants
     * cannot be set through this method. The view must already have layout params, because they
     * are not null-checked.
     */
    public static void setViewSize(View view, int width, int high) {
        if (view != null) {
            if (width >= 0) {
                view.getLayoutParams().width = width;
            }
            if (high >= 0) {
                view.getLayoutParams().height = high;
            }
        }
    }

    public static Optional<View> findViewStub(int id, View view) {
        if (view == null) {
            return Optional.empty();
        }
        View viewStub = view.findViewById(id);
        if (viewStub == null) {
            return Optional.empty();
        }
        if (viewStub instanceof ViewStub) {
            // Inflation removes the stub from its parent, so a second call with the same id finds
            // either nothing or a view that is not a ViewStub, and returns empty.
            return Optional.of(((ViewStub) viewStub).inflate());
        }
        HwShareLog.logDetail(TAG, "id is not ViewStub", Integer.valueOf(id));
        return Optional.empty();
    }

    /**
     * Acts only while the keyguard restricts input. It then loads a class from another package's
     * context, gets its instance through a static getInstance, and calls its cancel click handler
     * with a throwaway View. Any of the caught reflection or lookup failures is only logged.
     */
    public static void cancelResolverDialog(Context context) {
        if (context != null) {
            Object keyguardManagerObj = context.getSystemService("keyguard");
            if (keyguardManagerObj instanceof KeyguardManager) {
                if (!((KeyguardManager) keyguardManagerObj).inKeyguardRestrictedInputMode()) {
                    return;
                }
                HwShareLog.logDetail(TAG, "start to cancelHwResolverDialog");
                try {
                    // 3: include code and ignore security so the class can be loaded
                    Context resolverContext = context.createPackageContext("com.huawei.android.internal.app", 3);
                    if (resolverContext == null || resolverContext.getClassLoader() == null) {
                        HwShareLog.logDetail(TAG, "resolverContext or classLoader is null");
                        return;
                    }
                    Class resolverActivity = resolverContext.getClassLoader().loadClass("com.huawei.android.internal.app.HwResolverActivity");
                    Object resolverInstance = resolverActivity.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
                    resolverActivity.getMethod("onButtonClickForCancel", new Class[]{View.class}).invoke(resolverInstance, new Object[]{new View(context)});
                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | PackageManager.NameNotFoundException e) {
                    HwShareLog.logError(TAG, "cancel HwResolverActivity failed");
                }
            }
        }
    }
}
