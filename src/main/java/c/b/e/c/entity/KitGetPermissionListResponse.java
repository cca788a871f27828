/*
 * Parses a kit_query_permission_list reply. The body holds the permissions as one bracketed,
 * comma-separated string, which is split into a list, and it also holds the app uid.
 */
package c.b.e.c.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitGetPermissionListResponse extends KitResponseEntity {

    /**
     * Starts as an empty mutable list. After a non-trivial parse it is replaced by a fixed-size
     * Arrays.asList view, so callers must not add or remove entries.
     */
    private List<String> permissionList = new ArrayList<>();

    private int appUid;

    @Override
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            KitLogger.logError("KitGetPermissionListResponse",
                    "parse Json failed jsonObject is null");
            return;
        }
        // The empty default means that a missing body, a missing key or a JSONException all leave
        // the list unchanged instead of failing.
        String permissionListStr = "";
        try {
            Object bodyObj;
            if (jsonObject.has("body") && (bodyObj = jsonObject.get("body")) instanceof JSONObject) {
                JSONObject body = (JSONObject) bodyObj;
                permissionListStr = body.has("permission_list") ?
                        body.getString("permission_list") : "";
                if (body.has("app_Uid")) {
                    this.appUid = body.getInt("app_Uid");
                }
            }
        } catch (JSONException e) {
            KitLogger.logError("KitGetPermissionListResponse",
                    "parse Json Exception");
        }

        // the list comes as one string wrapped in brackets, entries separated by commas
        if (permissionListStr.length() > 2) {
            permissionListStr = permissionListStr.substring(1, permissionListStr.length() - 1);
            this.permissionList = Arrays.asList(permissionListStr.replace(" ", "").split(","));
            KitLogger.logInfo("KitGetPermissionListResponse", this.permissionList.toString());
        }
    }

    public List<String> getPermissionList() {
        return this.permissionList;
    }

    public int getAppUid() {
        return this.appUid;
    }
}
