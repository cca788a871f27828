/*
 * Coordinates a client connection to a remote service with access control, version-table loading
 * and update checks for one kit package, all on a private HandlerThread. The constructor builds
 * the client and the three controllers on that thread's Looper. setListener then connects, or goes
 * straight to notifyThenLoad if already connected. Connection events arrive through onConnected,
 * onConnectionSuspended and onResult. While the connection is suspended, app binds are queued in
 * mCachedApps and a reconnect is started. The next success replays the queue, and the next failure
 * reports each queued app as failed, in place of the normal notification path.
 */
package kit.manager;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import kit.client.ApiAvailability;
import kit.client.KitApiClient;
import kit.client.KitStatus;
import app.access.AccessManager;
import app.access.agent.AccessController;
import app.access.agent.AccessService;
import kit.update.CompatibleController;
import kit.update.DataController;
import kit.update.UpdateCallbacks;
import kit.update.UpdateReceiver;
import app.log.KitLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class KitManager implements KitApiClient.ConnectionListener, KitApiClient.ResultCallback {
    private static final String TAG = "KitManager";
    private Context mAppContext;
    private AccessManager.AppBindListener mAppListener;
    /**
     * Queued binds keyed by app uid; a second bind for the same uid while suspended replaces the
     * earlier app id.
     */
    private Map<Integer, String> mCachedApps;
    private DataController mCompatController;
    /**
     * Set by onConnectionSuspended and cleared by compare-and-set in onConnected or onResult, so
     * only the first of those callbacks after a suspension drains mCachedApps.
     */
    private AtomicBoolean mConnectionSuspended;
    private AccessService mKitController;
    private HandlerThread mLooperThread;
    private boolean mReleased;
    /**
     * Package-private so KitManagerCallback can report load results to it; null until setListener
     * is called.
     */
    AccessManager.PermissionListener mResultListener;
    private UpdateCallbacks mUpdateChecker;
    private KitApiClient mHmsApi;
    private String mKitPkgName;

    private static class LooperThread extends HandlerThread {
        LooperThread(String name) {
            super(name);
        }
    }

    public KitManager(Context context, String kitPkgName, String kitCategory) {
        this.mLooperThread = new LooperThread("KitManager");
        this.mReleased = false;
        // Runs on every construction, before the null-context check, so the log switches are read
        // even when construction stops early.
        KitLog.init();
        // With a null context the constructor stops here, leaving the client, controllers and map
        // unset.
        if (context == null) {
            KitLog.error(TAG, "Unexpected null context");
            return;
        }
        KitApiClient.Builder builder;
        this.mKitPkgName = kitPkgName;
        this.mAppContext = context.getApplicationContext();
        // The thread must be started before getLooper, which waits for the thread's Looper and
        // returns null if the thread is not alive.
        this.mLooperThread.start();
        Looper looper = this.mLooperThread.getLooper();
        if (looper == null) {
            KitLog.warn(TAG, "Unexpected null looper");
            return;
        }
        builder = new KitApiClient.Builder(this.mAppContext);
        builder.setConnectionListener(this);
        builder.setResultListener(this);
        this.mHmsApi = builder.build();
        KitLog.info(TAG, "kitPkgName: ", kitPkgName, " kitCategory: ", kitCategory);
        // All three controllers share this Looper, so their delayed tasks run on this one thread.
        this.mKitController = new AccessController(kitCategory, looper, this.mHmsApi);
        this.mCompatController = new CompatibleController(kitCategory, looper);
        this.mUpdateChecker = new UpdateReceiver(this.mAppContext, kitPkgName, looper);
        this.mConnectionSuspended = new AtomicBoolean(false);
        this.mCachedApps = new ConcurrentHashMap();
    }

    @Override
    public void onConnected() {
        KitLog.info(TAG, "HMS callback onConnected");
        // Only a success that ends a suspension takes this branch; the queued binds go through
        // onAppBind with the flag already cleared, so each reaches initApp.
        if (this.mConnectionSuspended.compareAndSet(true, false)) {
            KitLog.info(TAG, "HMS ConnectSuspended and retry to connect succeed");
            // Bind the apps that were queued while the connection was suspended
            Iterator<Map.Entry<Integer, String>> iterator = this.mCachedApps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                onAppBind(entry.getValue(), entry.getKey().intValue());
                // Removing each entry once it is handled keeps a later failure from reporting it
                // again; entries added during the loop may or may not be seen by this weakly
                // consistent iterator.
                iterator.remove();
            }
            return;
        }
        notifyThenLoad(0);
    }

    /**
     * The listener always gets onRejected with the status first. A nonzero status is then passed
     * straight to onGranted. Status 0 with a known package name instead starts the version-table
     * load, whose result reaches onGranted through KitManagerCallback. For example, onConnected
     * passes 0, so onRejected(0) is followed by a load.
     */
    private void notifyThenLoad(int status) {
        KitLog.debug(TAG, "notifyThenLoad ", status);
        if (this.mResultListener != null) {
            this.mResultListener.onRejected(status);
        }
        if (status != 0) {
            if (this.mResultListener != null) {
                this.mResultListener.onGranted(status);
            }
        } else if (this.mKitPkgName != null) {
            KitLog.info(TAG, "need to get kitVersionTable servicePkgName=:", this.mKitPkgName);
            this.mCompatController.loadData(this.mHmsApi, new KitManagerCallback(this));
        }
    }

    public void setListener(AccessManager.PermissionListener listener) {
        this.mResultListener = listener;
        // While the client is connecting nothing is done here; the outcome arrives later through
        // onConnected or onResult.
        if (this.mHmsApi.isConnected()) {
            notifyThenLoad(0);
        } else if (this.mHmsApi.isConnecting()) {
            KitLog.info(TAG, "reconnectHms called while HMS isConnecting");
        } else {
            this.mHmsApi.connect(this.mAppContext);
        }
    }

    public void release() {
        KitLog.info(TAG, "Release");
        this.mHmsApi.disconnect();
        // quitSafely lets messages already due be handled but drops delayed ones, so pending
        // timeouts on this Looper do not run after release.
        this.mLooperThread.quitSafely();
    }

    public void onAppUnbind() {
        KitLog.info(TAG, "onAppUnbind");
        this.mKitController.reset();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        KitLog.warn(TAG, "HMS callback onConnectionSuspended ", cause);
        this.mConnectionSuspended.compareAndSet(false, true);
    }

    @Override
    public void onResult(KitStatus status) {
        int result;
        if (status == null) {
            // A missing status is treated as code 801, both for the resolvable check and for the
            // listener.
            result = 801;
        } else {
            result = status.getCode();
        }
        boolean resolvable = ApiAvailability.getInstance().isResolvable(result);
        KitLog.warn(TAG, "HMS callback onConnectionFailed ", result, " resolvable ", Boolean.valueOf(resolvable));
        if (resolvable) {
            // Resolution is started with request code 1000 before the suspension check, so it
            // happens on both branches below.
            ApiAvailability.getInstance().resolveError(this.mAppContext, result, 1000);
        }
        // A failure that ends a suspension reports status 800 to the bind listener for each queued
        // uid and skips notifyThenLoad.
        if (this.mConnectionSuspended.compareAndSet(true, false)) {
            KitLog.warn(TAG, "HMS ConnectSuspended and retry to connect failed");
            // Report the failure for every app queued while the connection was suspended
            Iterator<Map.Entry<Integer, String>> iterator = this.mCachedApps.entrySet().iterator();
            while (iterator.hasNext()) {
                this.mAppListener.onAppBind(iterator.next().getKey().intValue(), 800);
                iterator.remove();
            }
            return;
        }
        notifyThenLoad(result);
    }

    public void setAppBindListener(AccessManager.AppBindListener listener) {
        this.mKitController.setAppBindListener(listener);
        this.mAppListener = listener;
    }

    public void onAppBind(String appId, int appUid) {
        KitLog.info(TAG, "onAppBind appId=", appId, ", appUid = ", Integer.valueOf(appUid));
        // A null app id is stored and passed on as an empty string.
        if (appId == null) {
            appId = "";
        }
        if (this.mConnectionSuspended.get()) {
            KitLog.warn(TAG, "onAppUnbind,connection is suspended,retry to connect");
            this.mCachedApps.put(Integer.valueOf(appUid), appId);
            // Reusing the current listener starts a connect if the client is idle; the queued
            // entry is handled when that attempt succeeds or fails.
            setListener(this.mResultListener);
            return;
        }
        this.mKitController.initApp(appId, appUid);
    }

    public boolean checkPermission(int uid, String service) {
        return this.mKitController.checkPermission(uid, service);
    }
}
