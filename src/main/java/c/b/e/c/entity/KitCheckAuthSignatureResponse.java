/*
 * Reads the authorization verdict and app uid from the body of a kit_check_authorized_signature
 * reply. KitAidlCallback fills it through parseJson and passes it to the result handler.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitCheckAuthSignatureResponse extends KitResponseEntity {
    /**
     * Stays false when the body or the flag is missing, so a reply without the flag reads as not
     * authorized.
     */
    private boolean authorized;

    private int appUid;

    @Override
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            KitLogger.logError("KitCheckAuthSignatureResponse",
                    "parse Json failed jsonObject is null");
            return;
        }
        try {
            Object bodyObj;
            // A body that is present but not an object, for example a string, is skipped silently
            // and leaves both fields at their defaults.
            if (jsonObject.has("body") && (bodyObj = jsonObject.get("body")) instanceof JSONObject) {
                JSONObject body = (JSONObject) bodyObj;
                if (body.has("is_authorized_signature")) {
                    // getString coerces a JSON boolean to its text form. Boolean.parseBoolean then
                    // yields true only for "true", ignoring case, so a value like "yes" gives
                    // false.
                    this.authorized = Boolean.parseBoolean(body.getString("is_authorized_signature"));
                }

                if (body.has("app_Uid")) {
                    this.appUid = body.getInt("app_Uid");
                }
            }
        } catch (JSONException ex) {
            KitLogger.logError("KitCheckAuthSignatureResponse",
                    "parse Json Exception");
        }
    }

    public boolean isAuthorized() {
        return this.authorized;
    }

    public int getAppUid() {
        return this.appUid;
    }
}
