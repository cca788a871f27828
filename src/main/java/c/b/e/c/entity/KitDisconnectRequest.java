/*
 * Builds the JSON text of a disconnect request. It holds a single "header" object, made by the
 * inherited buildHeader from the app id, package name, SDK version and session token.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitDisconnectRequest extends BaseKitRequest {
    String appId;
    String packageName;
    int sdkVersion;
    String token;

    public KitDisconnectRequest(String appId, String packageName, int sdkVersion, String token) {
        this.appId = appId;
        this.packageName = packageName;
        this.sdkVersion = sdkVersion;
        this.token = token;
    }

    public String toJson() {
        JSONObject header = buildHeader("kit_disconnect", this.appId, this.packageName, this.sdkVersion, this.token);
        JSONObject entity = new JSONObject();
        try {
            entity.put("header", header);
        } catch (JSONException ex) {
            KitLogger.logError("KitDisconnectRequest", "buildEntity exception, " + ex.getMessage());
        }
        return entity.toString();
    }
}
