/*
 * Builds the shared JSON header that every request subclass places under "header". It carries the
 * api name, caller identity, sdk version, session id, a fresh transaction id from PackageUtil and
 * a false inner flag.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;
import kit.sdk.client.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseKitRequest {
    public BaseKitRequest() {
    }

    /**
     * If a JSONException occurs, the partly filled header is still returned after logging, so
     * callers never receive null. A null argument such as the sessionId that KitConnectRequest
     * passes makes JSONObject.put remove that key, so the header simply has no session_id entry.
     */
    public JSONObject buildHeader(String api, String appId, String pkgName, int sdkVersion, String sessionId) {
        JSONObject header = new JSONObject();

        try {
            header.put("srv_name", "kit");
            header.put("api_name", api);
            header.put("app_id", appId);
            header.put("pkg_name", pkgName);
            header.put("sdk_version", sdkVersion);
            header.put("session_id", sessionId);
            header.put("transaction_id", PackageUtil.generateTransactionId());
            header.put("inner_flag", false);
        } catch (JSONException ex) {
            KitLogger.logError("ResponseEntity", "buildJson Exception");
        }

        return header;
    }
}
