/*
 * Builds the kit_connect request, which has a header and no body. KitConnectResponse parses the
 * reply to get a session id.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitConnectRequest extends BaseKitRequest {
    String appId;

    String pkgName;

    int sdkVersion;

    public KitConnectRequest(String appId, String pkgName, int sdkVersion) {
        this.appId = appId;
        this.pkgName = pkgName;
        this.sdkVersion = sdkVersion;
    }

    public String toJsonString() {
        // No session id is passed here, so buildHeader's put drops the session_id key entirely.
        JSONObject header = this.buildHeader("kit_connect", this.appId,
                this.pkgName, this.sdkVersion, null);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("header", header);
        } catch (JSONException ex) {
            KitLogger.logError("KitConnectRequest",
                    "buildEntity exception, " + ex.getMessage());
        }
        return jsonObj.toString();
    }
}
