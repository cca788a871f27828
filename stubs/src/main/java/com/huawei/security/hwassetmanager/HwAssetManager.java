// Stand-in for the vendor OS's secure asset store: keeps its entries in this process, one store
// per application (so each start of the app on this host begins empty). An entry
// holds its handle, app tag, account, secret and extra info; a select by handle returns that
// entry with its secret, a select without one lists the app's entries by handle and extra info.
package com.huawei.security.hwassetmanager;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HwAssetManager {
    public static final String BUNDLE_ASSETTYPE = "AssetType";
    public static final String BUNDLE_APPTAG = "AppTag";
    public static final String BUNDLE_AEADASSET = "AEADAsset";
    public static final String BUNDLE_BATCHASSET = "BatchAsset";
    public static final String BUNDLE_ASSETHANDLE = "AssetHandle";
    public static final String BUNDLE_EXTINFO = "ExtInfo";
    public static final String BUNDLE_RESETFLAG = "ResetFlag";
    private static final int ERROR_NOT_FOUND = -1;
    private static final int ERROR_BAD_ENTRY = -2;
    private static final HwAssetManager INSTANCE = new HwAssetManager();

    private final Map<Context, Map<String, Bundle>> stores = new WeakHashMap<>();

    public static HwAssetManager getInstance() {
        return INSTANCE;
    }

    private Map<String, Bundle> entries(Context context) {
        return stores.computeIfAbsent(context.getApplicationContext(), app -> new LinkedHashMap<>());
    }

    public synchronized AssetResult assetInsert(Context context, Bundle source) {
        String handle = UUID.randomUUID().toString();
        Bundle entry = new Bundle(source);
        entry.putString(BUNDLE_ASSETHANDLE, handle);
        entries(context).put(handle, entry);
        return new AssetResult(0, null);
    }

    public synchronized AssetResult assetUpdate(Context context, Bundle source) {
        Bundle entry = entries(context).get(source.getString(BUNDLE_ASSETHANDLE));
        if (entry == null || !entry.getString(BUNDLE_APPTAG, "").equals(source.getString(BUNDLE_APPTAG))) {
            return new AssetResult(ERROR_NOT_FOUND, null);
        }
        entry.putAll(source);
        return new AssetResult(0, null);
    }

    public synchronized AssetResult assetSelect(Context context, Bundle source) {
        String appTag = source.getString(BUNDLE_APPTAG);
        String handle = source.getString(BUNDLE_ASSETHANDLE);
        List<String> found = new ArrayList<>();
        try {
            for (Bundle entry : entries(context).values()) {
                if (!entry.getString(BUNDLE_APPTAG, "").equals(appTag)
                        || (handle != null && !handle.equals(entry.getString(BUNDLE_ASSETHANDLE)))) {
                    continue;
                }
                JSONObject json = new JSONObject().put(BUNDLE_ASSETHANDLE, entry.getString(BUNDLE_ASSETHANDLE))
                    .put(BUNDLE_EXTINFO, entry.getString(BUNDLE_EXTINFO, ""));
                if (handle != null) {
                    json.put(BUNDLE_AEADASSET, entry.getString(BUNDLE_AEADASSET));
                }
                found.add(json.toString());
            }
        } catch (JSONException e) {
            return new AssetResult(ERROR_BAD_ENTRY, null);
        }
        return found.isEmpty() ? new AssetResult(ERROR_NOT_FOUND, null) : new AssetResult(0, found);
    }

    public static class AssetResult {
        public final int resultCode;
        public final List<String> resultInfo;

        AssetResult(int resultCode, List<String> resultInfo) {
            this.resultCode = resultCode;
            this.resultInfo = resultInfo;
        }
    }
}
