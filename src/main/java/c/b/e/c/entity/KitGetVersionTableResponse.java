/*
 * Keeps the kit_version_table object from a reply body as a raw JSONObject and leaves its
 * interpretation to callers.
 */
package c.b.e.c.entity;

import kit.log.KitLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitGetVersionTableResponse extends KitResponseEntity {

    /**
     * Null until a reply containing the table is parsed. If kit_version_table is present but not
     * an object, getJSONObject throws; the exception is logged and the field stays null.
     */
    private JSONObject versionTable;

    @Override
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            KitLogger.logError("KitGetVersionTableResponse",
                    "parse Json failed jsonObject is null");
            return;
        }
        try {
            Object bodyObj;
            if (jsonObject.has("body") && (bodyObj = jsonObject.get("body")) instanceof JSONObject) {
                JSONObject body = (JSONObject) bodyObj;
                if (body.has("kit_version_table")) {
                    this.versionTable = body.getJSONObject("kit_version_table");
                }
            }
        } catch (JSONException ex) {
            KitLogger.logError("KitGetVersionTableResponse",
                    "parse Json Exception");
        }
    }

    /**
     * Returns the stored object itself, so any change a caller makes shows up in later calls.
     */
    public JSONObject getVersionTable() {
        return this.versionTable;
    }
}
