/*
 * Runs the connection as a state machine over connectionStatus. connect checks availability, binds
 * the service (state 5) and arms two 3000 ms timeouts. onServiceConnected then sends a connect
 * request (state 2), and its reply lands in onConnectionResult, which moves to 3 or back to 1.
 * disconnect moves to 4, and a disconnect reply unbinds and returns to 1. All requests go through
 * invokeAsync on the bound binder and carry the app id, package name and, once known, the session
 * token.
 */
package kit.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import mobile.services.ipc.aidl.kit.KitMessage;
import mobile.services.ipc.aidl.kit.KitService;
import kit.log.KitLogger;
import c.b.e.c.entity.KitAidlCallback;
import c.b.e.c.entity.KitCheckAuthSignatureRequest;
import c.b.e.c.entity.KitConnectRequest;
import c.b.e.c.entity.KitConnectResponse;
import c.b.e.c.entity.KitDisconnectRequest;
import c.b.e.c.entity.KitGetPermissionListRequest;
import c.b.e.c.entity.KitGetVersionTableRequest;
import c.b.e.c.entity.KitResponseEntity;
import mobile.services.sdk.util.HmsPackageManager;
import mobile.services.sdk.util.PackageUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class KitApiClientImpl extends KitApiClient implements ServiceConnection {
    /**
     * Both locks are static, so every client instance shares them when guarding its timeout
     * handlers.
     */
    private static final Object connectLock = new Object();
    private static final Object disconnectLock = new Object();
    private String appId;
    /**
     * Whatever the Builder passed, possibly null. It is used for binding, package queries and the
     * package name.
     */
    private final Context context;
    private ConnectionListener connectionListener;
    /**
     * Package-private so the timeout callbacks can report through it; it may be null.
     */
    ResultCallback resultCallback;
    /**
     * Volatile because the ServiceConnection callbacks write it while invokeAsync reads it. It is
     * null before binding and after the service is lost.
     */
    private volatile KitService serviceBinder;
    /**
     * Session id from the connect reply. It is null until that reply and is sent with the
     * disconnect request and the request senders.
     */
    private String serverToken;
    /**
     * Each handler is created on first start and reset to null when cleared, under connectLock or
     * disconnectLock.
     */
    private Handler connectTimeoutHandler = null;
    private Handler disconnectTimeoutHandler = null;
    // 1 idle, 2 awaiting connect result, 3 connected, 4 disconnecting, 5 binding service
    AtomicInteger connectionStatus = new AtomicInteger(1);
    /**
     * 0 means not yet read; isConnected reloads it in that case.
     */
    private int hmsVersionCode = 0;

    public KitApiClientImpl(Context context) {
        this.context = context;
        this.appId = PackageUtil.getAppId(context);
    }

    private boolean bindCoreService() {
        Intent intent = new Intent("com.huawei.hms.kit.kitservice");
        intent.setPackage(HmsUtil.getHmsPackageName());
        // Binds by action, limited to the package HmsUtil currently chooses, with this object as
        // the connection. A false result means binding could not start.
        return this.context.bindService(intent, this, 1);
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder service) {
        KitLogger.logInfo("KitApiClientImpl", "Enter onServiceConnected.");
        // Binding finished, so the bind timeout (message 2) is cancelled before the state is
        // examined.
        clearTimeout(2);
        this.serviceBinder = KitService.Stub.asInterface(service);
        // A binder that cannot be turned into a KitService makes the client unbind, go idle and
        // report 7.
        if (this.serviceBinder == null) {
            KitLogger.logError("KitApiClientImpl", "In onServiceConnected, mKitService must not be null.");
            unbindCore();
            setConnectionStatus(1);
            ResultCallback callback = this.resultCallback;
            if (callback != null) {
                callback.onResult(new KitStatus(7));
            }
        } else if (this.connectionStatus.get() == 5) {
            setConnectionStatus(2);
            sendConnectRequest();
        } else if (this.connectionStatus.get() != 3) {
            unbindCore();
        } else {
            KitLogger.logInfo("KitApiClientImpl", "connect status is connected");
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        KitLogger.logInfo("KitApiClientImpl", "Enter onServiceDisconnected.");
        this.serviceBinder = null;
        // Losing the service always resets to idle and reports cause 1 to the connection listener,
        // whatever the prior state.
        setConnectionStatus(1);
        ConnectionListener listener = this.connectionListener;
        if (listener != null) {
            listener.onConnectionSuspended(1);
        }
    }

    final void setConnectionStatus(int status) {
        this.connectionStatus.set(status);
    }

    @Override // kit.client.KitApiClient
    public void connect(Context activityContext) {
        KitLogger.logInfo("KitApiClientImpl", "====== KIT_SDK version: 20700300 ======");
        KitLogger.logInfo("KitApiClientImpl", KitLogger.getVersionString(activityContext));
        int currentStatus = this.connectionStatus.get();
        KitLogger.logInfo("KitApiClientImpl", "Enter connect, Connection Status: " + currentStatus);
        // Only idle (1) starts a connection; calls in states 2 to 5 return without any callback.
        if (currentStatus != 3 && currentStatus != 5 && currentStatus != 2 && currentStatus != 4) {
            if (TextUtils.isEmpty(this.appId)) {
                this.appId = PackageUtil.getAppId(this.context);
            }
            // Example: an app declaring 20600000 gets 20700300 as the minimum.
            int minVersion = getRequiredVersion();
            KitLogger.logInfo("KitApiClientImpl", "connect minVersion:" + minVersion);
            ApiAvailability.setMinVersion(minVersion);
            int resultCode = HmsUtil.checkAvailability(this.context, minVersion);
            KitLogger.logInfo("KitApiClientImpl", "In connect, isHuaweiMobileServicesAvailable result: " + resultCode);
            // The version code is cached whatever the check returned. It is read for the package
            // name the check may just have changed.
            this.hmsVersionCode = new HmsPackageManager(this.context).getVersionCode(HmsUtil.getHmsPackageName());
            if (resultCode == 0) {
                // State 5 is set before binding because onServiceConnected proceeds only from 5.
                setConnectionStatus(5);
                // On bind failure the client returns to idle and reports 12, and no timeout is
                // armed.
                if (!bindCoreService()) {
                    setConnectionStatus(1);
                    KitLogger.logError("KitApiClientImpl", "In connect, bind core service fail");
                    ResultCallback callback = this.resultCallback;
                    if (callback != null) {
                        callback.onResult(new KitStatus(12));
                        return;
                    }
                    return;
                }
                // Message 2 guards the binding and message 3 the handshake up to
                // onConnectionResult, each 3000 ms from now.
                startConnectTimeout();
                startDisconnectTimeout();
                return;
            }
            // A nonzero availability code, e.g. 2 for a package that is too old, goes straight to
            // the result callback and the state stays idle.
            ResultCallback callback = this.resultCallback;
            if (callback != null) {
                callback.onResult(new KitStatus(resultCode));
            }
        }
    }

    @Override // kit.client.KitApiClient
    public boolean isConnected() {
        if (this.hmsVersionCode == 0) {
            this.hmsVersionCode = new HmsPackageManager(this.context).getVersionCode(HmsUtil.getHmsPackageName());
        }
        return isConnectedStatus();
    }

    public boolean isConnectedStatus() {
        // State 4 counts as connected, including when disconnect entered it from binding or from
        // awaiting the reply.
        return this.connectionStatus.get() == 3 || this.connectionStatus.get() == 4;
    }

    private int getRequiredVersion() {
        int requiredVersion = PackageUtil.getHmsVersionCode(this.context);
        // The app's declared value is used only when it is at least 20700300, e.g. 30000000 stays
        // 30000000 and 0 becomes 20700300.
        if (requiredVersion == 0 || requiredVersion < 20700300) {
            return 20700300;
        }
        return requiredVersion;
    }

    final void onConnectionResult(int status, String errorMessage, KitResponseEntity responseEntity) {
        KitLogger.logInfo("KitApiClientImpl", "Enter onConnectionResult, connect to server result: " + status);
        String errorReason = "";
        // The handshake answered, so the message-3 timeout is cancelled before any branch.
        clearTimeout(3);
        int errorCode = -1;
        // The session id is kept whenever the reply is a KitConnectResponse, even with a failure
        // status.
        if (responseEntity instanceof KitConnectResponse) {
            this.serverToken = ((KitConnectResponse) responseEntity).getSessionId();
        }
        if (status == 0) {
            if (this.connectionStatus.get() == 4) {
                // disconnect() was called while the result was pending. Tell the server now; its
                // reply unbinds and returns to idle.
                sendDisconnectRequest();
                return;
            }
            // State 3 is set only after the check for a pending disconnect.
            setConnectionStatus(3);
            ConnectionListener listener = this.connectionListener;
            if (listener != null) {
                listener.onConnected();
            }
        } else if (1001 == status) {
            unbindCore();
            setConnectionStatus(1);
            ConnectionListener listener = this.connectionListener;
            if (listener != null) {
                listener.onConnectionSuspended(3);
            }
        } else {
            try {
                // The error text is parsed only for the log line. If it is not valid JSON, the
                // code stays -1 and the reason stays empty.
                JSONObject jsonObject = new JSONObject(errorMessage);
                if (jsonObject.has("error_code")) {
                    errorCode = jsonObject.getInt("error_code");
                }
                if (jsonObject.has("error_reason")) {
                    errorReason = jsonObject.getString("error_reason");
                }
            } catch (JSONException ex) {
                KitLogger.logException("KitApiClientImpl", "parse json Object error.", ex);
            }
            KitLogger.logError("KitApiClientImpl", "connect to server, status_code : " + status + ", error_code : " + errorCode + ", error_reason : " + errorReason);
            unbindCore();
            setConnectionStatus(1);
            ResultCallback callback = this.resultCallback;
            if (callback != null) {
                // The callback receives the server status itself, not error_code.
                callback.onResult(new KitStatus(status));
            }
        }
    }

    /**
     * Cancels the pending message and drops its handler under the matching lock: 2 uses the
     * connect handler, 3 the disconnect handler, and other values do nothing.
     */
    private void clearTimeout(int what) {
        if (what == 2) {
            synchronized (connectLock) {
                if (this.connectTimeoutHandler != null) {
                    this.connectTimeoutHandler.removeMessages(what);
                    this.connectTimeoutHandler = null;
                }
            }
        }
        if (what == 3) {
            synchronized (disconnectLock) {
                if (this.disconnectTimeoutHandler != null) {
                    this.disconnectTimeoutHandler.removeMessages(what);
                    this.disconnectTimeoutHandler = null;
                }
            }
        }
    }

    private void unbindCore() {
        PackageUtil.unbindService(this.context, this);
    }

    @Override // kit.client.KitApiClient
    public void disconnect() {
        // From 1 nothing happens. From 2 the state only becomes 4, and onConnectionResult sends
        // the disconnect when the reply comes. From 3 the state becomes 4 and the disconnect is
        // sent at once. From 5 the bind timeout is cancelled and the state becomes 4. From 4
        // nothing happens.
        int currentStatus = this.connectionStatus.get();
        KitLogger.logInfo("KitApiClientImpl", "Enter disconnect, Connection Status: " + currentStatus);
        if (currentStatus != 1) {
            if (currentStatus != 2) {
                if (currentStatus != 3) {
                    if (currentStatus == 5) {
                        clearTimeout(2);
                        setConnectionStatus(4);
                        return;
                    }
                    return;
                }
                setConnectionStatus(4);
                sendDisconnectRequest();
                return;
            }
            setConnectionStatus(4);
        }
    }

    private void startConnectTimeout() {
        // Re-arming replaces any pending message 2 instead of adding a second one. The handler
        // runs on the main looper.
        synchronized (connectLock) {
            if (this.connectTimeoutHandler != null) {
                this.connectTimeoutHandler.removeMessages(2);
            } else {
                this.connectTimeoutHandler = new Handler(Looper.getMainLooper(), new ConnectTimeoutCallback(this));
            }
            if (this.connectTimeoutHandler != null) {
                Handler handler = this.connectTimeoutHandler;
                KitLogger.logVerbose("KitApiClientImpl", "sendEmptyMessageDelayed 3 seconds for onConnectService. the result is : " + handler.sendEmptyMessageDelayed(2, 3000));
            }
        }
    }

    private void startDisconnectTimeout() {
        // Same scheme as startConnectTimeout, for message 3 under disconnectLock.
        synchronized (disconnectLock) {
            if (this.disconnectTimeoutHandler != null) {
                this.disconnectTimeoutHandler.removeMessages(3);
            } else {
                this.disconnectTimeoutHandler = new Handler(Looper.getMainLooper(), new DisconnectTimeoutCallback(this));
            }
            if (this.disconnectTimeoutHandler != null) {
                Handler handler = this.disconnectTimeoutHandler;
                KitLogger.logVerbose("KitApiClientImpl", "sendEmptyMessageDelayed for onConnectionResult 3 seconds. the result is : " + handler.sendEmptyMessageDelayed(3, 3000));
            }
        }
    }

    final void onDisconnectionResult(int status, String errorMessage, KitResponseEntity responseEntity) {
        KitLogger.logInfo("KitApiClientImpl", "Enter onDisconnectionResult, disconnect from server result: " + status);
        // Any reply, success or failure, unbinds and returns to idle; the status is only logged.
        unbindCore();
        setConnectionStatus(1);
    }

    private void sendDisconnectRequest() {
        KitLogger.logVerbose("KitApiClientImpl", "Enter sendDisconnectRequest. pkgName:" + getPackageName());
        // Carries the token from the connect reply, which is null if none arrived.
        KitDisconnectRequest kitDisconnectRequest = new KitDisconnectRequest(getAppId(), getPackageName(), getSdkVersion(), this.serverToken);
        invokeAsync(new KitMessage(kitDisconnectRequest.toJson()), new KitAidlCallback(new DisconnectCallback(this)));
    }

    private void sendConnectRequest() {
        KitLogger.logVerbose("KitApiClientImpl", "Enter sendConnectRequest. pkgName:" + getPackageName());
        KitConnectRequest kitConnectRequest = new KitConnectRequest(getAppId(), getPackageName(), getSdkVersion());
        invokeAsync(new KitMessage(kitConnectRequest.toJsonString()), new KitAidlCallback(new ConnectCallback(this)));
    }

    @Override // kit.client.KitApiClient
    public boolean isConnecting() {
        int status = this.connectionStatus.get();
        return status == 2 || status == 5;
    }

    @Override // kit.client.KitApiClient
    public void sendRequestWithPackage(String kitName, int coreVersion, String servicePkg, ResultHandler resultHandler) {
        // Request senders do not check state. Without a binder, invokeAsync sends nothing and the
        // caller's handler is never called.
        invokeAsync(new KitMessage(new KitGetPermissionListRequest(kitName, coreVersion, servicePkg, getServerToken(), getAppId(), getPackageName()).toJsonString()), new KitAidlCallback(resultHandler));
    }

    @Override // kit.client.KitApiClient
    public void sendRequestByCode(int apiId, ResultHandler resultHandler) {
        invokeAsync(new KitMessage(new KitCheckAuthSignatureRequest(apiId, getAppId(), getServerToken(), getPackageName(), getSdkVersion()).toJsonString()), new KitAidlCallback(resultHandler));
    }

    @Override // kit.client.KitApiClient
    public void sendRequestByName(String apiName, ResultHandler callback) {
        invokeAsync(new KitMessage(new KitGetVersionTableRequest(getAppId(), getServerToken(), getPackageName(), getSdkVersion(), apiName).toJsonString()), new KitAidlCallback(callback));
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getPackageName() {
        return this.context.getPackageName();
    }

    public String getServerToken() {
        return this.serverToken;
    }

    private void invokeAsync(KitMessage message, KitAidlCallback callback) {
        try {
            // With no binder the message is not sent and the callback never runs. A
            // RemoteException is logged and not rethrown.
            if (this.serviceBinder != null) {
                this.serviceBinder.send(message, callback);
            }
        } catch (RemoteException ex) {
            KitLogger.logException("KitApiClientImpl", "AIDL asyncInvoke failed. ", ex);
        }
    }

    public int getSdkVersion() {
        // The same constant that connect logs and that getRequiredVersion uses as its floor.
        return 20700300;
    }
}
