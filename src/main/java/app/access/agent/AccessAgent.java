/*
 * Fetches each app uid's signature check and permission list from the remote client, stores the
 * results in the shared AppDataStore and wakes the listeners waiting on them. Each uid has one
 * listener list per kind, and an empty list means no fetch is pending. The first request schedules
 * a 3000 ms timeout and sends the remote call, while later requests only join the list. The list
 * is drained by whichever comes first, the remote callback arriving through the callback adapters
 * or the timeout task, and draining leaves it empty for the next fetch.
 */
package app.access.agent;

import android.os.Looper;
import android.text.TextUtils;

import app.access.agent.AccessController.ValidationListener;
import app.handler.DelayedTaskHandler;
import com.huawei.android.hwshare.utils.LogUtil;
import c.b.e.c.entity.KitCheckAuthSignatureResponse;
import c.b.e.c.entity.KitGetPermissionListResponse;
import c.b.e.c.entity.KitResponseEntity;
import kit.client.KitApiClient;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AccessAgent Class
 *
 */
public class AccessAgent {
    private KitApiClient remote;

    /**
     * Package name handed in by the controller; sent as the first argument of every permission
     * request.
     */
    private String appId;

    private AppDataStore appDataStore;

    /**
     * Timeouts are scheduled and cancelled by uid, with one handler per kind, so cancelling a
     * signature timeout does not touch a pending permission timeout.
     */
    private final DelayedTaskHandler signatureHandler;

    private final DelayedTaskHandler permissionHandler;

    /**
     * Keys exist only for uids passed to initListeners. A missing key makes requests answer at
     * once and makes notifications a logged no-op.
     */
    private Map<Integer, CopyOnWriteArrayList<ValidationListener>> permissionListeners =
            new ConcurrentHashMap<>();

    private Map<Integer, CopyOnWriteArrayList<ValidationListener>> signatureListeners =
            new ConcurrentHashMap<>();

    /**
     * AccessAgent Construction Method
     *
     * @param looper Looper
     * @param remote Remote
     * @param appInfos AppDataStore
     * @param appId AppId
     */
    public AccessAgent(Looper looper, KitApiClient remote, AppDataStore appInfos, String appId) {
        this.remote = remote;
        this.appDataStore = appInfos;
        this.appId = appId;
        this.signatureHandler = new DelayedTaskHandler(looper);
        this.permissionHandler = new DelayedTaskHandler(looper);
    }

    final void notifyPermissionResult(int appUid) {
        notifyListeners(appUid, permissionListeners);
    }

    final void notifySignatureResult(int appUid) {
        notifyListeners(appUid, signatureListeners);
    }

    void onSignatureCallback(int resultCode, KitResponseEntity responseData) {
        if (!(responseData instanceof KitCheckAuthSignatureResponse)) {
            LogUtil.warn("AccessAgent", "onSignatureCallback get unexpected entity type");
            return;
        }
        KitCheckAuthSignatureResponse response = (KitCheckAuthSignatureResponse) responseData;
        int appUid = response.getAppUid();
        LogUtil.info("AccessAgent", "onSignatureCallback result ", resultCode,
                " appUid ", appUid);
        // The result is stored even when the timeout already ran, so later validity checks see it,
        // although no listener is woken for it.
        appDataStore.setAuthorizedSignature(appUid, resultCode, response.isAuthorized());
        // only notify if the timeout task has not fired yet
        if (signatureHandler.cancel(appUid)) {
            notifySignatureResult(appUid);
        }
    }

    /**
     * clear Method
     */
    public void clear() {
        // Waiting listeners are dropped without being called; a callback or timeout arriving
        // afterwards finds no list and only logs.
        permissionListeners.clear();
        signatureListeners.clear();
    }

    void onPermissionCallback(int resultCode, KitResponseEntity responseData) {
        if (!(responseData instanceof KitGetPermissionListResponse)) {
            LogUtil.warn("AccessAgent", "onPermissionsCallback get unexpected entity type");
            return;
        }
        KitGetPermissionListResponse response = (KitGetPermissionListResponse) responseData;
        int appUid = response.getAppUid();
        LogUtil.info("AccessAgent", "onPermissionsCallback result ", resultCode,
                " appUid ", appUid);
        appDataStore.setPermissionList(appUid, resultCode, response.getPermissionList());
        // only notify if the timeout task has not fired yet
        if (permissionHandler.cancel(appUid)) {
            notifyPermissionResult(appUid);
        }
    }

