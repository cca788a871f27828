package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * A gallery app of the phone for Launch and the tests: embeds the share panel of this app's
 * package and drives it by name through reflactCall, as such a host does. With the intent's
 * streams it shares those files; with the text extra, that text; with the extra "album" true it
 * shares the streams as an album, a selection that its own provider lists.
 */
public class GalleryHost extends Activity {
    static final String AUTHORITY = "com.huawei.gallery.provider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context panelContext = createPackageContext("com.huawei.android.instantshare",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            int layout = panelContext.getResources().getIdentifier("layout_instantshare_main", "layout",
                    panelContext.getPackageName());
            View panel = LayoutInflater.from(panelContext).inflate(layout, null);
            setContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Object extra = getIntent().getExtras() == null ? null : getIntent().getExtras().get(Intent.EXTRA_STREAM);
            List<Object> streams = new ArrayList<>();
            if (extra instanceof List) {
                streams.addAll((List<?>) extra);
            } else if (extra != null) {
                streams.add(extra);
            }
            if (getIntent().getBooleanExtra("album", false)) {
                call(panel, "setShareInfo", Album.publish(streams));
            } else if (!streams.isEmpty()) {
                call(panel, "setShareInfoUris", streams);
            } else if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
                call(panel, "setShareInfoText", Collections.singletonList(getIntent().getStringExtra(Intent.EXTRA_TEXT)));
            }
            call(panel, "onStartView", new ArrayList<>());
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(View panel, String method, List<Object> params) throws ReflectiveOperationException {
        panel.getClass().getMethod("reflactCall", String.class, List.class).invoke(panel, method, params);
    }

    /** The gallery's provider: for a selection id, the rows of its photos with their files ("_data"). */
    public static class Album extends ContentProvider {
        private static final Map<String, List<String>> SELECTIONS = new HashMap<>();

        /** Publishes the photos as one album selection and returns the panel's setShareInfo params for it. */
        static List<Object> publish(List<Object> photos) {
            Robolectric.setupContentProvider(Album.class, AUTHORITY);
            String id = String.valueOf(SELECTIONS.size() + 1);
            List<String> paths = new ArrayList<>();
            long size = 0;
            for (Object photo : photos) {
                paths.add(((Uri) photo).getPath());
                size += new File(((Uri) photo).getPath()).length();
            }
            SELECTIONS.put(id, paths);
            String base = "content://" + AUTHORITY + "/";
            List<Object> params = new ArrayList<>();
            Collections.addAll(params, 2, (long) paths.size(), size, base + "selection", id,
                    base + "album/count", base + "album/items");
            return params;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            for (String path : SELECTIONS.getOrDefault(args == null ? null : args[0], Collections.emptyList())) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        /** The share engine clears a selection once every device got it. */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return SELECTIONS.remove(args == null ? null : args[0]) == null ? 0 : 1;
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
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
