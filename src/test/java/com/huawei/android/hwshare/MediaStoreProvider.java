/*
 * Answers media-store lookups by file path with a one-column _ID cursor. A query whose only
 * selection argument names an existing regular file gets one row, and any other query gets an
 * empty cursor. Each path gets its ID when it is first queried and keeps it for the life of the
 * provider; the write methods and getType do nothing.
 */
package com.huawei.android.hwshare;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The device's media store, as far as the app asks it: every file on the device has a row, found by its path. */
public final class MediaStoreProvider extends ContentProvider {
    /**
     * A path's ID is its index here plus one, and entries are never removed, so IDs stay stable.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Files.FileColumns._ID});
        // The URI, projection and selection text are ignored; a directory or a missing path yields
        // no row.
        if (args != null && args.length == 1 && new File(args[0]).isFile()) {
            if (!paths.contains(args[0])) {
                paths.add(args[0]);
            }
            // E.g. the first path queried gets 1 and a second gets 2, and querying the first again
            // still gives 1.
            cursor.addRow(new Object[] {paths.indexOf(args[0]) + 1L});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