    /**
     * initListeners Method
     *
     * @param appUid AppUid
     */
    public void initListeners(int appUid) {
        // Replaces any earlier lists for this uid, so listeners still waiting from a previous init
        // are discarded. This must run before the requests, or they treat the uid as unknown and
        // answer at once.
        CopyOnWriteArrayList<ValidationListener> permissionValidationListeners
                = new CopyOnWriteArrayList<>();
        permissionListeners.put(appUid, permissionValidationListeners);

        CopyOnWriteArrayList<ValidationListener> signatureValidationListeners
                = new CopyOnWriteArrayList<>();
        signatureListeners.put(appUid, signatureValidationListeners);
    }

    /**
     * requestSignature Method
     *
     * @param appUid AppUid
     * @param listener Listener
     */
    public void requestSignature(int appUid, ValidationListener listener) {
        CopyOnWriteArrayList<ValidationListener> signatureValidationListeners =
                signatureListeners.get(appUid);
        // Waits only when the stored signature code is not 0 and the uid has a list; otherwise the
        // listener is answered at once.
        if (!appDataStore.isSignatureResultValid(appUid) && signatureValidationListeners != null) {
            if (signatureValidationListeners.isEmpty()) {
                if (listener != null) {
                    signatureValidationListeners.add(listener);
                }
                // The timeout is scheduled before sending, so it already exists when the callback
                // tries to cancel it. With a null listener the list stays empty, so the next call
                // sends another request.
                signatureHandler.schedule(appUid, 3000L, new SignatureTimeoutTask(this, appUid));

                remote.sendRequestByCode(appUid, new SignatureCallbackAdapter(this));
                LogUtil.info("AccessAgent", "pullSignature appUid ", appUid);
            } else {
                if (listener != null) {
                    signatureValidationListeners.add(listener);
                } else {
                    LogUtil.debug("AccessAgent", "listeners is null, appUid ", appUid);
                }
            }
        } else {
            if (listener != null) {
                listener.onValidated();
            }
        }
    }

    /**
     * requestPermissions Method
     *
     * @param appUid AppUid
     * @param listener Listener
     */
    public void requestPermissions(int appUid, ValidationListener listener) {
        CopyOnWriteArrayList<ValidationListener> permissionValiationListeners =
                permissionListeners.get(appUid);
        // Answers at once when the uid has no list, has no appId, or already holds a permission
        // code of 0. An app registered with an empty appId starts at code 0 and so never fetches.
        boolean isAppIdInvalid = permissionValiationListeners == null
                || TextUtils.isEmpty(appDataStore.getAppId(appUid));
        boolean canGetPermissions = appDataStore.isPermissionResultValid(appUid);
        if (isAppIdInvalid || canGetPermissions) {
            if (listener != null) {
                listener.onValidated();
            }
            return;
        }

        if (permissionValiationListeners.isEmpty()) {
            if (listener != null) {
                permissionValiationListeners.add(listener);
            }
            // Same order as for signatures: first the timeout, then the request carrying this
            // package name and the app's appId.
            permissionHandler.schedule(appUid, 3000L, new PermissionTimeoutTask(this, appUid));

            remote.sendRequestWithPackage(appId, appUid, appDataStore.getAppId(appUid),
                    new PermissionCallbackAdapter(this));
            LogUtil.info("AccessAgent", "pullPermissionList appUid ", appUid);
        } else {
            if (listener != null) {
                permissionValiationListeners.add(listener);
            } else {
                LogUtil.debug("AccessAgent", "listeners is null, appUid ", appUid);
            }
        }
    }

    private void notifyListeners(int appUid,
            Map<Integer, CopyOnWriteArrayList<ValidationListener>> listeners) {
        CopyOnWriteArrayList<ValidationListener> validationListeners = listeners.get(appUid);
        if (validationListeners == null) {
            LogUtil.info("AccessAgent", "notifyResult appUid Error, appUid ", appUid);
            return;
        }
        // The copy-on-write iterator walks a snapshot, so removing each listener before calling it
        // is allowed and leaves the list empty, which lets the next request start a new fetch. A
        // listener added during the loop is not in the snapshot and waits for the next result.
        Iterator<ValidationListener> iterator = validationListeners.iterator();
        LogUtil.debug("AccessAgent", "notifyResult appUid begin, listeners exist ",
                iterator.hasNext());
        while (iterator.hasNext()) {
            ValidationListener listener = iterator.next();
            validationListeners.remove(listener);
            listener.onValidated();
        }
    }
}
