/*
 * Receives a service reply over AIDL and passes its JSON payload to KitResponseFactory to get a
 * typed response entity. It then hands the status code, the header JSON and that entity to a
 * ResultHandler. The payload string is parsed twice: once here for the body and header, and once
 * inside the factory to read header.api_name.
 */
package c.b.e.c.entity;

import android.os.RemoteException;

import kit.client.ResultHandler;
import kit.log.KitLogger;
import c.b.e.c.router.KitResponseFactory;
import kit.sdk.ipc.aidl.api.IKitCallback;
import mobile.services.ipc.aidl.kit.KitMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class KitAidlCallback extends IKitCallback.Stub {

    private ResultHandler callback;

    public KitAidlCallback(ResultHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(KitMessage entity) throws RemoteException {
        KitLogger.logInfo("KitAIDLCallback", "call KitAIDLCallback");

        // With these defaults, a payload that has no header gives the handler 0 and "{}". For
        // example, {"body":{}} is reported as onResult(0, "{}", null).
        int statusCode = 0;
        JSONObject jsonResp = new JSONObject();
        KitResponseEntity respEntity = null;
        try {
            JSONObject newResp = new JSONObject(entity.payload);
            // The factory returns null for an unknown or missing api name. The null entity is
            // still passed to the handler.
            respEntity = KitResponseFactory.getInstance().getResponseEntity(entity.payload);
            if (respEntity != null) {
                respEntity.parseJson(newResp);
            } else {
                KitLogger.logError("KitAIDLCallback",
                        "response json is invalid, don't have KitNaming. ");
            }

            if (newResp.has("header")) {
                jsonResp = newResp.getJSONObject("header");
                if (jsonResp.has("status_code")) {
                    statusCode = jsonResp.getInt("status_code");
                    // A nonzero status is reported at once with the header text. Zero falls
                    // through to the final call, so the handler is invoked exactly once per reply.
                    if (statusCode != 0) {
                        this.callback.onResult(statusCode, jsonResp.toString(), respEntity);
                        return;
                    }
                }
            } else {
                KitLogger.logError("KitAIDLCallback",
                        "response json is invalid, don't have header. ");
            }
        } catch (JSONException ex) {
            KitLogger.logError("KitAIDLCallback",
                    "build json Object error.");
        }
        this.callback.onResult(statusCode, jsonResp.toString(), respEntity);
    }
}
