/*
 * Drives the bind of an app uid. initApp registers the uid in the shared AppDataStore and creates
 * its listener lists in the agent. It then requests permissions and signature with adapters that
 * call back onPermissionResult and onSignatureResult. Each callback sets its flag under a lock,
 * and once both flags are set the bind listener gets the combined result code. checkPermission
 * reads stored data only after a successful permission fetch.
 */
package app.access.agent;

import android.os.Looper;

import app.access.AccessManager;
import com.huawei.android.hwshare.utils.LogUtil;
import kit.client.KitApiClient;

/**
 * AccessController Class
 *
 */
public class AccessController implements AccessService {
    private AppDataStore appData = new AppDataStore();

    /**
     * Static, so the flag update and the check are serialized across every controller instance.
     */
    private static final Object lock = new Object();

    private AccessManager.AppBindListener appBindListener;

    private AccessAgent agent;

    /**
     * AccessController Construction Method
     *
     * @param packageName packageName
     * @param looper Looper
     * @param kitClient KitClient
     */
    public AccessController(String packageName, Looper looper, KitApiClient kitClient) {
        this.agent = new AccessAgent(looper, kitClient, appData, packageName);
    }

    private void notifyAppBind(int appUid) {
        AccessManager.AppBindListener listener = this.appBindListener;
        if (listener != null) {
            // Example: signature code 0 and permission code 800 (a timeout before any answer)
            // report 800; a nonzero signature code is reported whatever the permission code is.
            listener.onAppBind(appUid, appData.getResultCode(appUid));
        } else {
            LogUtil.debug("AccessController", "No listener to notify onAppBind");
        }
    }

    /**
     * Interface that is notified when a validation has completed
     *
     */
    public interface ValidationListener {
        /**
         * onValidated Method
         */
        void onValidated();
    }

    /**
     * onSignatureResult Method
     *
     */
    final void onSignatureResult(int appUid) {
        synchronized (lock) {
            appData.setNotifyInitFlags(appUid, false, true);
            if (appData.canNotifyInit(appUid)) {
                LogUtil.debug("AccessController", "onSignatureResult Notify begin ", appUid);
                notifyAppBind(appUid);
            }
        }
    }

    @Override
    public void setAppBindListener(AccessManager.AppBindListener listener) {
        this.appBindListener = listener;
        if (listener == null) {
            LogUtil.warn("AccessController", "appBindListener is null !");
        }
    }

    @Override
    public void initApp(String pkg, int appUid) {
        // Registration must come first, because requestPermissions reads the appId, and an
        // unregistered uid has none and would be answered at once.
        appData.registerApp(appUid, pkg);
        agent.initListeners(appUid);
        agent.requestPermissions(appUid, new PermissionResultAdapter(this, appUid));
        agent.requestSignature(appUid, new SignatureResultAdapter(this, appUid));
    }

    @Override
    public void reset() {
        agent.clear();
        appData.clear();
    }

    @Override
    public boolean checkPermission(int appUid, String pkg) {
        if (appData.isPermissionResultValid(appUid)) {
            // True only if the signature was authorized and the package is in the stored list.
            return appData.hasPermission(appUid, pkg);
        }
        // Otherwise this starts a fetch with no listener and answers false for now; a later call
        // may see the result.
        agent.requestPermissions(appUid, null);
        return false;
    }

    /**
     * onPermissionResult Method
     *
     */
    final void onPermissionResult(int appUid) {
        synchronized (lock) {
            appData.setNotifyInitFlags(appUid, true, false);
            if (appData.canNotifyInit(appUid)) {
                LogUtil.debug("AccessController", "onPermissionResult Notify begin ", appUid);
                notifyAppBind(appUid);
            }
        }
    }

}
