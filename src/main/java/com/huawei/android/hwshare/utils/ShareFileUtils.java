/*
 * Helpers for received files: an extension check for apk packages, a media store lookup that turns
 * a file path into a content uri, and a media scan that adds a file and then opens it in a viewer.
 * Both media helpers take their context from HwShareApplication.getAppContext and return without
 * doing anything when that context or the path is null.
 */
package com.huawei.android.hwshare.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.android.hwshare.common.HwShareApplication;

import java.util.Locale;

/**
 * File helpers of the receive side.
 */
public class ShareFileUtils {
    private static final String TAG = "ShareFileUtils";

    public static boolean isApkFile(String path) {
        // The check ignores case, so "Setup.APK" counts; a null path is not an apk.
        return path != null && path.toLowerCase(Locale.ENGLISH).endsWith(".apk");
    }

    /**
     * The media store's content uri of a received file, which other apps may read when granted;
     * null when the media store does not hold the file.
     */
    public static Uri getFileUri(String path) {
        Context context = HwShareApplication.getAppContext();
        if (context == null || path == null) {
            return null;
        }
        // Queries the "external" volume's files table on its data column, which holds the file
        // path; the first matching row's id is appended to this uri, so id 42 gives the files uri
        // ending in /42.
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            // A rejected query or a missing read permission is logged, and the method returns null
            // instead of throwing.
            HwShareLog.logError(TAG, "query file uri failed");
        }
        return null;
    }

    /**
     * Adds a single received image or video to the media store, then opens it.
     */
    public static void scanMediaFile(String path) {
        Context context = HwShareApplication.getAppContext();
        if (context == null || path == null) {
            return;
        }
        // The callback runs once the scan ends; a null uri means the file was not added, and the
        // user goes to jumpToHidisk instead.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (scannedPath, uri) -> {
            if (uri == null) {
                ShareUiUtils.jumpToHidisk(null);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type comes from the resolver so that a matching viewer is chosen, and the read
            // grant lets that viewer open the uri.
            intent.setDataAndType(uri, context.getContentResolver().getType(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ShareUiUtils.jumpToHidisk(null);
            }
        });
    }
}
