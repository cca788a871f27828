/*
 * Extracts the session id from the header of a kit_connect reply. It is the only response type
 * here that reads from the header instead of the body.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitConnectResponse extends KitResponseEntity {

    private String sessionId;

    @Override
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            KitLogger.logError("KitConnectResponse",
                    "parse Json failed jsonObject is null");
            return;
        }

        try {
            // If the header is absent or not an object, sessionId stays null and getSessionId
            // returns null, so callers must check for null before using it.
            if (jsonObject.has("header") && jsonObject.get("header") instanceof JSONObject) {
                JSONObject headerObj = (JSONObject) jsonObject.get("header");
                if (headerObj.has("session_id")) {
                    // getString coerces non-string values, so a numeric session_id such as 42 is
                    // stored as "42".
                    this.sessionId = headerObj.getString("session_id");
                }
            }
        } catch (JSONException ex) {
            KitLogger.logError("KitConnectResponse",
                    "parseEntity exception, " + ex.getMessage());
        }
    }

    public String getSessionId() {
        return this.sessionId;
    }
}
