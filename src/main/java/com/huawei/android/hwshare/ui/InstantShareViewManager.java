/*
 * Bridges a share panel view and a bound widget service over binder, turning view events into
 * service calls and service callbacks into view updates. The constructor binds the service, and
 * the main setup runs only once the connection arrives: the listener is installed, callbacks are
 * registered and the enabled state and any in-progress transfers are restored. Binder callbacks
 * never touch the view directly; they post messages to a handler on the constructing thread, which
 * converts service status codes into UI status codes. A send either goes straight out, waits out a
 * short gap after a cancel, or is routed through an external privacy resolver whose answer comes
 * back through ShareHandler. Shared state includes the current SendBean or byte bean, the caller
 * package, the resolving flag and per-device send start times used for timing reports.
 */
package com.huawei.android.hwshare.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.Toast;

import com.huawei.android.app.admin.DeviceP2PManager;
import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.SendBytesBean;
import com.huawei.android.hwshare.common.ShareType;
import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.service.FloatingService;
import com.huawei.android.hwshare.service.WidgetService;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.nearbysdk.NearbyDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstantShareViewManager {
    private static final String TAG = "ViewManager";

    private static final String SERVICE_PACKAGE = "com.huawei.android.instantshare";

    /**
     * Event codes handled by ViewHandler; 1 to 5 come from WidgetCallback or the share setters,
     * while 31 is posted only by updateDeviceState when Wi-Fi P2P is reported disabled.
     */
    private static final int EVENT_ENABLE_STATUS_CHANGED = 1;

    private static final int EVENT_DEVICE_FOUND = 2;

    private static final int EVENT_TRANS_STATUS_CHANGED = 3;

    private static final int EVENT_DISCOVERY_LOST = 4;

    private static final int EVENT_PART = 5;

    private static final int EVENT_WIFI_P2P_DISABLE = 31;

    /**
     * Codes handled by FileHandler on the background thread; removeFileMessages clears all five
     * before a new one is queued, so only the latest content change is processed.
     */
    private static final int MSG_URI_LIST_CHANGED = 1000001;

    private static final int MSG_TEXT_SET = 1000002;

    private static final int MSG_SEND_BEAN_SET = 1000003;

    private static final int MSG_FA_BYTES_SET = 1000004;

    private static final int MSG_DA_BYTES_SET = 1000005;

    /**
     * What codes for ShareHandler; MSG_SHARE_SEND is also the code of the request posted to the
     * resolve handler, so a reply can reuse it.
     */
    private static final int MSG_SHARE_SEND = 0;

    private static final int MSG_SHARE_CANCEL = 1;

    /**
     * Shared by FaDelayHandler and DirectArrivalHandler; it has the same value as
     * MSG_SHARE_CANCEL, which does not clash because each code goes to a different handler.
     */
    private static final int MSG_FA_DELAY_SEND = 1;

    private static final int ACTION_SEND = 200;

    private static final int ACTION_CANCEL = 201;

    /**
     * Minimum gap in milliseconds between a cancel and the next send in FA or direct-arrival mode;
     * a send that comes sooner is deferred for the remainder.
     */
    private static final long SEND_DELAY_MILLIS = 2700;

    /**
     * Delay before the send buttons are re-enabled through the widget service after a send has
     * been issued.
     */
    private static final long PREVIEW_DELAY = 3000L;

    /**
     * Keys of the map exchanged with the resolve handler; requestPrivacyResolve writes both and
     * ShareHandler reads both back.
     */
    private static final String KEY_URI_LIST = "KEY_URI_LIST";

    private static final String KEY_DEVICE = "KEY_DEVICE";

    /**
     * Key inside the second scene parameter bundle that holds the calling app's package name.
     */
    private static final String KEY_BUNDLE = "CALLER_PKG_NAME";

    private static final String KEY_EXTERNAL = "hwapp_share_deep_link";

    private Context mContext;

    /**
     * Started in the constructor and quit in onDestroy; its looper runs FileHandler, so file
     * messages stay off the main thread.
     */
    private HandlerThread mHandlerThread = new HandlerThread("InstantShareViewManager");

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates this manager, and binder callbacks reach the view through it.
     */
    private Handler mViewHandler = new ViewHandler();

    private ViewEventListenerImpl mViewEventListener = new ViewEventListenerImpl();

    private InstantshareView mShareView;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; most wrappers also
     * catch generic Exception, so a call on a null service is logged and ignored rather than
     * thrown.
     */
    private IInstantshareWidgetService mWidgetService;

    private ServiceConnection mServiceConnection = new WidgetServiceConnection();

    /**
     * Guards against double registration; it is read and written only inside the synchronized
     * register and unregister methods, and volatile keeps it visible across the binder and main
     * threads.
     */
    private volatile boolean mWidgetCallbackRegistered = false;

    /**
     * Last enabled state seen; updateEnableState compares against it so repeated notifications of
     * the same state can be told apart from real changes.
     */
    private boolean mEnableState;

    /**
     * Supplied from outside through setResolveHandler; without it, privacy resolution is skipped
     * and sends go straight out.
     */
    private Handler mResolveHandler;

    /**
     * True from the moment a privacy request is posted until ShareHandler handles the reply;
     * setButtonsEnabled forwards it to the service.
     */
    private volatile boolean mResolving = false;

    private Handler mFileHandler;

    /**
     * Zero means no minimum, so checkNearbyVersion accepts every device that has a NearbyDevice.
     */
    private int mMinNearbyVersion;

    private String mToastText;

    /**
     * Content sent by default; it is replaced by startSharing, showMessage and showSendInfo, and
     * ShareHandler may swap its uri list after privacy resolution.
     */
    private SendBean mSendBean;

    /**
     * Byte payload that sendToDevice prefers when the receiver is new enough; it is set by
     * showMessage and by showSendInfo in direct-arrival mode and is never cleared.
     */
    private SendBytesBean mSendByteBean;

    private String mCallerPkgName;

    private Handler mFaDelayHandler = new FaDelayHandler();

    private Handler mDaDelayHandler = new DirectArrivalHandler();

    /**
     * Time of the last FA or direct-arrival cancel; it starts at 0, so the first send is never
     * deferred.
     */
    private long mLastActionTime;

    /**
     * Send start time per device address, recorded in FA or direct-arrival mode and removed when a
     * final status arrives, giving the elapsed time for success reports.
     */
    private final Map<String, Long> mSendStartTimes = new ConcurrentHashMap<>();

    private WidgetCallback mWidgetCallback;

    private ShareActionCallback mActionCallback;

    private Handler mShareHandler;

    /**
     * On a null view or context it logs and returns, leaving the service unbound, the thread
     * unstarted and the handlers and callbacks unset.
     */
    public InstantShareViewManager(InstantshareView shareView, Context context) {
        if (shareView == null) {
            HwShareLog.logError(TAG, "InstantShareViewManager construct, layout is null");
            return;
        }
        if (context == null) {
            HwShareLog.logError(TAG, "InstantShareViewManager construct, context is null");
            return;
        }
        mContext = context;
        mShareView = shareView;
        Intent intent = new Intent(context, WidgetService.class);
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE_UI");
        // Binding is asynchronous; initState runs later from onServiceConnected, so the service
        // must not be used from here.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // The thread must be started before getLooper is called on it, because the looper only
        // exists once the thread is running.
        mHandlerThread.start();
        mWidgetCallback = new WidgetCallback();
        mActionCallback = new ShareActionCallback();
        mFileHandler = new FileHandler(mHandlerThread.getLooper(), mWidgetCallback);
        mShareHandler = new ShareHandler(this);
    }

    /**
     * Invoked from onServiceConnected once mWidgetService has been assigned.
     */
    static void initAfterBind(InstantShareViewManager viewManager) {
        viewManager.initState();
    }

    /**
     * Runs on the view handler thread after the service reports an enable change; enabling
     * restarts discovery and restores in-progress transfers, and disabling shows the empty state
     * only on a real change.
     */
    private void onEnableStateChanged() {
        boolean shareEnable = isShareEnabled();
        HwShareLog.logDetail(TAG, "enable state change:", shareEnable);
        if (shareEnable) {
            updateEnableState(true);
            startDiscovery();
            mShareView.resetToDefaultLayout();
            List<NearByDeviceEx> nearByDeviceExs = getSendingUserList();
            if (nearByDeviceExs.isEmpty()) {
                return;
            }
            for (NearByDeviceEx device : nearByDeviceExs) {
                // Turns the raw service status into a UI status; a progress value is passed only
                // for raw status 1 (in progress), for example raw 1 with value 40 gives status 103
                // and value 40.
                int status = convertStatus(device.getStatus(), device.getStatusValue());
                device.setUiStatus(status, device.getStatus() == 1
                        ? device.getStatusValue() : 0);
            }
            mShareView.resumeUsersToListView(nearByDeviceExs);
        } else {
            if (!updateEnableState(false)) {
                HwShareLog.logDetail(TAG, "EVENT_ENABLE_STATUS_CHANGED not handle");
                return;
            }
            mShareView.showEmptyState();
        }
    }

    /**
     * Installs the view listener, starts the floating service for plain shares, registers
     * callbacks and then draws either the device list or the empty state from the current enabled
     * flag.
     */
    private void initState() {
        mShareView.setViewEventListener(mViewEventListener);
        // FA and direct-arrival panels do not use the floating service, so it is started only for
        // the ordinary share panel.
        if (!mShareView.isHmFa() && !mShareView.isDirectArrival()) {
            startFloatingService();
        }

        // Callbacks are registered before the state is read, so any later change is delivered as
        // EVENT_ENABLE_STATUS_CHANGED.
        registerCallbacks();
        boolean shareEnable = isShareEnabled();
        HwShareLog.logDetail(TAG, "initState isEnable = ", mEnableState,
                "shareEnable = ", shareEnable);
        // The return value is ignored here because the layout is rebuilt from shareEnable whether
        // or not the stored flag changed.
        updateEnableState(shareEnable);
        if (shareEnable) {
            mShareView.resetToDefaultLayout();
            List<NearByDeviceEx> nearByDeviceExs = getSendingUserList();
            if (nearByDeviceExs.isEmpty()) {
                return;
            }
            for (NearByDeviceEx device : nearByDeviceExs) {
                int status = convertStatus(device.getStatus(), device.getStatusValue());
                // Status 103 is what convertStatus returns for raw status 1, so only in-progress
                // devices keep their progress value and all others get 0.
                device.setUiStatus(status, status == 103
                        ? device.getStatusValue() : 0);
            }
            mShareView.resumeUsersToListView(nearByDeviceExs);
        } else {
            mShareView.showEmptyState();
        }
    }

    /**
     * Any failure, including a service not yet bound, returns false, which leads callers to show
     * the disabled layout.
     */
    private boolean isShareEnabled() {
        try {
            return mWidgetService.isEnabled();
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "isEnable Exception");
        }
        return false;
    }

    /**
     * Registers both the widget and action callbacks together, once; the flag is set only after
     * both calls succeed, so a failure leaves it false and a later call tries again.
     */
    private synchronized void registerCallbacks() {
        try {
            if (!mWidgetCallbackRegistered) {
                mWidgetService.registerWidgetCallback(mWidgetCallback);
                mWidgetService.registerActionCallback(mActionCallback);
                mWidgetCallbackRegistered = true;
            }
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "registerCallback Exception");
        }
    }

    /**
     * Drops every pending content message so that a stale update cannot run after a newer one.
     */
    private void removeFileMessages() {
        mFileHandler.removeMessages(MSG_URI_LIST_CHANGED);
        mFileHandler.removeMessages(MSG_TEXT_SET);
        mFileHandler.removeMessages(MSG_SEND_BEAN_SET);
        mFileHandler.removeMessages(MSG_FA_BYTES_SET);
        mFileHandler.removeMessages(MSG_DA_BYTES_SET);
    }

    private void startDiscovery() {
        try {
            HwShareLog.logDetail(TAG, "startDiscovery");
            mWidgetService.startDiscovery();
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "startDiscovery Exception");
        }
    }

    /**
     * Also disables the panel buttons through the service before checking whether the floating
     * service is already running.
     */
    private void startFloatingService() {
        HwShareLog.logDetail(TAG, "onAttachedToFloatWindow");
        mViewEventListener.setButtonsEnabled(false, false);
        if (mContext != null && !ShareUiUtils.isFloatingServiceRunning(mContext)) {
            Intent intent = new Intent(mContext, FloatingService.class);
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
        }
    }

    /**
     * Discovery is left running while the floating service is active, as that service still needs
     * results.
     */
    private void stopDiscovery() {
        if (ShareUiUtils.isFloatingServiceRunning(mContext)) {
            HwShareLog.logDetail(TAG, "Float task is working");
            return;
        }
        try {
            mWidgetService.stopDiscovery();
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "stopDiscovery Exception");
        }
    }

    /**
     * The flag is cleared before the remote calls, so a failure midway still counts as
     * unregistered and the calls are not retried.
     */
    private synchronized void unregisterCallbacks() {
        try {
            if (mWidgetCallbackRegistered) {
                mWidgetCallbackRegistered = false;
                mWidgetService.unregisterWidgetCallback(mWidgetCallback);
                mWidgetService.unregisterActionCallback(mActionCallback);
            }
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "unregisterCallback Exception");
        }
    }

    /**
     * Returns an empty list on any failure, so callers can test isEmpty without a null check.
     */
    private List<NearByDeviceEx> getSendingUserList() {
        try {
            return mWidgetService.getSendingUserList();
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
            return new ArrayList<>();
        } catch (Exception e) {
            HwShareLog.logError(TAG, "getSendingUserList Exception");
            return new ArrayList<>();
        }
    }

    private void enable() {
        try {
            mWidgetService.enable();
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "enable Exception");
        }
    }

    /**
     * Called before each send on every path, whether immediate, delayed or after privacy
     * resolution.
     */
    private void prepareSend(NearByDeviceEx deviceEx) {
        try {
            mWidgetService.prepareSend(deviceEx);
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "prepareSend Exception");
        }
    }

    private void setShareViewStatus(String status) {
        try {
            if (mWidgetService != null) {
                mWidgetService.setShareViewStatus(status);
            }
        } catch (RemoteException remoteException) {
            HwShareLog.logError(TAG, "Set share view status exception.");
        }
    }

    /**
     * Runs only in FA mode and only for devices with a recorded start time; success reports the
     * elapsed time and clears the entry, failure or cancel just clears it, and other statuses
     * leave it in place.
     */
    private void reportSendResult(int status, NearByDeviceEx deviceEx) {
        if (!mShareView.isHmFa() || deviceEx == null) {
            return;
        }
        if (!mSendStartTimes.containsKey(deviceEx.getAddress())) {
            return;
        }
        if (status == 107) {
            // Example: a send recorded at 10000 ms that succeeds at 12500 ms reports an elapsed
            // time of 2500.
            long elapsedTime = System.currentTimeMillis() - mSendStartTimes.get(deviceEx.getAddress());
            DataReport.reportThirdFaShare("sendThirdFaSuccess", mShareView.getShareFaInfo(), elapsedTime);
            mSendStartTimes.remove(deviceEx.getAddress());
        } else if (status == -1 || status == 106) {
            mSendStartTimes.remove(deviceEx.getAddress());
        } else {
            HwShareLog.logDetail(TAG, "device status is wrong, status: ", status);
        }
    }

    public Handler getShareHandler() {
        return mShareHandler;
    }

    public void setResolveHandler(Handler resolveHandler) {
        mResolveHandler = resolveHandler;
    }

    /**
     * Chooses between the byte payload and the given bean, passes the caller package or an empty
     * string, and records the start time in FA or direct-arrival mode for reporting.
     */
    private void sendToDevice(NearByDeviceEx deviceEx, SendBean sendBean) {
        try {
            HwShareLog.logDetail(TAG, "send");
            int deviceNearbyVersion = deviceEx.getNearbyDevice().getNearbyVersion();
            HwShareLog.logDetail(TAG, "deviceNearbyVersion: ", deviceNearbyVersion);
            int deviceType = deviceEx.getNearbyDevice().getDeviceType();
            HwShareLog.logDetail(TAG, "deviceType: ", deviceType);
            String pkgName = (mCallerPkgName == null) ? "" : mCallerPkgName;
            // The byte bean goes only to devices with nearby version 7 or higher and a device type
            // other than 3 or 4; for example version 7 with type 2 gets bytes, while version 7
            // with type 3 or version 6 gets the SendBean.
            if (mSendByteBean != null && deviceNearbyVersion >= 7
                    && deviceType != 4 && deviceType != 3) {
                HwShareLog.logDetail(TAG, "send byte");
                mWidgetService.send(deviceEx, mSendByteBean, pkgName);
            } else {
                HwShareLog.logDetail(TAG, "send no byte");
                mWidgetService.send(deviceEx, sendBean, pkgName);
            }
            // The panel is either FA or direct arrival, and in both cases the same key is written
            // with the current time.
            if (mShareView.isHmFa()) {
                mSendStartTimes.put(deviceEx.getAddress(), System.currentTimeMillis());
            }
            if (mShareView.isDirectArrival()) {
                mSendStartTimes.put(deviceEx.getAddress(), System.currentTimeMillis());
            }
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "send Exception");
        }
    }

    private void cancelSend(NearByDeviceEx deviceEx) {
        try {
            HwShareLog.logDetail(TAG, "cancel");
            mWidgetService.cancel(deviceEx);
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError(TAG, "cancel Exception");
        }
    }

    /**
     * Runs on the main thread; on connect the binder is wrapped and the full setup of
     * initAfterBind runs, and on disconnect callbacks are dropped and the reference cleared so
     * wrappers skip or log.
     */
    private class WidgetServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HwShareLog.logDetail(TAG, "onServiceConnected");
            mWidgetService = IInstantshareWidgetService.Stub.asInterface(service);
            initAfterBind(InstantShareViewManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            HwShareLog.logDetail(TAG, "onServiceDisconnected");
            unregisterCallbacks();
            mWidgetService = null;
        }
    }

    /**
     * Main-thread side of every binder callback and view setter; the view is touched only here,
     * after the work has moved to this thread.
     */
    private class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_ENABLE_STATUS_CHANGED:
                    onEnableStateChanged();
                    break;
                case EVENT_DEVICE_FOUND:
                    NearByDeviceEx deviceFound = (NearByDeviceEx) msg.obj;
                    mShareView.addUserToListView(deviceFound);
                    break;
                case EVENT_TRANS_STATUS_CHANGED:
                    handleDeviceMessage(msg);
                    break;
                case EVENT_DISCOVERY_LOST:
                    NearByDeviceEx deviceLost = (NearByDeviceEx) msg.obj;
                    mShareView.removeUserFromListView(deviceLost);
                    break;
                case EVENT_PART:
                    // arg1 is 1 when there is content to send and 0 for an empty uri list, as set
                    // by startSharing.
                    boolean sendAndBackShow = msg.arg1 == 1;
                    mShareView.setEnabled(sendAndBackShow);
                    break;
                case EVENT_WIFI_P2P_DISABLE:
                    // wifi p2p特性关闭状态提示
                    Toast.makeText(mContext, R.string.text_wlandirect01, Toast.LENGTH_LONG).show();
                    NearByDeviceEx deviceEx = (NearByDeviceEx) msg.obj;
                    // updateDeviceState posts arg1 4 and arg2 31, which converts to status 106
                    // with value 0 because arg1 is not 1.
                    int status = convertStatus(msg.arg1, msg.arg2);
                    int value = 0;
                    if (msg.arg1 == 1) {
                        value = msg.arg2;
                    }
                    mShareView.updateDeviceStatus(deviceEx, status, value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Transfer-phase statuses 5 to 9 go straight to the view, while others are converted to UI
     * statuses, may show a toast by error code and are then passed to both timing reports.
     */
    private void handleDeviceMessage(Message msg) {
        Object obj = msg.obj;
        if (!(obj instanceof NearByDeviceEx)) {
            return;
        }
        NearByDeviceEx deviceEx = (NearByDeviceEx) obj;
        // These raw statuses are passed unchanged with arg2 as the value, skipping conversion,
        // toasts and reporting.
        if (isTransferStatus(msg.arg1)) {
            mShareView.updateDeviceStatus(deviceEx, msg.arg1, msg.arg2);
            return;
        }
        int status = convertStatus(msg.arg1, msg.arg2);
        // Status 11004 passes through convertStatus unchanged and is always shown with value 1.
        if (msg.arg1 == 11004) {
            mShareView.updateDeviceStatus(deviceEx, status, 1);
        } else if (msg.arg1 == 1) {
            mShareView.updateDeviceStatus(deviceEx, status, msg.arg2);
        } else {
            mShareView.updateDeviceStatus(deviceEx, status, 0);
        }
        // The toast is chosen by the raw error code in arg2; codes without a case show nothing.
        switch (msg.arg2) {
            case -2012:
                Toast.makeText(mContext, R.string.text_no_space, Toast.LENGTH_LONG).show();
                break;
            case 1018:
                String receiveTip = mContext.getResources().getString(R.string.unsupport_receive_fa_tip);
                Toast.makeText(mContext, receiveTip, Toast.LENGTH_LONG).show();
                break;
            case 1015:
                // The number 500 is the format argument of the low-version string resource.
                String lowVerSion = mContext.getResources().getString(R.string.text_low_version, 500);
                Toast.makeText(mContext, lowVerSion, Toast.LENGTH_LONG).show();
                break;
            case 1016:
                String lowPhoneTip = mContext.getResources().getString(R.string.text_share_album_low_version);
                Toast.makeText(mContext, lowPhoneTip, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        // Both reports run, but each returns at once unless the panel is in its own mode.
        reportSendResult(status, deviceEx);
        reportDaResult(status, deviceEx);
    }

    /**
     * Direct-arrival counterpart of reportSendResult with the same rules: 107 reports the elapsed
     * time, -1 or 106 only clears the entry.
     */
    private void reportDaResult(int status, NearByDeviceEx deviceEx) {
        if (!mShareView.isDirectArrival() || deviceEx == null) {
            return;
        }
        if (!mSendStartTimes.containsKey(deviceEx.getAddress())) {
            return;
        }
        if (status == 107) {
            long elapsedTime = System.currentTimeMillis() - mSendStartTimes.get(deviceEx.getAddress());
            DataReport.reportThirdDirectArrivalShare("sendThirdDaSuccess", mShareView.getShareDirectArrivalInfo(), elapsedTime);
            mSendStartTimes.remove(deviceEx.getAddress());
        } else if (status == -1 || status == 106) {
            mSendStartTimes.remove(deviceEx.getAddress());
        } else {
            HwShareLog.logWarn(TAG, "big data report error because status is unknown");
        }
    }

    /**
     * Maps raw service states to UI statuses: 0 to 108, 1 to 103, 2 to 107, 4 to 106, 3 through
     * mapErrorCode, 11004 unchanged and anything else to -1; for example raw 3 with error 1009
     * gives 104.
     */
    private int convertStatus(int status, int value) {
        switch (status) {
            case 0:
                return 108;
            case 1:
                return 103;
            case 2:
                return 107;
            case 3:
                return mapErrorCode(value);
            case 4:
                return 106;
            case 11004:
                return status;
            default:
                return -1;
        }
    }

    /**
     * Returns true only when the stored flag actually flips, for example false to true, and false
     * for a repeat of the same value.
     */
    private boolean updateEnableState(boolean state) {
        boolean stateChange = false;
        if (state != mEnableState) {
            mEnableState = state;
            stateChange = true;
        }
        return stateChange;
    }

    public void setCallerPkgName(String callerPkgName) {
        mCallerPkgName = callerPkgName;
    }

    /**
     * Error codes 1007, 1015 and 1016 all map to 105, the same UI status used for a cancelled
     * share; unknown codes give -1.
     */
    private int mapErrorCode(int srcErrorCode) {
        switch (srcErrorCode) {
            case 1004:
            case 1005:
                return 102;
            case 2008:
                return 113;
            case 1007:
                return 105;
            case 1008:
                return 110;
            case 1009:
                return 104;
            case 1013:
                return 109;
            case 1014:
                return 112;
            case 1015:
            case 1016:
                return 105;
            case 1017:
                return 114;
            default:
                return -1;
        }
    }

    /**
     * Raw statuses 5 to 9 are shown as they are, so handleDeviceMessage bypasses conversion for
     * them.
     */
    private boolean isTransferStatus(int status) {
        boolean result;
        switch (status) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Receives the privacy resolver's reply; it holds the manager weakly so a pending message does
     * not keep a destroyed manager alive, and it drops messages whose map lacks a device or a
     * list.
     */
    private static class ShareHandler extends Handler {
        private WeakReference<InstantShareViewManager> mViewManagerRef;

        private ShareHandler(InstantShareViewManager viewManager) {
            mViewManagerRef = new WeakReference<>(viewManager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InstantShareViewManager viewManager = mViewManagerRef.get();
            if (viewManager == null) {
                HwShareLog.logWarn(TAG, "handleMessage viewManager null");
                return;
            }
            // The reply must be the same map shape requestPrivacyResolve builds, keyed by
            // KEY_DEVICE and KEY_URI_LIST.
            if (!isMapMessage(msg.obj)) {
                return;
            }
            Map privacMap = (Map) msg.obj;
            Object obj = privacMap.get(KEY_DEVICE);
            Object objUris = privacMap.get(KEY_URI_LIST);
            if (!isValidSendArgs(obj, objUris)) {
                return;
            }
            NearByDeviceEx deviceEx = (NearByDeviceEx) obj;
            List uriList = (List) objUris;
            // Non-Uri entries are removed in place before the list is used as a List of Uri.
            uriList.removeIf(item -> !(item instanceof Uri));
            HwShareLog.logDetail(TAG, "after privace", deviceEx.getBtName() + ":" + deviceEx.getHuaweiIdName());
            // Both branches clear mResolving only after handling, so setButtonsEnabled calls made
            // during the send still see the request as pending.
            switch (msg.what) {
                case MSG_SHARE_SEND:
                    sendAfterPrivacy(deviceEx, uriList, viewManager);
                    viewManager.mResolving = false;
                    break;
                case MSG_SHARE_CANCEL:
                    onShareCancelled(deviceEx, viewManager);
                    viewManager.mResolving = false;
                    break;
                default:
                    HwShareLog.logWarn(TAG, "ShareHandler error msg");
                    break;
            }
        }

        private boolean isValidSendArgs(Object obj, Object objUris) {
            if (!(obj instanceof NearByDeviceEx) || !(objUris instanceof List)) {
                HwShareLog.logError(TAG, "send para type wrong");
                return false;
            }
            return true;
        }

        /**
         * Sends with the resolved list and then re-enables the buttons after PREVIEW_DELAY, the
         * same step the direct path takes in updateDeviceState.
         */
        private void sendAfterPrivacy(NearByDeviceEx deviceEx, List<Uri> uriList, InstantShareViewManager viewManager) {
            HwShareLog.logDetail(TAG, "ShareHandler success,dosend");
            doSendWithoutPrivacyInfo(deviceEx, uriList);
            Runnable buttonEnable = () -> viewManager.mViewEventListener.setButtonsEnabled(true, false);
            // The new Handler uses the looper of the thread running this message.
            new Handler().postDelayed(buttonEnable, PREVIEW_DELAY);
        }

        /**
         * Marks the device with raw status 3 and error 1007, which convertStatus maps to UI status
         * 105, and routes it through onTransStateChange so the view updates on its own thread.
         */
        private void onShareCancelled(NearByDeviceEx deviceEx, InstantShareViewManager viewManager) {
            HwShareLog.logDetail(TAG, "ShareHandler cancel");
            if (viewManager.mWidgetCallback == null) {
                HwShareLog.logDetail(TAG, "mWidgetCallback is null");
                return;
            }
            deviceEx.setStatus(3, 1007);
            deviceEx.setUiStatus(105, 0);
            viewManager.mWidgetCallback.onTransStateChange(deviceEx, 3, 1007);
        }

        private boolean isMapMessage(Object msgObj) {
            if (!(msgObj instanceof Map)) {
                HwShareLog.logError(TAG, "msg.obj is not Map");
                return false;
            }
            return true;
        }

        /**
         * Looks up the manager again through the weak reference, since it may be gone by the time
         * this runs.
         */
        private void doSendWithoutPrivacyInfo(NearByDeviceEx deviceEx, List<Uri> uriList) {
            InstantShareViewManager viewManager = mViewManagerRef.get();
            if (viewManager == null) {
                HwShareLog.logWarn(TAG, "handleMessage viewManager null");
                return;
            }
            HwShareLog.logDetail(TAG, "doSendWithoutPrivacyInfo");
            viewManager.prepareSend(deviceEx);

            // An empty resolved list leaves the original uri list in mSendBean in place.
            if (!uriList.isEmpty()) {
                viewManager.mSendBean.setUriList(uriList);
            }
            viewManager.sendToDevice(deviceEx, viewManager.mSendBean);
        }
    }

    /**
     * Fires a deferred direct-arrival send scheduled by sendDaDelayed; doCancel removes the
     * pending message so a cancel within the gap stops it.
     */
    private class DirectArrivalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FA_DELAY_SEND:
                    if (msg.obj instanceof NearByDeviceEx) {
                        HwShareLog.logDetail(TAG, "delay send direct arrival msg");
                        NearByDeviceEx nearByDeviceEx = (NearByDeviceEx) msg.obj;
                        prepareSend(nearByDeviceEx);
                        sendToDevice(nearByDeviceEx, mSendBean);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * FA counterpart of DirectArrivalHandler; both send mSendBean as it is when the message fires,
     * not when it was scheduled.
     */
    private class FaDelayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FA_DELAY_SEND:
                    if (msg.obj instanceof NearByDeviceEx) {
                        HwShareLog.logDetail(TAG, "delay send fa.");
                        NearByDeviceEx nearByDeviceEx = (NearByDeviceEx) msg.obj;
                        prepareSend(nearByDeviceEx);
                        sendToDevice(nearByDeviceEx, mSendBean);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the background thread and holds WidgetCallback weakly, skipping all work once it is
     * gone.
     */
    private static class FileHandler extends android.os.Handler {

        private WeakReference<WidgetCallback> mWidgetCallbackRef;

        private FileHandler(Looper looper, WidgetCallback widgetCallback) {
            super(looper);
            mWidgetCallbackRef = new WeakReference<>(widgetCallback);
        }

        @Override
        public void handleMessage(Message msg) {
            WidgetCallback widgetCallback = mWidgetCallbackRef.get();
            if (widgetCallback == null) {
                return;
            }
            HwShareLog.logDetail(TAG, "FileHandler handleMessage: ", msg.what);
            switch (msg.what) {
                case MSG_URI_LIST_CHANGED:
                    try {
                        // Only the cast to List is checked at run time, so a non-List object ends
                        // in the catch, while a list with other element types passes.
                        widgetCallback.onUriListChanged((List<Uri>) msg.obj);
                        break;
                    } catch (ClassCastException classCastException) {
                        HwShareLog.logDetail(TAG, classCastException.getLocalizedMessage());
                        break;
                    }
                case MSG_TEXT_SET:
                case MSG_SEND_BEAN_SET:
                case MSG_FA_BYTES_SET:
                case MSG_DA_BYTES_SET:
                    widgetCallback.refreshTextSelected();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binder stub whose methods run on binder threads; each event is checked for a device and a
     * NearbyDevice, then posted to mViewHandler.
     */
    private class WidgetCallback extends IWidgetCallback.Stub {
        /**
         * Holds up to 500 entries and is emptied in onDestroy.
         */
        private final LruCache<Uri, Object> thumbnailCache = new LruCache<>(500);

        @Override
        public void onDeviceFound(NearByDeviceEx deviceEx) {
            if (deviceEx == null) {
                HwShareLog.logError(TAG, "onDeviceFound, deviceEx is null");
                return;
            }
            HwShareLog.logDetail(TAG, "onDeviceFound");
            if (deviceEx.getNearbyDevice() != null) {
                notifyDeviceFound(deviceEx);
            }
        }

        @Override
        public void onDeviceDisappeared(NearByDeviceEx deviceEx) {
            if (deviceEx == null) {
                HwShareLog.logError(TAG, "onDeviceDisappeared, deviceEx is null");
                return;
            }
            HwShareLog.logDetail(TAG, "onDeviceDisappeared");
            if (deviceEx.getNearbyDevice() != null) {
                notifyDeviceDisappeared(deviceEx);
            }
        }

        @Override
        public void onEnableStatusChanged() {
            // No payload is needed because onEnableStateChanged queries the service for the
            // current state.
            Message message = mViewHandler.obtainMessage();
            message.what = EVENT_ENABLE_STATUS_CHANGED;
            message.sendToTarget();
        }

        /**
         * Also called locally by ShareHandler and ShareActionCallback to inject a cancelled status
         * through the same message path.
         */
        @Override
        public void onTransStateChange(NearByDeviceEx nearByDeviceEx, int status, int errorCode) {
            if (nearByDeviceEx == null) {
                HwShareLog.logError(TAG, "onTransStateChange, deviceEx is null");
                return;
            }
            if (nearByDeviceEx.getNearbyDevice() != null) {
                notifyTransState(nearByDeviceEx, status, errorCode);
            }
        }

        private void notifyDeviceFound(NearByDeviceEx deviceEx) {
            Message message = mViewHandler.obtainMessage();
            message.what = EVENT_DEVICE_FOUND;
            message.obj = deviceEx;
            message.sendToTarget();
        }

        private void notifyDeviceDisappeared(NearByDeviceEx deviceEx) {
            Message message = mViewHandler.obtainMessage();
            message.what = EVENT_DISCOVERY_LOST;
            message.obj = deviceEx;
            message.sendToTarget();
        }

        private void notifyTransState(NearByDeviceEx deviceEx, int status, int error) {
            Message message = mViewHandler.obtainMessage();
            message.what = EVENT_TRANS_STATUS_CHANGED;
            message.arg1 = status;
            message.arg2 = error;
            message.obj = deviceEx;
            message.sendToTarget();
        }

        private void refreshTextSelected() {
            HwShareLog.logDetail(TAG, "onTextSelected refresh");
        }

        private void onUriListChanged(final List<Uri> uriList) {
            // Nothing is done with the new uri list here.
        }
    }

    /**
     * Only onDeviceConnected has a body; it marks the device as cancelled (raw 3, error 1007)
     * through the widget callback, and the other callbacks do nothing.
     */
    private class ShareActionCallback extends IShareActionCallBack.Stub {
        @Override
        public void onDeviceConnected(NearByDeviceEx deviceEx) throws RemoteException {
            if (deviceEx == null) {
                HwShareLog.logError(TAG, "ShareAction onCancel, device is null");
                return;
            }
            if (mWidgetCallback != null) {
                HwShareLog.logDetail(TAG, "ShareAction onCancel");
                deviceEx.setStatus(3, 1007);
                deviceEx.setUiStatus(105, 0);
                mWidgetCallback.onTransStateChange(deviceEx, 3, 1007);
            }
        }

        @Override
        public void onShareStateChanged(boolean shareable, boolean dangerous, boolean privacyDialog)
            throws RemoteException {
        }

        @Override
        public void onDeviceSendStart(NearByDeviceEx deviceEx, SendBean sendBean) throws RemoteException {
        }

        @Override
        public void onDeviceDisconnected(NearByDeviceEx deviceEx) throws RemoteException {
        }

        @Override
        public void onDeviceFinished(NearByDeviceEx deviceEx) throws RemoteException {
        }

        @Override
        public void onDeviceError(NearByDeviceEx deviceEx) throws RemoteException {
        }
    }

    /**
     * Implements the controller the view calls for sends, cancels, content updates and teardown,
     * forwarding them to the service and the handlers.
     */
    private class ViewEventListenerImpl implements ShareController {

        /**
         * Cancelling in FA or direct-arrival mode drops any deferred send and stamps
         * mLastActionTime, so the next send in that mode waits out SEND_DELAY_MILLIS.
         */
        private void doCancel(NearByDeviceEx deviceEx) {
            HwShareLog.logDetail(TAG, "doCancel");
            if (mShareView.isHmFa()) {
                mFaDelayHandler.removeMessages(MSG_FA_DELAY_SEND);
                mLastActionTime = System.currentTimeMillis();
            }
            if (mShareView.isDirectArrival()) {
                mDaDelayHandler.removeMessages(MSG_FA_DELAY_SEND);
                mLastActionTime = System.currentTimeMillis();
            }
            cancelSend(deviceEx);
        }

        /**
         * Rejects a device without a NearbyDevice; otherwise it accepts when no minimum is set or
         * the receiver meets it, for example minimum 5 and receiver 4 fails and shows mToastText
         * if one was given.
         */
        private boolean checkNearbyVersion(NearByDeviceEx deviceEx) {
            NearbyDevice nearbyDevice = deviceEx.getNearbyDevice();
            if (nearbyDevice == null) {
                HwShareLog.logWarn(TAG, "nearbyDevice is null");
                return false;
            }
            int receiverDeviceVersion = nearbyDevice.getNearbyVersion();
            if (mMinNearbyVersion == 0) {
                return true;
            }
            HwShareLog.logDetail(TAG, "receiverDeviceVersion is", receiverDeviceVersion, " MinNearbyVersion is ", mMinNearbyVersion);
            // The version pair is reported before the comparison, so rejected devices are reported
            // too.
            DataReport.reportNearbyVersion(mMinNearbyVersion, receiverDeviceVersion);
            if (receiverDeviceVersion >= mMinNearbyVersion) {
                return true;
            }
            if (TextUtils.isEmpty(mToastText)) {
                HwShareLog.logWarn(TAG, "toast from intent is null");
                return false;
            }
            Toast.makeText(mContext, mToastText, Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * Privacy resolution applies only with a resolve handler, a panel not hosted in
         * InstantShareContainerView and a uri SendBean of send type -1.
         */
        private boolean isNeedRemovePrivacy() {
            if (mResolveHandler == null) {
                HwShareLog.logWarn(TAG, "isNeedRemovePrivacy mResolveHandler is null");
                return false;
            }
            if (mShareView.getParent() instanceof InstantShareContainerView) {
                return false;
            }
            if (mSendBean == null || mSendBean.getSendType() != -1) {
                return false;
            }
            // For a distributed-gallery share the list must have 400 uris or fewer, so 401 skips
            // resolution while a null list or a non-gallery share still uses it.
            return !mSendBean.isInDistributedGallery() || mSendBean.getUriList() == null
                    || mSendBean.getUriList().size() <= 400;
        }

        /**
         * Example: a cancel at 10000 ms and a send at 11000 ms give a difference of 1000, which is
         * not above 2700, so the send is deferred by 1700 ms and any earlier deferred send is
         * replaced.
         */
        private void sendFaDelayed(NearByDeviceEx deviceEx) {
            long timeDifference = System.currentTimeMillis() - mLastActionTime;
            HwShareLog.logDetail(TAG, "sendFaDelayMsg time:" + timeDifference);
            if (timeDifference > SEND_DELAY_MILLIS) {
                prepareSend(deviceEx);
                sendToDevice(deviceEx, mSendBean);
            } else {
                mFaDelayHandler.removeMessages(MSG_FA_DELAY_SEND);
                Message msg = mFaDelayHandler.obtainMessage();
                msg.what = MSG_FA_DELAY_SEND;
                msg.obj = deviceEx;
                long delayTime = SEND_DELAY_MILLIS - timeDifference;
                HwShareLog.logDetail(TAG, "sendFaDelayMsg delay time:" + delayTime);
                mFaDelayHandler.sendMessageDelayed(msg, SEND_DELAY_MILLIS - timeDifference);
            }
        }

        /**
         * Passes the current uri list and device in a map; the reply is expected on ShareHandler
         * with MSG_SHARE_SEND or MSG_SHARE_CANCEL.
         */
        private void requestPrivacyResolve(NearByDeviceEx deviceEx) {
            if (mResolveHandler == null) {
                HwShareLog.logWarn(TAG, "mResolveHandler is null");
                return;
            }
            Message message = mResolveHandler.obtainMessage();
            message.what = MSG_SHARE_SEND;
            Map<String, Object> privacMap = new HashMap<>();
            privacMap.put(KEY_URI_LIST, mSendBean.getUriList());
            privacMap.put(KEY_DEVICE, deviceEx);
            message.obj = privacMap;
            message.sendToTarget();
        }

        @Override
        public void clearShareList() {
            enable();
        }

        @Override
        public void updateDeviceState(NearByDeviceEx deviceEx, int action) {
            // The Wi-Fi P2P check runs before any action, so cancels are blocked the same way as
            // sends while it is disabled.
            boolean wifiP2pDisabled = new DeviceP2PManager().isWifiP2PDisabled(null);
            HwShareLog.logDetail(TAG, "wifiP2pDisabled:", wifiP2pDisabled);
            if (wifiP2pDisabled) {
                HwShareLog.logError(TAG, "wifiP2p is Disabled");
                Message message = mViewHandler.obtainMessage();
                message.what = EVENT_WIFI_P2P_DISABLE;
                // These values make ViewHandler show the device as status 106 (raw state 4) after
                // the toast.
                message.arg1 = 4;
                message.arg2 = 31;
                message.obj = deviceEx;
                message.sendToTarget();
                return;
            }
            if (action == ACTION_SEND) {
                if (mShareView == null) {
                    HwShareLog.logWarn(TAG, "ShareView null");
                    return;
                }
                // One of the two beans must exist; sendToDevice still reads mSendBean for the
                // non-byte path.
                if (mSendBean == null && mSendByteBean == null) {
                    HwShareLog.logError(TAG, "mSendBean and mSendBtyeBean are both null");
                    return;
                }
                // When resolving, the buttons are not re-enabled here; ShareHandler does that once
                // the resolver replies.
                if (isNeedRemovePrivacy()) {
                    requestPrivacyResolve(deviceEx);
                    mResolving = true;
                } else {
                    doSend(deviceEx);
                    Runnable buttonEnable = () ->
                            mViewEventListener.setButtonsEnabled(true, false);
                    new Handler().postDelayed(buttonEnable, PREVIEW_DELAY);
                }
            } else if (action == ACTION_CANCEL) {
                doCancel(deviceEx);
            } else {
                HwShareLog.logDetail(TAG, "not need handle action");
            }
        }

        /**
         * Returns false only for an empty id or a false answer from the service; an unbound
         * service or a remote failure counts the id as valid.
         */
        @Override
        public boolean isShareIdValid(String shareId) {
            if (TextUtils.isEmpty(shareId)) {
                return false;
            }
            try {
                if (mWidgetService != null) {
                    return mWidgetService.isShareIdValid(shareId);
                }
            } catch (RemoteException remoteException) {
                HwShareLog.logError(TAG, "Check whether share id is valid exception.");
            }
            return true;
        }

        /**
         * Teardown order: stop discovery unless the floating service still needs it, tell the
         * service to resume receiving, unregister while the binding is alive, unbind, then clear
         * the cache, pending view messages and the background thread.
         */
        @Override
        public void onDestroy() {
            HwShareLog.logDetail(TAG, "onDestroy");
            stopDiscovery();
            startHwshareRec();
            unregisterCallbacks();
            mContext.unbindService(mServiceConnection);
            mWidgetCallback.thumbnailCache.evictAll();
            mViewHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
        }

        /**
         * FA and direct-arrival modes may be deferred after a recent cancel, while the plain panel
         * sends at once.
         */
        private void doSend(NearByDeviceEx deviceEx) {
            HwShareLog.logDetail(TAG, "doSend");
            if (mShareView.isHmFa()) {
                sendFaDelayed(deviceEx);
            } else if (mShareView.isDirectArrival()) {
                sendDaDelayed(deviceEx);
            } else {
                prepareSend(deviceEx);
                sendToDevice(deviceEx, mSendBean);
            }
        }

        @Override
        public boolean isDeviceSelected(NearByDeviceEx deviceEx) {
            return checkNearbyVersion(deviceEx);
        }

        /**
         * Takes a null list as invalid input and returns with nothing changed; otherwise it builds
         * a uri SendBean with send type -1, reads the caller package from the second scene
         * parameter and notifies view and file handler.
         */
        @Override
        public void startSharing(List<Uri> uriList, boolean inDistributedGallery, String toast, int minVersion,
                                 List<Object> sceneParams) {
            if (uriList == null) {
                HwShareLog.logError(TAG, "onSetShareInfo, uris is null");
                return;
            }

            mToastText = toast;
            mMinNearbyVersion = minVersion;

            // Send type -1 is the value isNeedRemovePrivacy requires, so uri shares from here can
            // be routed through privacy resolution.
            mSendBean = new SendBean(uriList, null, -1, 0L, 0L);
            mSendBean.setDistributedGalleryState(inDistributedGallery);
            if (sceneParams != null && sceneParams.size() > 1) {
                if (sceneParams.get(1) instanceof Bundle) {
                    HwShareLog.logDetail(TAG, "sceneParams[1] can instanceof bundle");
                    Bundle bundle = (Bundle) sceneParams.get(1);
                    mCallerPkgName = bundle.getString(KEY_BUNDLE, "");
                } else {
                    HwShareLog.logDetail(TAG, "sceneParams[1] can not instanceof bundle");
                }
            } else {
                HwShareLog.logDetail(TAG, "sceneParams == null OR sceneParams.size() <= 1");
            }
            Message message = mViewHandler.obtainMessage();
            message.what = EVENT_PART;
            // An empty list disables the panel through EVENT_PART, while a non-empty one enables
            // it.
            if (uriList.isEmpty()) {
                message.arg1 = 0;
            } else {
                message.arg1 = 1;
            }
            message.sendToTarget();
            // Pending content messages are dropped before the new list is queued, so only this
            // list reaches onUriListChanged.
            removeFileMessages();
            Message handlerMessage = Message.obtain();
            handlerMessage.what = MSG_URI_LIST_CHANGED;
            handlerMessage.obj = uriList;
            mFileHandler.sendMessage(handlerMessage);
        }

        /**
         * Same timing rule as sendFaDelayed, using the direct-arrival delay handler so cancels in
         * that mode remove only its own pending send.
         */
        private void sendDaDelayed(NearByDeviceEx deviceEx) {
            long timeDifference = System.currentTimeMillis() - mLastActionTime;
            HwShareLog.logDetail(TAG, "sendDADelayMsg time:" + timeDifference);
            if (timeDifference > SEND_DELAY_MILLIS) {
                prepareSend(deviceEx);
                sendToDevice(deviceEx, mSendBean);
            } else {
                mDaDelayHandler.removeMessages(MSG_FA_DELAY_SEND);
                Message msg = mDaDelayHandler.obtainMessage();
                msg.what = MSG_FA_DELAY_SEND;
                msg.obj = deviceEx;
                long delayTime = SEND_DELAY_MILLIS - timeDifference;
                HwShareLog.logDetail(TAG, "sendFaDelayMsg delay time:" + delayTime);
                mDaDelayHandler.sendMessageDelayed(msg, SEND_DELAY_MILLIS - timeDifference);
            }
        }

        @Override
        public void refreshDevices() {
            HwShareLog.logDetail(TAG, "onStopView");
            stopDiscovery();
        }

        /**
         * The progress value is not used; only the device is passed to the service.
         */
        @Override
        public void setDeviceProgress(NearByDeviceEx deviceEx, int progress) {
            try {
                if (mWidgetService != null) {
                    mWidgetService.changeSmallIconColor(deviceEx);
                }
            } catch (RemoteException remoteException) {
                HwShareLog.logError(TAG, "Change small icon color exception.");
            }
        }

        /**
         * Called during onDestroy; a failure is logged and does not stop the rest of teardown.
         */
        private void startHwshareRec() {
            try {
                HwShareLog.logDetail(TAG, "rec");
                mWidgetService.hwshareRec();
            } catch (RemoteException e) {
                HwShareLog.logError(TAG, e.getMessage());
            } catch (Exception e) {
                HwShareLog.logError(TAG, "hwshareRec Exception");
            }
        }

        @Override
        public void clearDevices() {
            HwShareLog.logDetail(TAG, "onStartView");
            startDiscovery();
        }

        /**
         * Despite its name, this only asks the service to change the device's icon avatar and
         * leaves the local list unchanged.
         */
        @Override
        public void removeDevice(NearByDeviceEx deviceEx) {
            try {
                if (mWidgetService != null) {
                    mWidgetService.changeIconAvatar(deviceEx);
                }
            } catch (RemoteException remoteException) {
                HwShareLog.logError(TAG, "Change icon avatar exception.");
            }
        }

        /**
         * In direct-arrival mode a byte bean is stored as the byte payload and mSendBean is kept;
         * in any other case the bean replaces mSendBean.
         */
        @Override
        public void showSendInfo(SendBean sendBean) {
            if (mShareView.isDirectArrival() && (sendBean instanceof SendBytesBean)) {
                mSendByteBean = (SendBytesBean) sendBean;
            } else {
                mSendBean = sendBean;
            }
            Message message = mViewHandler.obtainMessage();
            message.what = EVENT_PART;
            message.arg1 = 1;
            message.sendToTarget();
            removeFileMessages();
            // Byte beans queue the FA or direct-arrival code by panel mode, and other beans queue
            // the generic code; all of them end in refreshTextSelected.
            if (sendBean instanceof SendBytesBean) {
                if (mShareView.isHmFa()) {
                    mFileHandler.sendEmptyMessage(MSG_FA_BYTES_SET);
                } else {
                    mFileHandler.sendEmptyMessage(MSG_DA_BYTES_SET);
                }
            } else {
                mFileHandler.sendEmptyMessage(MSG_SEND_BEAN_SET);
            }
        }

        /**
         * Builds a text SendBean and, when a caller package and content are both present, also a
         * serialized direct-arrival byte payload that sendToDevice may prefer for newer receivers.
         */
        @Override
        public void showMessage(CharSequence text, List<Object> sceneParams) {
            mSendBean = new SendBean(null, text, -1, 0L, 0L);
            mSendBean.setDistributedGalleryState(false);

            String externalContent = "";
            if (sceneParams != null && sceneParams.size() > 1) {
                if (sceneParams.get(1) instanceof Bundle) {
                    HwShareLog.logDetail(TAG, "sceneParams[1] can instanceof bundle");
                    Bundle bundle = (Bundle) sceneParams.get(1);
                    mCallerPkgName = bundle.getString(KEY_BUNDLE, "");
                    externalContent = bundle.getString(KEY_EXTERNAL, "");
                } else {
                    HwShareLog.logDetail(TAG, "sceneParams[1] can not instanceof bundle");
                }
            } else {
                HwShareLog.logDetail(TAG, "sceneParams == null OR sceneParams.size() <= 1");
            }
            String shareContent;
            // Deep-link content from the bundle takes priority over the text, which is formatted
            // before use; with neither, the content is empty and no byte payload is built.
            if (!TextUtils.isEmpty(externalContent)) {
                HwShareLog.logDetail(TAG, "share content from deeplink");
                shareContent = externalContent;
            } else if (text != null) {
                HwShareLog.logDetail(TAG, "share content from text");
                shareContent = ShareAppUtils.formatContent(text.toString());
            } else {
                HwShareLog.logDetail(TAG, "share content from nothing");
                shareContent = "";
            }
            // The literal string null, in any case, counts as missing for both the package and the
            // content.
            if (!TextUtils.isEmpty(mCallerPkgName) && !TextUtils.isEmpty(shareContent)
                    && !"null".equalsIgnoreCase(mCallerPkgName) && !"null".equalsIgnoreCase(shareContent)) {
                DirectArrivalUriInfo directArrivalUriInfo = new DirectArrivalUriInfo(mCallerPkgName,
                        1, null, shareContent, null);

                directArrivalUriInfo.setSharingFirstExtraInfo(null);
                directArrivalUriInfo.setSharingSecondExtraInfo(null);
                directArrivalUriInfo.setSenderAppIcon(null);
                directArrivalUriInfo.setSenderAppName(FaUtils.getAppName(mContext, mCallerPkgName));

                // The payload is built even when serialization returns null; only the size log is
                // skipped.
                byte[] shareInfo = FaUtils.serialize(directArrivalUriInfo);
                if (shareInfo != null) {
                    HwShareLog.logDetail(TAG, "sendBytes size: " + shareInfo.length);
                }
                mSendByteBean = new SendBytesBean(ShareType.TYPE_DA.getValue(), shareInfo);
            }
            HwShareLog.logDetail(TAG, "onSetShareInfo text");
            Message message = mViewHandler.obtainMessage();
            message.what = EVENT_PART;
            message.arg1 = 1;
            message.sendToTarget();
            removeFileMessages();
            mFileHandler.sendEmptyMessage(MSG_TEXT_SET);
        }

        /**
         * The service gets the current mResolving value, so button state during a pending privacy
         * request can differ from a normal send.
         */
        @Override
        public void setButtonsEnabled(final boolean enabled, boolean isShareSuccess) {
            try {
                if (mWidgetService != null) {
                    mWidgetService.setBackGround(enabled, isShareSuccess, mResolving);
                }
            } catch (RemoteException remoteException) {
                HwShareLog.logError(TAG, "Set background exception.");
            }
        }

        /**
         * The progress value is not used; the call only asks the service to change the device's
         * icon color.
         */
        @Override
        public void updateDeviceProgress(NearByDeviceEx deviceEx, int progress) {
            try {
                if (mWidgetService != null) {
                    mWidgetService.changeIconColor(deviceEx);
                }
            } catch (RemoteException remoteException) {
                HwShareLog.logError(TAG, "Change icon color exception.");
            }
        }

        /**
         * Empty or null text is rejected before it reaches the service.
         */
        @Override
        public void showHint(String meassage) {
            if (TextUtils.isEmpty(meassage)) {
                HwShareLog.logError(TAG, "Set view status input params invalid.");
                return;
            }
            HwShareLog.logDetail(TAG, "Set share view status.");
            setShareViewStatus(meassage);
        }
    }
}
