package com.huawei.android.hwshare.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;

import com.huawei.android.hwshare.common.HwShareApplication;
import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.ui.PreviewInfoDirectArrivalActivity;
import com.huawei.android.hwshare.ui.ReceiveInfoManager;
import com.huawei.android.hwshare.ui.ReplicationActivity;
import com.huawei.android.hwshare.ui.SelectOpenApkActivity;
import com.huawei.android.instantshare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * App and payload helpers of the link (direct arrival) share and of the receive side. The helpers
 * that the feature-ability share has too are FaUtils'.
 */
public class ShareAppUtils {
    private static final String TAG = "ShareAppUtils";

    /**
     * An app id of the mobile services is a non-empty string of digits.
     */
    public static boolean isValidAppId(String appId) {
        return !TextUtils.isEmpty(appId) && FaUtils.isNumeric(appId);
    }

    /**
     * Reads attribute index 0 of R.styleable.InstantshareView, as ShareUtils reads the other flags.
     */
    public static boolean isShareDirectArrival(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return false;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InstantshareView);
        boolean flag = typedArray.getBoolean(0, false);
        typedArray.recycle();
        return flag;
    }

    /**
     * The package that started the share screen, or null.
     */
    public static String getSharingPackageName(Activity activity) {
        String packageName = activity.getCallingPackage();
        Uri referrer = activity.getReferrer();
        if (packageName == null && referrer != null && "android-app".equals(referrer.getScheme())) {
            packageName = referrer.getHost();
        }
        return packageName;
    }

    /**
     * The first web link in a shared text, or the whole text when it holds none.
     */
    public static String formatContent(String text) {
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : text.trim();
    }

    /**
     * Reads the link that a third-party app passed to the direct arrival service. The package and
     * the link are required; a picture is optional.
     */
    public static DirectArrivalUriInfo parseDirectArrivalInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        String senderPkgName = IntentUtils.getStringExtraSafe(intent, "sharing_da_bundle_name", null);
        String contentInfo = IntentUtils.getStringExtraSafe(intent, "sharing_da_content_info", null);
        if (TextUtils.isEmpty(senderPkgName) || TextUtils.isEmpty(contentInfo) || contentInfo.length() > 1024) {
            HwShareLog.logError(TAG, "direct arrival info invalid.");
            return null;
        }
        byte[] picture = IntentUtils.getByteArrayExtraSafe(intent, "sharing_da_thumb_data");
        if (picture != null && picture.length > 153600) {
            HwShareLog.logError(TAG, "thumb data invalid.");
            return null;
        }
        return new DirectArrivalUriInfo(senderPkgName, 1, null, contentInfo, picture);
    }

    public static void openDirectArrival(Context context, String sessionId) {
        startWithSession(context, PreviewInfoDirectArrivalActivity.class, sessionId);
    }

    public static void openReplication(Context context, String sessionId) {
        startWithSession(context, ReplicationActivity.class, sessionId);
    }

    public static void openSelectApk(Context context, String sessionId) {
        startWithSession(context, SelectOpenApkActivity.class, sessionId);
    }

    private static void startWithSession(Context context, Class<?> activity, String sessionId) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("previewSessionID", sessionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a received link in the app that sent it, or in any app that opens links when that app
     * is missing here.
     */
    public static void openDirectArrivalLink(Context context, String senderPkgName, String link, String senderName,
            String sessionId) {
        HwShareLog.logInfo(TAG, "open link of session " + sessionId);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isInstalled(context, senderPkgName)) {
            intent.setPackage(senderPkgName);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException error) {
                // No app opens the link: its text is offered for copying instead.
                HwShareLog.logError(TAG, "no app opens the link");
                ReceiveInfoManager.getInstance(context).addReplicationInfo(sessionId, link, senderName);
                openReplication(context, sessionId);
            }
        }
    }

    public static void copyText(Context context, String text) {
        Object obj = context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (text != null && obj instanceof ClipboardManager) {
            ((ClipboardManager) obj).setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Keeping a received item and posting its notification is allowed while sharing is on.
     */
    public static boolean isShareEnable(Context context) {
        return ShareUtils.getHwShareSettingsState(context) == 1;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return getApplicationInfo(context, packageName) != null;
    }

    public static boolean isSysApp(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void openAppWithFile(Context context, String path, String packageName, String mimeType) {
        Intent intent = getViewIntent(path, mimeType);
        intent.setPackage(packageName);
        startView(context, intent);
    }

    public static void openWithApp(Context context, ResolveInfo app, String path, String mimeType) {
        Intent intent = getViewIntent(path, mimeType);
        intent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
        startView(context, intent);
    }

    /**
     * The apps that open the file; never null.
     */
    public static List<ResolveInfo> getResolveInfos(Context context, String mimeType, String path) {
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(getViewIntent(path, mimeType), 0);
        return apps == null ? new ArrayList<>() : apps;
    }

    private static Intent getViewIntent(String path, String mimeType) {
        Uri uri = ShareFileUtils.getFileUri(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri != null ? uri : Uri.fromFile(new File(path)), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void startView(Context context, Intent intent) {
        if ("file".equals(intent.getData().getScheme())) {
            ShareUiUtils.jumpToHidisk(null);
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwShareLog.logError(TAG, "no app opens the file");
            ShareUiUtils.jumpToHidisk(null);
        }
    }

    public static void openSavedFile(String path) {
        ShareUiUtils.jumpToHidisk(path);
    }

    /**
     * The storage path in the path of a picked location's uri, e.g. "/root/storage/emulated/0/a.jpg"
     * gives "/storage/emulated/0/a.jpg"; a path without one is returned as it is.
     */
    public static String getDisplayPath(String path) {
        int index = path == null ? -1 : path.indexOf("/storage/");
        return index > 0 ? path.substring(index) : path;
    }

    /**
     * The directory of the storage volume that holds dir (a picked location, mapped as getDisplayPath
     * maps it), or that storage path itself when no volume does.
     */
    public static String getMountPath(String dir) {
        Context context = HwShareApplication.getAppContext();
        Object obj = context == null ? null : context.getSystemService(Context.STORAGE_SERVICE);
        String path = getDisplayPath(dir);
        if (path == null || !(obj instanceof StorageManager)) {
            return path;
        }
        for (StorageVolume volume : ((StorageManager) obj).getStorageVolumes()) {
            File volumeDir = volume.getDirectory();
            if (volumeDir != null && (path + "/").startsWith(volumeDir.getPath() + "/")) {
                return volumeDir.getPath();
            }
        }
        return path;
    }

    public static boolean hasEnoughSpace(String mountPath, long size) {
        if (mountPath == null || !new File(mountPath).exists()) {
            return false;
        }
        return new StatFs(mountPath).getAvailableBytes() >= size;
    }

    /**
     * Deletes the file, or the directory when it is empty.
     */
    public static void deleteFile(String path) {
        if (path != null && !new File(path).delete()) {
            HwShareLog.logError(TAG, "delete file fail");
        }
    }
}
