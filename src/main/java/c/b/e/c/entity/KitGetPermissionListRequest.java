/*
 * Serializes a kit_query_permission_list request for one kit category, app uid and sub app id.
 * Unlike the other requests, it takes no sdk version argument and puts the fixed constant 20700300
 * in the header.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitGetPermissionListRequest extends BaseKitRequest {

    private String kitCategory;

    private int appUid;

    private String subAppId;

    private String sessionId;

    private String appId;

    private String pkgName;

    public KitGetPermissionListRequest(String kitCategory, int appUid, String subAppId,
                                       String sessionId, String appId, String pkgName) {
        this.kitCategory = kitCategory;
        this.appUid = appUid;
        this.subAppId = subAppId;
        this.sessionId = sessionId;
        this.appId = appId;
        this.pkgName = pkgName;
    }

    public String toJsonString() {
        JSONObject header = this.buildHeader("kit_query_permission_list", this.appId,
                this.pkgName, 20700300, this.sessionId);

        JSONObject jsonObj = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null kitCategory or subAppId
            // is simply absent from the body. The uid, being an int, is always present.
            body.put("kit_category", this.kitCategory);
            body.put("app_Uid", this.appUid);
            body.put("sub_app_id", this.subAppId);

            jsonObj.put("header", header);
            jsonObj.put("body", body);
        } catch (JSONException ex) {
            KitLogger.logError("KitGetPermissionListRequest",
                    "buildJson Exception");
        }

        return jsonObj.toString();
    }
}
