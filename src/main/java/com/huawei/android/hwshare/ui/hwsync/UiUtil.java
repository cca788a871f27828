/*
 * Static helpers for the sharing settings screens, holding no shared state. They cover screen and
 * window geometry (rotation, orientation, split screen, popup size, notch handling), accessibility
 * checks that detect a spoken-feedback service, and bitmap conversions. Other helpers start the
 * package's own service to switch discoverability on or off, register and unregister content
 * observers, and set error text on tip layouts. Preview-image fitting is posted as runnables onto
 * the target view. The nested adapter serves a fixed list of views to a pager and is used by the
 * carousel preference.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import huawei.android.widget.ErrorTipTextLayout;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UiUtil {
    /**
     * Split screen is inferred when the window width differs from the full display width.
     */
    public static boolean isSplitScreenActive(Activity activity) {
        if (activity != null) {
            // A window width attribute of 0 or below, such as a match-parent value, makes
            // getActivityWidth fall back to the display width, so the comparison yields false.
            return getActivityWidth(activity) != activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        }
        HwShareLog.logDetail("UiUtil", "activity which used to test split screen is null");
        return false;
    }

    public static boolean isLayoutRtl() {
        // Uses the default Locale, not the Context configuration; direction 1 is right-to-left.
        boolean isRtl = 1 == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        HwShareLog.logDetail("UiUtil", "rtl:", Boolean.valueOf(isRtl));
        return isRtl;
    }

    /**
     * Returns the default display's rotation constant, or 0 when the context is null or the window
     * service is missing or of another type.
     */
    public static int getDisplayRotation(Context context) {
        if (context != null) {
            Object windowService = context.getSystemService("window");
            if (windowService == null) {
                HwShareLog.logError("UiUtil", "Get window service failed.");
                return 0;
            } else if (windowService instanceof WindowManager) {
                return ((WindowManager) windowService).getDefaultDisplay().getRotation();
            }
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // Only the height is returned; the width is read just for the log line.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        HwShareLog.logDetail("UiUtil", "screen width:", Integer.valueOf(w), ",height:", Integer.valueOf(h));
        return h;
    }

    /**
     * True only when accessibility is enabled and at least one spoken-feedback service passes
     * hasFeedbackSpokenService's version-specific check.
     */
    public static boolean isAccessibilityFeedbackOn(Context context) throws RuntimeException {
        if (context == null) {
            return false;
        }
        Object accessibilityService = context.getSystemService("accessibility");
        if (!(accessibilityService instanceof AccessibilityManager)) {
            return false;
        }
        boolean accessibilityEnabled = ((AccessibilityManager) accessibilityService).isEnabled();
        boolean feedbackSpokenServiceOn = hasFeedbackSpokenService(context);
        if (accessibilityEnabled && feedbackSpokenServiceOn) {
            return true;
        }
        return false;
    }

    public static boolean isLandscape(Context context) {
        return context != null && context.getResources().getConfiguration().orientation == 2;
    }

    /**
     * Landscape counts as phone landscape only when the build's device type is not "tablet".
     */
    public static boolean isPhoneLandscape(Context context) {
        return context != null && isNotTablet() && isLandscape(context);
    }

    public static boolean isSpanishLanguage(Context context) {
        if (context == null) {
            return false;
        }
        Locale locale;
        // From API 24 the first entry of the locale list is used; older versions read the single
        // deprecated locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        String language = null;
        if (locale != null) {
            language = locale.getLanguage();
        }
        if (language != null && !language.isEmpty()) {
            HwShareLog.logDetail("UiUtil", "language ", language);
            // Matches any language code beginning with "es", for example "es" for Spanish.
            return language.startsWith("es");
        }
        HwShareLog.logError("UiUtil", "getLanguage error");
        return false;
    }

    /**
     * For an Activity, returns 80% of the smaller of half the long side and the short side.
     * Example: height 2340 and width 1080 give min(1170, 1080) = 1080, times 0.8 = 864.
     * Non-Activity contexts get 0.
     */
    static int getPopupHeight(Context context) {
        if (context instanceof Activity) {
            HwShareLog.logDetail("UiUtil", "get activity successfully");
            int activityWidth = getActivityWidth((Activity) context);
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            return (int) (((float) Math.min(Math.max(screenHeight, activityWidth) / 2, Math.min(screenHeight, activityWidth))) * 0.8f);
        }
        HwShareLog.logWarn("UiUtil", "can not get activity");
        return 0;
    }

    /**
     * Finds services declaring the spoken-feedback category, then checks them in one of three ways
     * by API level: a status provider query up to 15, the enabled-services secure setting from 26,
     * and the running-services list in between.
     */
    private static boolean hasFeedbackSpokenService(Context context) {
        if (context == null) {
            return false;
        }
        boolean isWearFeedbackOn = false;
        Intent intent = new Intent("android.accessibilityservice.AccessibilityService");
        intent.addCategory("android.accessibilityservice.category.FEEDBACK_SPOKEN");
        List<ResolveInfo> feedbackSpokenInfos = context.getPackageManager().queryIntentServices(intent, 0);
        if (feedbackSpokenInfos != null && feedbackSpokenInfos.size() > 0) {
            if (Build.VERSION.SDK_INT <= 15) {
                ContentResolver resolver = context.getContentResolver();
                Cursor cursor2 = null;
                for (ResolveInfo item : feedbackSpokenInfos) {
                    try {
                        // The provider authority is the service package name plus
                        // ".providers.StatusProvider"; a failed query is logged and that package
                        // is skipped.
                        cursor2 = resolver.query(Uri.parse("content://" + item.serviceInfo.packageName + ".providers.StatusProvider"), null, null, null, null);
                    } catch (Exception e) {
                        HwShareLog.logWarn("UiUtil", "Failed to query data.");
                    }
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        // Column 0 of the first row equal to 1 means enabled, and that returns
                        // true at once.
                        int isWearEnabled = cursor2.getInt(0);
                        cursor2.close();
                        if (1 == isWearEnabled) {
                            return true;
                        }
                    }
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 26) {
                for (ResolveInfo serviceInfo : feedbackSpokenInfos) {
                    // The component string is package, separator, class name; any one enabled
                    // service makes the result true.
                    isWearFeedbackOn |= isAccessibilityServiceEnabled(context, serviceInfo.serviceInfo.packageName + File.separator + serviceInfo.serviceInfo.name);
                }
                return isWearFeedbackOn;
            } else {
                // Between API 16 and 25 it is enough for a spoken-feedback package to have any
                // running service.
                return isAccessibilityServiceRunning(context, feedbackSpokenInfos, false);
            }
        }
        return false;
    }

    /**
     * Flips the bitmap horizontally into a new bitmap and recycles the input, so callers must use
     * only the returned bitmap. A null input yields a 1x1 ARGB_8888 placeholder.
     */
    public static Bitmap mirrorBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Matrix matrix = new Matrix();
        matrix.setScale(-1.0f, 1.0f);
        Bitmap mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (!bitmap.isRecycled()) {
            HwShareLog.logInfo("UiUtil", "rotateImage recycle lastone");
            bitmap.recycle();
        }
        return mirrorBitmap;
    }

    public static boolean hasNoDisplayNotch(Context context) {
        boolean result = true;
        // Returns true only when the context is non-null and the secure setting
        // "display_notch_status" reads 0; an absent setting also reads 0.
        if (context == null || Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) != 0) {
            result = false;
        }
        HwShareLog.logDetail("UiUtil", "getDisplayNotchStatus ", Boolean.valueOf(result));
        return result;
    }

    /**
     * Sends new_status 0 to this package's own discoverability service; SecurityException and
     * other failures are caught and only logged.
     */
    static void closeDiscoverable(Context context) {
        Intent intent = new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS");
        intent.putExtra("new_status", 0);
        intent.setPackage(context.getPackageName());
        try {
            HwShareLog.logInfo("UiUtil", "startService invoke doCloseDiscoverable");
            context.startService(intent);
        } catch (SecurityException e) {
            HwShareLog.logError("UiUtil", "startService occur SecurityException:" + e.getLocalizedMessage());
        } catch (Exception e2) {
            HwShareLog.logError("UiUtil", "startService occur some exception");
        }
    }

    /**
     * Shorthand with skipDialogFirstUse true, skipDialogPrompt false and no share state.
     */
    static void openDiscoverable(Context context, int shareMode) {
        openDiscoverable(context, shareMode, true, false);
    }

    static void openDiscoverable(Context context, int shareMode, boolean skipDialogFirstUse, boolean skipDialogPrompt) {
        openDiscoverableWithState(context, shareMode, skipDialogFirstUse, skipDialogPrompt, 0);
    }

    /**
     * Builds the same action as closeDiscoverable but with new_status 1, the share mode and both
     * dialog flags; skip_account_dialog is always true.
     */
    public static void openDiscoverableWithState(Context context, int shareMode, boolean skipDialogFirstUse, boolean skipDialogPrompt, int shareState) {
        if (context == null) {
            HwShareLog.logWarn("UiUtil", "doOpenDiscoverable, context is null ");
            return;
        }
        HwShareLog.logInfo("UiUtil", "doOpenDiscoverable, sharingMode: " + shareMode);
        Intent intent = new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS");
        intent.putExtra("new_status", 1);
        intent.putExtra("share_mode", shareMode);
        intent.putExtra("skip_dialog_first_use", skipDialogFirstUse);
        intent.putExtra("skip_dialog_prompt", skipDialogPrompt);
        intent.putExtra("skip_account_dialog", true);
        // share_state is added only when nonzero, so 0 means the extra is absent from the intent.
        if (shareState != 0) {
            intent.putExtra("share_state", shareState);
        }
        // Restricting the intent to this app's package means only this app's own service can
        // receive it.
        intent.setPackage(context.getPackageName());
        try {
            HwShareLog.logInfo("UiUtil", "startService invoke doOpenDiscoverable");
            context.startService(intent);
        } catch (SecurityException e) {
            HwShareLog.logError("UiUtil", "startService occur SecurityException:" + e.getLocalizedMessage());
        } catch (Exception e2) {
            HwShareLog.logError("UiUtil", "startService occur some exception");
        }
    }

    /**
     * Reads ro.build.characteristics; any value other than "tablet", including null, counts as not
     * a tablet.
     */
    static boolean isNotTablet() {
        boolean notTablet = false;
        String deviceType = SystemPropertiesEx.get("ro.build.characteristics");
        HwShareLog.logDetail("UiUtil", "deviceType:", deviceType);
        if (!"tablet".equals(deviceType)) {
            notTablet = true;
        }
        return notTablet;
    }

    // Registers the observer for all users through the multi-user registerContentObserver overload.
    static void registerObserver(Context context, ContentObserver observer, Uri uri) {
        // -1 is kept as the user id if the USER_ALL field cannot be read by reflection.
        int USER_ALL = -1;
        try {
            USER_ALL = UserHandle.class.getField("USER_ALL").getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            HwShareLog.logError("UiUtil", "get field USER_ALL failed" + e.getLocalizedMessage());
        }
        try {
            // The overload taking a user id is looked up reflectively, since it is not part of the
            // public ContentResolver API.
            Method m = ContentResolver.class.getMethod("registerContentObserver", new Class[]{Uri.class, Boolean.TYPE, ContentObserver.class, Integer.TYPE});
            Context applicationContext = context.getApplicationContext();
            // A null observer skips registration, yet the success line below is still logged.
            if (observer != null) {
                try {
                    // Registers on the application context's resolver with notifyForDescendants
                    // false, so only changes to this exact Uri are reported.
                    m.invoke(applicationContext.getContentResolver(), new Object[]{uri, Boolean.valueOf(false), observer, Integer.valueOf(USER_ALL)});
                } catch (IllegalAccessException | InvocationTargetException e2) {
                    HwShareLog.logError("UiUtil", "register ContentObserver failed" + e2.getLocalizedMessage());
                }
            }
            HwShareLog.logDetail("UiUtil", "ContentObserver register!");
        } catch (NoSuchMethodException e3) {
            HwShareLog.logError("UiUtil", "get method registerContentObserver failed" + e3.getLocalizedMessage());
        }
    }

    static void unregisterObserver(Context context, InstantShareStateObserver observer) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        HwShareLog.logDetail("UiUtil", "InstantShareObserver unregister!");
    }

    /**
     * Each observer is unregistered independently, and any null one is skipped.
     */
    static void unregisterObservers(Context context, InstantShareStateObserver instantShareStateObserver, ShareStateObserver shareStateObserver, DeviceConnectedObserver deviceConnectedObserver) {
        unregisterObserver(context, instantShareStateObserver);
        if (shareStateObserver != null) {
            context.getContentResolver().unregisterContentObserver(shareStateObserver);
        }
        if (deviceConnectedObserver != null) {
            context.getContentResolver().unregisterContentObserver(deviceConnectedObserver);
        }
        HwShareLog.logDetail("UiUtil", "ContentObserver unregister!");
    }

    static void clearError(ErrorTipTextLayout errorTipTextLayout) {
        if (errorTipTextLayout != null) {
            errorTipTextLayout.setError(null);
        }
    }

    /**
     * An empty string is routed through clearError, leaving the layout with a null error rather
     * than "".
     */
    static void setError(ErrorTipTextLayout errorTipTextLayout, String errorStr) {
        if (errorTipTextLayout != null) {
            errorTipTextLayout.setError(errorStr);
        }
        if (errorStr.equals("")) {
            clearError(errorTipTextLayout);
        }
    }

    /**
     * The default height ratio is 0.6666667, about two thirds.
     */
    static void adjustPreviewImage(Context context, View parentView, LinearLayout imageContainer, ImageView previewImage) {
        adjustPreviewImage(context, parentView, imageContainer, previewImage, 0.6666667f);
    }

    static void adjustPreviewImage(Context context, View parentView, LinearLayout imageContainer, ImageView previewImage, float heightRatio) {
        // The fit is queued on the view rather than run inline, so it runs later on that view's
        // thread.
        parentView.post(new ImageFitRunnable(context, heightRatio, parentView, imageContainer, previewImage));
    }

    public static int getActivityWidth(Activity activity) {
        if (activity == null) {
            HwShareLog.logDetail("UiUtil", "activity is null");
            return 0;
        }
        // The window's layout width is preferred because it reflects a sized window, such as one
        // in split screen or a floating window.
        int realActivityWidth = activity.getWindow().getAttributes().width;
        // A width of 0 or below, which includes the special match-parent and wrap-content values,
        // falls back to the display width.
        if (realActivityWidth <= 0) {
            realActivityWidth = activity.getResources().getDisplayMetrics().widthPixels;
        }
        HwShareLog.logDetail("UiUtil", "realActivityWidth : " + realActivityWidth);
        return realActivityWidth;
    }

    static void adjustPreviewImageWidth(Context context, View parentView, LinearLayout imageContainer, ImageView previewImage, int w) {
        parentView.post(new ImageFitWidthRunnable(context, w, parentView, imageContainer, previewImage));
    }

    /**
     * A BitmapDrawable returns its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap. A null drawable yields a 1x1 placeholder.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // An intrinsic size of -1, meaning the drawable has none, is clamped to 1 so createBitmap
        // gets a positive size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            // A null bitmap yields a blank bitmap of the requested size.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The scale factors map the source onto the target size. For example, 200x100 scaled to
        // 100x100 uses 0.5 horizontally and 1.0 vertically.
        matrix.postScale(((float) width) / ((float) bitmapWidth), ((float) height) / ((float) bitmapHeight));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        // Multiplies by scaledDensity, which includes the user's font scale, and rounds by adding
        // 0.5 before truncating. For example, 16 dp at 3.0 gives 48.5, which becomes 48.
        return (int) ((context.getResources().getDisplayMetrics().scaledDensity * dp) + 0.5f);
    }

    public static void adaptNotchWindow(Context context, Window window, boolean ensureContentNoNotch) {
        HwShareLog.logDetail("UiUtil", "adaptNotchWindow");
        if (context == null || window == null) {
            HwShareLog.logDetail("UiUtil", "context is null or window is null");
            return;
        }
        // The window flags change only for a phone in landscape whose fold screen is not in the
        // expanded display mode; tablets and other orientations are left as they are.
        if (isPhoneLandscape(context) && !isFoldScreenExpanded()) {
            HwShareLog.logDetail("UiUtil", "this is phone land, to hide status bar");
            window.setFlags(1024, 1024);
            // The display-cutout mode is set only when the caller asks for it; the flag and system
            // UI changes below apply either way.
            if (ensureContentNoNotch) {
                HwShareLog.logDetail("UiUtil", "ensure that the notch area is not black");
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = 1;
                window.setAttributes(attributes);
            }
            HwShareLog.logDetail("UiUtil", "content expansion to the notch area");
            window.addFlags(67108864);
            window.getDecorView().setSystemUiVisibility(3328);
        }
    }

    /**
     * Installs a PaddingInsetsListener on the view; a null view or context leaves the view
     * unchanged.
     */
    public static void setWindowInsetsListener(Context context, View contentView, boolean ensureContentNoNotch) {
        if (!(contentView == null || context == null)) {
            contentView.setOnApplyWindowInsetsListener(new PaddingInsetsListener(context, contentView, ensureContentNoNotch));
        }
    }

    /**
     * Compares the fold-screen display mode with 1.
     */
    public static boolean isFoldScreenExpanded() {
        return HwFoldScreenManagerEx.getDisplayMode() == 1;
    }

    /**
     * Collects the package of every running service and reports true if any installed
     * spoken-feedback package is among them. With a null context the passed-in isRunning value is
     * returned.
     */
    private static boolean isAccessibilityServiceRunning(Context context, List<ResolveInfo> installedService, boolean isRunning) {
        if (context == null) {
            return isRunning;
        }
        List<String> runningServices = new ArrayList();
        Object activityManager = context.getSystemService("activity");
        if (!(activityManager instanceof ActivityManager)) {
            return false;
        }
        ActivityManager am = (ActivityManager) activityManager;
        // A null running-services list, or a missing activity manager, gives false.
        if (am.getRunningServices(Integer.MAX_VALUE) == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            runningServices.add(info.service.getPackageName());
        }
        for (ResolveInfo item : installedService) {
            if (runningServices.contains(item.serviceInfo.packageName)) {
                isRunning |= true;
            }
        }
        return isRunning;
    }

    private static boolean isAccessibilityServiceEnabled(Context context, String accessibilityService) {
        if (context == null || accessibilityService == null) {
            return false;
        }
        // The secure setting is a list of component names separated by ':', compared without
        // regard to case.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
        if (settingValue != null) {
            splitter.setString(settingValue);
            while (splitter.hasNext()) {
                if (splitter.next().equalsIgnoreCase(accessibilityService)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Pager adapter over a fixed list of page views.
    static class ViewListPagerAdapter extends com.huawei.uikit.hwviewpager.widget.e {
        /**
         * The adapter keeps this list as given, so later changes to the list also change the pages
         * it serves.
         */
        List<View> views;

        ViewListPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Reports the page count as the list size.
         */
        @Override
        public int a() {
            return views.size();
        }

        /**
         * Adds the page view at position to the pager and returns the view itself as the page key;
         * positions past the end return null.
         */
        @Override
        public Object a(ViewGroup container, int position) {
            if (position >= views.size()) {
                return null;
            }
            if (container instanceof HwViewPager) {
                ((HwViewPager) container).addView(views.get(position));
            }
            return views.get(position);
        }

        /**
         * Removes the page view at position; positions past the end are ignored.
         */
        @Override
        public void a(ViewGroup container, int position, Object object) {
            if (position >= views.size()) {
                return;
            }
            if (container instanceof HwViewPager) {
                ((HwViewPager) container).removeView(views.get(position));
            }
        }

        /**
         * A page key matches a view only when it is that same view object, since a(ViewGroup, int)
         * returns the view as its key.
         */
        @Override
        public boolean a(View view, Object object) {
            return view == object;
        }
    }
}
