/*
 * Holds one version-table entry read from JSON: an SDK version, a service version and a
 * forced-update flag.
 */
package kit.update;

import android.text.TextUtils;

import app.log.NumberParser;
import org.json.JSONException;
import org.json.JSONObject;

public class KitVersion {
    private int forcedUpdate;
    private String sdkVersion;
    private String serviceVersion;

    private KitVersion(String sdkVersion, String serviceVersion, int forcedUpdate) {
        this.sdkVersion = sdkVersion;
        this.serviceVersion = serviceVersion;
        this.forcedUpdate = forcedUpdate;
    }

    public static KitVersion fromJson(JSONObject src) throws JSONException {
        if (src == null) {
            return null;
        }
        // optString yields an empty string for a missing key, so any absent or empty field makes
        // fromJson return null; a non-numeric flag such as "yes" becomes 1.
        String sdkVersion = src.optString("sdk_ver");
        String serviceVersion = src.optString("service_ver");
        String forcedUpdate = src.optString("forced_update_flag");
        return TextUtils.isEmpty(sdkVersion) || TextUtils.isEmpty(serviceVersion) || TextUtils.isEmpty(forcedUpdate) ? null : new KitVersion(sdkVersion, serviceVersion, NumberParser.parseIntOrDefault(forcedUpdate, 1));
    }
}
