/*
 * Maps a reply's header.api_name to a new, empty response entity of the matching type, which
 * KitAidlCallback then fills with parseJson. The factory is a stateless singleton. Each call
 * parses the payload string itself and creates a new entity by reflection, so entities are never
 * shared between replies. Unknown names, a missing header and malformed JSON all yield null.
 */
package c.b.e.c.router;

import android.text.TextUtils;

import kit.log.KitLogger;
import c.b.e.c.entity.KitCheckAuthSignatureResponse;
import c.b.e.c.entity.KitConnectResponse;
import c.b.e.c.entity.KitGetPermissionListResponse;
import c.b.e.c.entity.KitGetVersionTableResponse;
import c.b.e.c.entity.EmptyResponse;
import c.b.e.c.entity.KitResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class KitResponseFactory {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static KitResponseFactory instance = new KitResponseFactory();

    private KitResponseFactory() {
    }

    public static KitResponseFactory getInstance(){
        return instance;
    }

    /**
     * Creates the response entity matching the given api name, or null if the name is unknown.
     */
    private KitResponseEntity createEntity(String kitNaming) {
        // Class.newInstance needs each entity class to have an accessible no-argument constructor.
        // The Throwable catch turns any reflection failure into a logged null. A kit_disconnect
        // reply maps to EmptyResponse.
        try {
            if (kitNaming.equals("kit_connect")) {
                KitResponseEntity entity = KitConnectResponse.class.newInstance();
                return entity;
            } else if (kitNaming.equals("kit_query_permission_list")) {
                KitResponseEntity entity = KitGetPermissionListResponse.class.newInstance();
                return entity;
            } else if (kitNaming.equals("kit_disconnect")) {
                KitResponseEntity entity = EmptyResponse.class.newInstance();
                return entity;
            } else if (kitNaming.equals("kit_check_authorized_signature")) {
                KitResponseEntity entity = KitCheckAuthSignatureResponse.class.newInstance();
                return entity;
            } else if (kitNaming.equals("kit_query_version_table")) {
                KitResponseEntity entity = KitGetVersionTableResponse.class.newInstance();
                return entity;
            } else {
                // A name matching none of the five branches falls through to the null return after
                // logging.
                KitLogger.logError("MessageCenter", "other message" + kitNaming);
            }
        } catch (Throwable ex) {
            KitLogger.logError("MessageCenter", "getRespEntityByKitNaming Exception");
        }
        return null;
    }

    /**
     * For example, {"header":{"api_name":"kit_connect"}} yields a KitConnectResponse. An empty
     * api_name never reaches createEntity and yields null. A header that is not an object makes
     * getJSONObject throw; the exception is logged and the result is null.
     */
    public KitResponseEntity getResponseEntity(String aidlResp) {
        KitResponseEntity result = null;
        try {
            JSONObject jsonResp = new JSONObject(aidlResp);
            if (jsonResp.has("header")) {
                jsonResp = jsonResp.getJSONObject("header");
                if (jsonResp.has("api_name")) {
                    String apiName = jsonResp.getString("api_name");
                    if (!TextUtils.isEmpty(apiName)) {
                        result = this.createEntity(apiName);
                    }
                }
            }
        } catch (JSONException ex) {
            KitLogger.logError("MessageCenter", "getRespEntity error. " + ex.getMessage());
        }
        return result;
    }
}
