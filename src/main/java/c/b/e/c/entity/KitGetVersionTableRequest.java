/*
 * Serializes a kit_query_version_table request that names one kit category in its body.
 * KitResponseFactory maps the matching reply to KitGetVersionTableResponse.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitGetVersionTableRequest extends BaseKitRequest {

    private String appId;

    private String sessionId;

    private String pkgName;

    private int sdkVersion;

    private String kitCategory;

    public KitGetVersionTableRequest(String appId, String sessionId, String pkgName,
                                     int sdkVersion, String kitCategory) {
        this.appId = appId;
        this.sessionId = sessionId;
        this.pkgName = pkgName;
        this.sdkVersion = sdkVersion;
        this.kitCategory = kitCategory;
    }

    /**
     * The output has the shape
     * {"header":{"srv_name":"kit","api_name":"kit_query_version_table",...},"body":{"kit_category":category}}.
     * A null category leaves the body as an empty object.
     */
    public String toJsonString() {
        JSONObject header = this.buildHeader("kit_query_version_table", this.appId,
                this.pkgName, this.sdkVersion, this.sessionId);
        JSONObject body = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            body.put("kit_category",this.kitCategory);
            jsonObj.put("header", header);
            jsonObj.put("body", body);
        } catch (JSONException ex) {
            KitLogger.logError("KitGetVersionTableRequest",
                    "buildEntity exception, " + ex.getMessage());
        }

        return jsonObj.toString();
    }
}
