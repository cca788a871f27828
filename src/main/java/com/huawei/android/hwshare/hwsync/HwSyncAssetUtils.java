/*
 * Stores and reads two password records for this app through the platform asset manager, one
 * tagged "old_password" and one "current_password" in its extra-info field. Both updatePassword
 * and getPassword first call getAssetHandler, which lists the app's records and picks the handle
 * of the one whose tag matches the isOld choice. updatePassword rewrites that record by handle, or
 * falls back to addPassword to insert a new one when no handle is found. getPassword selects by
 * handle and returns the stored asset text. Bad input, nonzero result codes and library exceptions
 * are reported as -1 or an empty Optional rather than thrown.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.security.hwassetmanager.HwAssetManager;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

class HwSyncAssetUtils {
    /**
     * Returns 0 on success and -1 on a handled failure. A null context or empty password fails
     * before the asset manager is touched, and isOld picks which of the two tagged records is
     * written.
     */
    public static int updatePassword(Context context, String newPwd, boolean isOld) {
        HwShareLog.logInfo("HwSyncAssetUtils", "updatePassword");
        if (context == null || TextUtils.isEmpty(newPwd)) {
            HwShareLog.logError("HwSyncAssetUtils", "updatePassword: invalid parameters");
            return -1;
        }
        // A lookup that fails is treated the same as no stored record, so a failed select also
        // leads to an insert attempt.
        Optional<String> optAssetHandler = getAssetHandler(context, isOld);
        if (!optAssetHandler.isPresent()) {
            HwShareLog.logInfo("HwSyncAssetUtils", "updatePassword: getAssetHandler fail, try addPassword");
            return addPassword(context, newPwd, isOld);
        }
        Bundle source = new Bundle();
        source.putInt(HwAssetManager.BUNDLE_ASSETTYPE, 0);
        source.putString(HwAssetManager.BUNDLE_APPTAG, context.getPackageName());
        source.putString(HwAssetManager.BUNDLE_AEADASSET, newPwd);
        // The batch field is always the fixed value "default_username", so the records are told
        // apart by the extra-info tag set below.
        source.putString(HwAssetManager.BUNDLE_BATCHASSET, "default_username");
        // The handle from the lookup names which stored record is replaced.
        source.putString(HwAssetManager.BUNDLE_ASSETHANDLE, optAssetHandler.get());
        String extInfo = isOld ? "old_password" : "current_password";
        source.putString(HwAssetManager.BUNDLE_EXTINFO, extInfo);
        try {
            HwAssetManager.AssetResult result = HwAssetManager.getInstance().assetUpdate(context, source);
            // Any nonzero result code counts as failure, and the code itself is only logged.
            if (result.resultCode != 0) {
                HwShareLog.logError("HwSyncAssetUtils", "updatePassword: assetUpdate fail: " + result.resultCode);
                return -1;
            }
            HwShareLog.logDetail("HwSyncAssetUtils", "result code: ", Integer.valueOf(result.resultCode),
                ", result info: ", result.resultInfo);
            return 0;
        } catch (NoExtAPIException e) {
            HwShareLog.logError("HwSyncAssetUtils", "updatePassword: assetUpdate Exception: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Inserts a fresh record with the same fields as updatePassword but without a handle. The tag
     * is written so later lookups can find it. It assumes the caller has already rejected a null
     * context.
     */
    private static int addPassword(Context context, String psw, boolean isOld) {
        HwShareLog.logInfo("HwSyncAssetUtils", "addPassword");
        Bundle source = new Bundle();
        source.putInt(HwAssetManager.BUNDLE_ASSETTYPE, 0);
        source.putString(HwAssetManager.BUNDLE_APPTAG, context.getPackageName());
        String extInfo = isOld ? "old_password" : "current_password";
        source.putString(HwAssetManager.BUNDLE_AEADASSET, psw);
        source.putString(HwAssetManager.BUNDLE_BATCHASSET, "default_username");
        source.putString(HwAssetManager.BUNDLE_EXTINFO, extInfo);
        try {
            HwAssetManager.AssetResult result = HwAssetManager.getInstance().assetInsert(context, source);
            if (result.resultCode != 0) {
                HwShareLog.logError("HwSyncAssetUtils", "addPassword: assetInsert fail: " + result.resultCode);
                return -1;
            }
            HwShareLog.logDetail("HwSyncAssetUtils", "result code: ", Integer.valueOf(result.resultCode),
                ", result info: ", result.resultInfo);
            return 0;
        } catch (NoExtAPIException e) {
            HwShareLog.logError("HwSyncAssetUtils", "addPassword: assetInsert Exception: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns the handle of this app's record tagged for isOld. It returns empty when the select
     * fails, yields no list, or no entry matches.
     */
    private static Optional<String> getAssetHandler(Context context, boolean isOld) {
        HwShareLog.logInfo("HwSyncAssetUtils", "getAssetHandler");
        Bundle source = new Bundle();
        source.putInt(HwAssetManager.BUNDLE_ASSETTYPE, 0);
        source.putString(HwAssetManager.BUNDLE_APPTAG, context.getPackageName());
        // This listing uses reset flag 1 and no handle, while getPassword reads one record with
        // flag 0 plus a handle.
        source.putInt(HwAssetManager.BUNDLE_RESETFLAG, 1);
        // The tag is not sent in the query; instead it is matched against each returned entry's
        // ExtInfo below.
        String extInfo = isOld ? "old_password" : "current_password";
        try {
            HwAssetManager.AssetResult result = HwAssetManager.getInstance().assetSelect(context, source);
            if (result.resultCode != 0) {
                HwShareLog.logError("HwSyncAssetUtils", "getAssetHandler: assetSelect fail: " + result.resultCode);
                return Optional.empty();
            } else if (result.resultInfo == null) {
                HwShareLog.logError("HwSyncAssetUtils", "getAssetHandler: result.resultInfo is null");
                return Optional.empty();
            } else {
                HwShareLog.logDetail("HwSyncAssetUtils", "getAssetHandler: result code: ",
                    Integer.valueOf(result.resultCode), ", result info: ",
                    result.resultInfo, ", size: ", Integer.valueOf(result.resultInfo.size()));
                // Entries are scanned from last to first, so if several carry the same tag, the
                // last one in the list wins. Example: with tags current, old, current and isOld
                // false, index 2 is checked first and its handle is returned.
                int i = result.resultInfo.size() - 1;
                while (i >= 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.resultInfo.get(i));
                        if (extInfo.equals(jsonObject.getString("ExtInfo"))) {
                            return Optional.of(jsonObject.getString("AssetHandle"));
                        }
                    } catch (JSONException e) {
                        // A malformed entry, or one lacking either key, is logged and skipped, and
                        // the scan moves to the previous index.
                        HwShareLog.logError("HwSyncAssetUtils", "getAssetHandler: JSONException: " + e.getMessage());
                    }
                    i--;
                }
                return Optional.empty();
            }
        } catch (NoExtAPIException e2) {
            HwShareLog.logError("HwSyncAssetUtils", "getAssetHandler: assetSelect Exception: " + e2.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Returns the stored text of the isOld record. It returns empty when the context is null, no
     * record carries that tag, or the read fails.
     */
    public static Optional<String> getPassword(Context context, boolean isOld) {
        HwShareLog.logInfo("HwSyncAssetUtils", "getPassword");
        if (context == null) {
            HwShareLog.logError("HwSyncAssetUtils", "getPassword: invalid parameters");
            return Optional.empty();
        }
        Optional<String> optAssetHandler = getAssetHandler(context, isOld);
        if (!optAssetHandler.isPresent()) {
            HwShareLog.logInfo("HwSyncAssetUtils", "getPassword: getAssetHandler fail");
            return Optional.empty();
        }
        Bundle source = new Bundle();
        source.putInt(HwAssetManager.BUNDLE_ASSETTYPE, 0);
        source.putInt(HwAssetManager.BUNDLE_RESETFLAG, 0);
        source.putString(HwAssetManager.BUNDLE_ASSETHANDLE, optAssetHandler.get());
        source.putString(HwAssetManager.BUNDLE_APPTAG, context.getPackageName());
        try {
            HwAssetManager.AssetResult result = HwAssetManager.getInstance().assetSelect(context, source);
            if (result.resultCode != 0) {
                HwShareLog.logError("HwSyncAssetUtils", "getPassword: assetSelect fail: " + result.resultCode);
                return Optional.empty();
            } else if (result.resultInfo == null) {
                HwShareLog.logError("HwSyncAssetUtils", "getPassword: result.resultInfo is null");
                return Optional.empty();
            } else {
                try {
                    // Only the first returned entry is read; its AEADAsset field holds the
                    // password written by updatePassword or addPassword.
                    return Optional.of(new JSONObject(result.resultInfo.get(0)).getString("AEADAsset"));
                } catch (JSONException e) {
                    HwShareLog.logError("HwSyncAssetUtils", "getPassword: JSONException: " + e.getMessage());
                    return Optional.empty();
                }
            }
        } catch (NoExtAPIException e2) {
            HwShareLog.logError("HwSyncAssetUtils", "getPassword: assetSelect Exception: " + e2.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Support depends only on the current user id: 0 gives true and any other id gives false.
     */
    public static boolean isSupportAsset() {
        if (ActivityManagerEx.getCurrentUser() != 0) {
            HwShareLog.logInfo("HwSyncAssetUtils", "isSupportAsset: not USER_SYSTEM");
            return false;
        }
        HwShareLog.logInfo("HwSyncAssetUtils", "isSupportAsset");
        return true;
    }
}
