/*
 * Serializes a request that asks the service whether the calling app's signature is authorized.
 * The output string has the form {"header":...,"body":{"app_Uid":uid}}. The header's api name,
 * kit_check_authorized_signature, is the key KitResponseFactory maps back to
 * KitCheckAuthSignatureResponse.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitCheckAuthSignatureRequest extends BaseKitRequest {

    private int appUid;

    private String appId;

    private String sessionId;

    private String pkgName;

    private int sdkVersion;


    public KitCheckAuthSignatureRequest(int appUid, String appId, String sessionId, String pkgName, int sdkVersion) {
        this.appUid = appUid;
        this.appId = appId;
        this.sessionId = sessionId;
        this.pkgName = pkgName;
        this.sdkVersion = sdkVersion;
    }

    public String toJsonString() {
        JSONObject header = this.buildHeader("kit_check_authorized_signature",
                this.appId, this.pkgName, this.sdkVersion, this.sessionId);

        JSONObject body = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            // The key is spelled app_Uid with a capital U, the same key the response parser reads
            // back. If a JSONException occurs, it is only logged and whatever was already put is
            // serialized.
            body.put("app_Uid", this.appUid);
            jsonObj.put("header", header);
            jsonObj.put("body", body);
        } catch (JSONException ex) {
            KitLogger.logError("KitCheckAuthSignatureRequest", "buildEntity exception, " + ex.getMessage());
        }

        return jsonObj.toString();
    }
}
