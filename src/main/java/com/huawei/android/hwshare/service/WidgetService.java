/*
 * Bound Android service that finds nearby devices, sends content to them and passes discovery and
 * transfer events to remote UI callbacks. Lifecycle callbacks and broadcast handlers decide when
 * the ShareAdapter is built, made discoverable or torn down; these cover boot, user switch,
 * Bluetooth and BLE. isReady gates adapter use on three things: the current user, an unlocked user
 * and an existing adapter. Client calls enter through WidgetBinder, where send checks the request
 * and records its query id. It then starts the adapter send at once, or queues it until Wi-Fi is
 * prepared on a single worker thread. Each send gets a SendCallback that forwards progress and
 * status to the widget callbacks. On success, error or one of the ending status codes, that
 * callback clears the per-device maps and timers and releases the query id mapping.
 */
package com.huawei.android.hwshare.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.hwshare.common.MemoryMonitor;
import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.ReceiveResultListener;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.SendBytesBean;
import com.huawei.android.hwshare.common.HwShareConstants;
import com.huawei.android.hwshare.common.ShareAdapter;
import com.huawei.android.hwshare.common.ShareSessionHelper;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.ui.IInstantshareWidgetService;
import com.huawei.android.hwshare.ui.IShareActionCallBack;
import com.huawei.android.hwshare.ui.IWidgetCallback;
import com.huawei.android.hwshare.ui.ReceiverNotificationManager;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.ShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.nearbysdk.NearbyDevice;

import hwid.info.HwIdInfoGetter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WidgetService
    extends Service
    implements ShareAdapter.ShareCallback
{
    /**
     * Guards subscription and adapter setup: checkSubscribe, initService, refreshState and
     * prepareWifiAndSend all hold it. Java monitors are reentrant, so refreshState can call
     * checkSubscribe while holding it. While prepareWifiAndSend waits up to three seconds for
     * Wi-Fi, every other holder blocks.
     */
    private static final Object SUBSCRIBE_LOCK = new Object();

    /**
     * Guards the four share-id collections (querySendDevices, deviceQueryIds, queryIdUris,
     * readyQueryIds). They are a plain HashMap or HashSet and are used from both binder threads
     * and send callbacks.
     */
    private static final Object SHARE_ID_LOCK = new Object();

    private static final ThreadFactory THREAD_FACTORY = new SendThreadFactory();

    /**
     * One worker thread with a ten-slot queue: at most one Wi-Fi preparation runs while ten more
     * wait. A further submission throws RejectedExecutionException, which queueOrSend catches. The
     * executor is static, so one worker serves every instance of the service.
     */
    private static ExecutorService sendExecutor =
            new ThreadPoolExecutor(1, 1, 0,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue(10), THREAD_FACTORY);

    /**
     * Static latch that prepareWifiAndSend replaces with a fresh count-of-one latch before asking
     * for Wi-Fi, then awaits. The wait ends when the count reaches zero or after three seconds.
     */
    static CountDownLatch wifiReadyLatch = new CountDownLatch(1);


    /**
     * Devices whose send has been handed to the adapter, keyed by summary. cancel only calls
     * cancelSend for devices found here.
     */
    private final Map<String, NearbyDevice> sessionDevices =
            new ConcurrentHashMap<>();

    /**
     * Devices shown as sending, keyed by summary. An entry is created by prepareSend or the first
     * progress update, and removed by clearSendState or cancel. Its disappeared flag keeps a lost
     * device listed until its send ends.
     */
    private final Map<String, NearByDeviceEx> sendingDevices =
            new ConcurrentHashMap<>();

    /**
     * Start time per device, read once to report connection time when status 1004 arrives. It is
     * removed after that and at every end of the send.
     */
    private final Map<NearbyDevice, Long> sendStartTimes =
            new ConcurrentHashMap<>();

    private final RemoteCallbackList<IWidgetCallback> widgetCallbacks =
            new RemoteCallbackList<>();

    /**
     * Second callback list; every broadcast to it is also serialised on the widgetCallbacks
     * monitor.
     */
    private final RemoteCallbackList<IShareActionCallBack> actionCallbacks =
            new RemoteCallbackList<>();

    private final IBinder binder = new WidgetBinder();

    /**
     * Start time per device for the whole transfer, used for the success statistics and for the
     * cancel-time report.
     */
    private final Map<NearbyDevice, Long> deviceStartTimes =
            new ConcurrentHashMap<>();

    /**
     * Maps a share id to the devices still sending under it; the entry is dropped once its set
     * becomes empty.
     */
    private final Map<String, Set<NearbyDevice>> querySendDevices =
            new HashMap<>();

    /**
     * Maps a device to the share id of its latest query-based send; a second send to the same
     * device overwrites the earlier id.
     */
    private final Map<NearbyDevice, String> deviceQueryIds =
            new HashMap<>();

    /**
     * Maps a share id to its query URI; isShareIdValid and setShareViewStatus check for an entry
     * here.
     */
    private final Map<String, String> queryIdUris =
            new HashMap<>();

    /**
     * Share ids the UI has marked through setShareViewStatus; only these trigger a content delete
     * when their last device finishes.
     */
    private final Set<String> readyQueryIds =
            new HashSet<>();

    /**
     * Registered only by initService, so onDestroy has to tolerate it never having been
     * registered.
     */
    private final BroadcastReceiver userSwitchReceiver =
            new UserSwitchReceiver(this);

    /**
     * Receiver on LocalBroadcastManager for the three local actions; registered in initService and
     * unregistered on user teardown and in onDestroy.
     */
    private final BroadcastReceiver localActionReceiver =
            new WidgetActionReceiver(this);

    /**
     * Registered in onCreate for boot, Bluetooth, BLE and Wi-Fi mode broadcasts.
     */
    private final BroadcastReceiver bootReceiver =
            new StateReceiver(this);

    /**
     * Static, so queued sends outlive a single service instance; onDestroy clears it and cancel
     * removes single entries.
     */
    private static Map<NearByDeviceEx, SendBean> pendingSends =
            new ConcurrentHashMap<>();

    private WeakReference<WidgetService> serviceRef;

    /**
     * Null until initService runs for an unlocked current user, and set back to null by
     * handleUserSwitched; isReady checks it before adapter use.
     */
    ShareAdapter shareAdapter;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Count of live binds made with the UI action; onUnbind stops publishing once it drops to zero
     * while discovery is on.
     */
    private int uiBinderCount;

    private ActivityManagerEx activityManager;

    /**
     * Set by startDiscovery and cleared by stopDiscovery, by the last UI unbind and by user
     * teardown.
     */
    private boolean discovering;

    /**
     * Together with userCurrent and a non-null shareAdapter, this flag makes up isReady.
     */
    private boolean userUnlocked;

    private boolean userCurrent;

    /**
     * Read on binder threads by queueOrSend to choose between sending at once and queueing.
     * onCreate sets it from whether the Wi-Fi mode is non-zero.
     */
    volatile boolean wifiOn;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Only the UI action changes uiBinderCount; the Bluetooth action, any other action and a
        // null intent just log. Every case makes sure the notification manager singleton exists
        // and returns the same binder.
        String localAction;
        if (intent == null)
        {
            localAction = null;
        }
        else
        {
            localAction = intent.getAction();
        }
        if ("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE_UI"
                .equals(localAction))
        {
            ++ uiBinderCount;
            ShareLog.logDetail("WidgetService", "onBind BinderCount",
                    uiBinderCount);
        }
        else if ("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE"
                .equals(localAction))
        {
            ShareLog.logDetail("WidgetService", "onBind from bt");
        }
        else
        {
            ShareLog.logDetail("WidgetService", "onBind:Invalid action");
        }
        ReceiverNotificationManager.getInstance(getApplicationContext());
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.BLE_STATE_CHANGED");
        intentFilter.addAction("huawei.wifi.WIFI_MODE_STATE");
        // The receiver is registered with a permission, so only senders holding it reach
        // bootReceiver.
        registerReceiver(bootReceiver, intentFilter,
                "com.huawei.instantshare.permission.HUAWEI_INSTANTSHARE", null);
        // For a user still locked, initService is left to handleBootCompleted, and checkSubscribe
        // below does nothing because isReady is false.
        Object service = getSystemService("user");
        if (service instanceof UserManager)
        {
            userUnlocked = ((UserManager)service).isUserUnlocked();
        }
        ShareLog.logDetail("WidgetService", "BootCompleted=" + userUnlocked);
        if (userUnlocked)
        {
            initService();
        }
        activityManager = new ActivityManagerEx();
        MemoryMonitor.getInstance().clearHwShareBusy();
        MemoryMonitor.getInstance().enableWidgetService();
        // A Wi-Fi mode of 0 leaves wifiOn false, which makes queueOrSend queue sends until Wi-Fi
        // is prepared.
        int wifiMode = WifiManagerEx.getWifiMode(getApplicationContext());
        ShareLog.logDetail("WidgetService", "wifimode=" + wifiMode);
        wifiOn = (wifiMode != 0);
        checkSubscribe();
        MemoryMonitor.getInstance().setInstantSending(false);
        MemoryMonitor.getInstance().setInstantReceiving(false);
    }

    @Override
    public void onDestroy()
    {
        ShareLog.logDetail("WidgetService", "handleDestroy");
        HwIdInfoGetter.getInstance(getApplicationContext()).unregisterHwIdReceiver();
        // Each unregister has its own try. userSwitchReceiver and localActionReceiver are only
        // registered by initService, so for a user that never unlocked, unregistering throws
        // IllegalArgumentException. Catching it keeps the rest of the teardown running.
        try
        {
            unregisterReceiver(bootReceiver);
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
            ShareLog.logError("WidgetService",
                    "unregisterReceiver mBootReceiver error : IllegalArgument");
        }
        catch (Exception e)
        {
            ShareLog.logError("WidgetService",
                    "unregisterReceiver mBootReceiver error");
        }
        try
        {
            unregisterReceiver(userSwitchReceiver);
        }
        catch (IllegalArgumentException localIllegalArgumentException2)
        {
            ShareLog.logError("WidgetService",
                    "unregisterReceiver mUserSwitchReceiver error : IllegalArgument");
        }
        catch (Exception e)
        {
            ShareLog.logError("WidgetService",
                    "unregisterReceiver mUserSwitchReceiver error");
        }
        if (localBroadcastManager != null)
        {
            try
            {
                localBroadcastManager.unregisterReceiver(localActionReceiver);
            }
            catch (IllegalArgumentException localIllegalArgumentException3)
            {
                ShareLog.logError("WidgetService",
                        "unregisterReceiver mLocalBroadcastManager error : IllegalArgument");
            }
            catch (Exception e)
            {
                ShareLog.logError("WidgetService",
                        "unregisterReceiver mLocalBroadcastManager error");
            }
        }
        if (shareAdapter != null)
        {
            // Discoverability is switched off and saved as off only when this service runs for a
            // user other than the foreground one; for the current user the saved preference is
            // kept.
            int userId = UserHandleEx.getUserId(Process.myUid());
            ActivityManagerEx ex = activityManager;
            if (userId != ActivityManagerEx.getCurrentUser())
            {
                ShareLog.logDetail("WidgetService", "onDes close share");
                shareAdapter.setDiscoverable(false);
                ShareUtils.setDiscoverablePref(getApplicationContext(), false);
            }
            shareAdapter.destroy();
        }
        if (HwShareConstants.IS_BCM_CHIP)
        {
            ShareUtils.putDeviceConnectedCount(getApplicationContext(), 0);
        }
        ShareSessionHelper.stopBluetooth();
        ReceiverNotificationManager.getInstance(getApplicationContext()).onDestroy();
        MemoryMonitor.getInstance().setInstantSending(false);
        // pendingSends is static, so it is cleared here; otherwise a later instance's
        // sendPendingSends would drain these entries.
        pendingSends.clear();
        // The Wi-Fi mode is reset to 0 whatever mode the sends left it in.
        WifiManagerEx.setWifiMode(getApplicationContext(), 0);
        super.onDestroy();
        MemoryMonitor.getInstance().disableWidgetService();
        notifyChangeUi();
    }

    @Override
    public void onDeviceFound(com.huawei.nearbysdk.NearbyDevice device)
    {
        if (device == null)
        {
            ShareLog.logError("WidgetService", "onDeviceFound, device is null");
            return;
        }
        // A device that reappears while still sending loses its disappeared flag, so
        // clearSendState will not report it gone when the send ends.
        if (sendingDevices.containsKey(device.getSummary()))
        {
            NearByDeviceEx disappearedDevice = sendingDevices.get(device.getSummary());
            if (disappearedDevice != null)
            {
                disappearedDevice.setDisappeared(false);
            }
        }
        handleDeviceFound(device);
    }

    @Override
    public void onRebind(Intent intent)
    {
        // Reached for binds after onUnbind returned true; counts UI binds the same way onBind
        // does.
        String str = (intent == null) ? null: intent.getAction();
        if ("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE_UI".equals(str))
        {
            ++uiBinderCount;
            ShareLog.logDetail("WidgetService", "onRebind UiBinderCounter ",
                    uiBinderCount);
        }
        else if ("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE".equals(str))
        {
            ShareLog.logDetail("WidgetService", "onRebind from bluetooth");
        }
        else
        {
            ShareLog.logDetail("WidgetService", "onRebind : Invalid action");
        }
        ReceiverNotificationManager.getInstance(getApplicationContext());
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        String str = (intent == null) ? null: intent.getAction();
        if ("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE_UI".equals(str))
        {
            -- uiBinderCount;
            ShareLog.logDetail("WidgetService", "onUnbind UiBinderCounter ",
                    uiBinderCount);
        }
        else if ("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE".equals(str))
        {
            ShareLog.logDetail("WidgetService", "onUnbind from bluetooth");
        }
        else
        {
            ShareLog.logDetail("WidgetService", "onUnbind : Invalid action");
        }
        // Publishing stops only when the last UI binding goes away while discovery is on. For
        // example, after two UI binds and one unbind the count is 1 and publishing stays on.
        if ((uiBinderCount == 0) && (discovering))
        {
            if (shareAdapter != null)
            {
                shareAdapter.setPublishing(false);
            }
            discovering = false;
        }
        // Returning true makes the system call onRebind for later binds instead of onBind.
        return true;
    }

    /**
     * Runs when discoverability is switched off. It cancels each device in the sending list
     * through the binder, which informs the action callbacks and, for sends already started, the
     * adapter.
     */
    private void cancelAllSending()
    {
        if (!(binder instanceof WidgetBinder))
        {
            return;
        }
        ShareLog.logDetail("WidgetService", "switch close,cancel sending");
        WidgetBinder widgetBinder = (WidgetBinder)binder;
        // getSendingUserList returns a copy, so cancel can remove entries from sendingDevices
        // while this loop runs.
        for (NearByDeviceEx device : widgetBinder.getSendingUserList())
        {
            widgetBinder.cancel(device);
        }
    }

    /**
     * Applies the user's discoverable choice to the adapter. It does nothing until isReady holds,
     * so callers may invoke it at any point in the lifecycle. Turning discoverability off also
     * cancels all sends.
     */
    final void checkSubscribe()
    {
        synchronized (SUBSCRIBE_LOCK)
        {
            ShareLog.logDetail("WidgetService", "checkSubscribe");
            if (!isReady())
            {
                return;
            }
            // When HwShareConstants.IS_BCM_CHIP is set, the sharing mode is passed along with the
            // flag.
            if (HwShareConstants.IS_BCM_CHIP)
            {
                boolean result = SwitcherService.isDiscoverableByUser(getApplicationContext());
                if (result)
                {
                    shareAdapter.setDiscoverable(true,
                            SwitcherService.getSharingMode());
                }
                else
                {
                    shareAdapter.setDiscoverable(false,
                            SwitcherService.getSharingMode());
                    cancelAllSending();
                }
            }
            else
            {
                boolean result = SwitcherService.isDiscoverableByUser(getApplicationContext());
                if (result)
                {
                    shareAdapter.setDiscoverable(true);
                }
                else
                {
                    shareAdapter.setDiscoverable(false);
                    cancelAllSending();
                }
                return;
            }
        }
    }

    /**
     * Runs the initialisation that onCreate skipped for a locked user. It then applies
     * discoverability and tells widget callbacks the enable status may have changed.
     */
    final void handleBootCompleted()
    {
        ShareLog.logDetail("WidgetService", "handleBootCompleted");
        userUnlocked = true;
        initService();
        checkSubscribe();
        notifyEnableStatusChanged();
    }

    /**
     * Holds SUBSCRIBE_LOCK across both steps so no other holder runs between them; checkSubscribe
     * reenters the same lock.
     */
    private void refreshState()
    {
        synchronized (SUBSCRIBE_LOCK)
        {
            checkSubscribe();
            notifyEnableStatusChanged();
            return;
        }
    }

    final void handleUserSwitched()
    {
        // Recomputes whether this process's user is the foreground user and unlocked. If both
        // hold, state is rebuilt; otherwise everything tied to the user is dropped.
        int i = UserHandleEx.getUserId(Process.myUid());
        ActivityManagerEx ex = activityManager;
        userCurrent = (i == ActivityManagerEx.getCurrentUser());
        Object service = getSystemService("user");
        if ((service instanceof UserManager))
        {
            userUnlocked = ((UserManager) service).isUserUnlocked();
        }
        ShareLog.logDetail("WidgetService", "handleUserSwitched:",
                Boolean.valueOf(userCurrent), Boolean.valueOf(userUnlocked));
        if ((userCurrent) && (userUnlocked))
        {
            initService();
            checkSubscribe();
            notifyEnableStatusChanged();
        }
        else
        {
            // Teardown releases the send maps, the adapter and the local receiver and resets
            // discovering and userUnlocked. userSwitchReceiver stays registered, so later
            // USER_SWITCHED broadcasts still reach it.
            HwIdInfoGetter.getInstance(getApplicationContext()).unregisterHwIdReceiver();
            sessionDevices.clear();
            sendingDevices.clear();
            if (shareAdapter != null)
            {
                shareAdapter.setDiscoverable(false);
                shareAdapter.setPublishing(false);
                shareAdapter.destroy();
                ShareUtils.setDiscoverablePref(getApplicationContext(), false);
            }
            // With shareAdapter null, isReady is false, so checkSubscribe, startDiscovery and
            // stopDiscovery leave the adapter alone.
            shareAdapter = null;
            if (localBroadcastManager != null)
            {
                localBroadcastManager.unregisterReceiver(localActionReceiver);
            }
            localBroadcastManager = null;
            discovering = false;
            userUnlocked = false;
        }
    }

    private void initService()
    {
        synchronized (SUBSCRIBE_LOCK)
        {
            // Registers the user-switch and local-action receivers, computes userCurrent and
            // creates the adapter only when none exists, so repeated calls keep the existing
            // adapter.
            ShareLog.logDetail("WidgetService", "initService");
            HwIdInfoGetter.getInstance(getApplicationContext()).registerHwIdReceiver();
            IntentFilter userSwitchFilter = new IntentFilter();
            userSwitchFilter.addAction("android.intent.action.USER_SWITCHED");
            registerReceiver(userSwitchReceiver, userSwitchFilter,
                    "com.huawei.instantshare.permission.HUAWEI_INSTANTSHARE", null);
            localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            IntentFilter actionFilter = new IntentFilter();
            actionFilter.addAction("com.huawei.instantshare.action.LOCAL_ACTION_CHANGE_DISCOVERABLE");
            actionFilter.addAction("com.huawei.instantshare.action.LOCAL_ACTION_CONNECT_NEW_WIFI");
            actionFilter.addAction("com.huawei.instantshare.action.LOCAL_ACTION_INACTIVE_SHUTDOWN");
            localBroadcastManager.registerReceiver(localActionReceiver, actionFilter);
            int i = UserHandleEx.getUserId(Process.myUid());
            ActivityManagerEx ex = activityManager;
            userCurrent = (i == ActivityManagerEx.getCurrentUser());
            // The weak reference is read back at once while this instance is still strongly held,
            // so get returns this service.
            serviceRef = new WeakReference<>(this);
            WidgetService service = serviceRef.get();
            if ((service != null) && (shareAdapter == null))
            {
                shareAdapter = new ShareAdapter(getApplicationContext(), service);
            }
            // The Bluetooth session is started only after the user has agreed.
            if (ShareUtils.isUserAgreed())
            {
                ShareSessionHelper.startBluetooth();
            }
            return;
        }

    }

    private boolean isReady()
    {
        // All three must hold before the adapter is driven; an unlocked current user whose adapter
        // was dropped by handleUserSwitched is not ready.
        return (userCurrent) && (userUnlocked) && (shareAdapter != null);
    }

    private boolean isShareEnabled()
    {
        ContentResolver cr = getApplicationContext()
                .getContentResolver();
        // A missing setting reads as -1 and counts as disabled. Only exactly 1 enables the found
        // and disappeared callbacks and isEnabled.
        int i = Settings.Global.getInt(cr, "instantshare_state", -1);
        return i == 1;
    }

    @Override
    public void onReady()
    {
        // Adapter callback: reapplies discoverability now that the adapter can act, then refreshes
        // the widgets' enable status.
        ShareLog.logDetail("WidgetService", "onAdapterBindSuccess");
        checkSubscribe();
        notifyEnableStatusChanged();
    }

    @Override
    public void onReceiveReady()
    {
        // Only reapplies discoverability; widget callbacks are not told here.
        ShareLog.logDetail("WidgetService", "onNearbyInitReady");
        checkSubscribe();
    }

    @Override
    public void onDeviceLost2(com.huawei.nearbysdk.NearbyDevice device)
    {
        if (device == null)
        {
            ShareLog.logError("WidgetService", "onDeviceDisappeared device is null");
            return;
        }
        // A device still sending is only flagged, and clearSendState reports its disappearance
        // once the send ends; any other device is reported at once.
        NearByDeviceEx dev = sendingDevices.get(device.getSummary());
        if (dev != null)
        {
            dev.setDisappeared(true);
        }
        else
        {
            notifyNearbyDeviceDisappear(device);
        }
    }

    @Override
    public void onShareStopped()
    {
        ShareLog.logDetail("WidgetService", "onAdapterBindFail");
        // Only widget callbacks are told; adapter and send state are left as they are.
        notifyEnableStatusChanged();
    }

    final void handleBluetoothState(int blueState)
    {
        // Only the values 12 and 10 act. 12 refreshes discoverability and stops the Bluetooth
        // session helper, and 10 starts it; other values are ignored.
        if (blueState == 12)
        {
            ShareLog.logDetail("WidgetService", "blue on");
            refreshState();
            ShareSessionHelper.stopBluetooth();
        }
        else if (blueState == 10)
        {
            ShareLog.logDetail("WidgetService", "blue off");
            ShareSessionHelper.startBluetooth();
        }
    }

    final void notifyEnableStatusChanged()
    {
        ShareLog.logDetail("WidgetService", "changedCallback",
                widgetCallbacks.getRegisteredCallbackCount());
        // Holds the widgetCallbacks monitor across the begin/finish pair because
        // RemoteCallbackList allows one broadcast at a time. A RemoteException from one client is
        // logged and the loop goes on.
        synchronized (widgetCallbacks)
        {
            int n = widgetCallbacks.beginBroadcast();
            for (int i = 0; i < n; ++i)
            {
                try
                {
                    widgetCallbacks.getBroadcastItem(i).onEnableStatusChanged();
                }
                catch (RemoteException e)
                {
                    ShareLog.logError("WidgetService", "changedCallback RemoteException");
                }
            }
            widgetCallbacks.finishBroadcast();
        }
    }

    /**
     * The five notify helpers differ only in the action code they pass to broadcastShareAction;
     * dispatchShareCallback maps that code to a callback method.
     */
    private void notifySendCancelled(NearByDeviceEx transferResult)
    {
        broadcastShareAction(transferResult, null, 2);
    }

    private void notifyShareAction(NearByDeviceEx transferResult, SendBean sendBean)
    {
        broadcastShareAction(transferResult, sendBean, 1);
    }

    private void notifyChangeIconAvatar(NearByDeviceEx transferResult)
    {
        broadcastShareAction(transferResult, null, 3);
    }

    private void notifyChangeIconColor(NearByDeviceEx transferResult)
    {
        broadcastShareAction(transferResult, null, 4);
    }

    private void notifyChangeSmallIconColor(NearByDeviceEx transferResult)
    {
        broadcastShareAction(transferResult, null, 5);
    }

    private void notifyChangeUi()
    {
        // Observers of the ui-state setting are notified only when it is 1; a missing setting
        // reads -1 and notifies nobody.
        int i = Settings.Global.getInt(getContentResolver(), "instantshare_ui_state", -1);
        if (i == 1)
        {
            ShareLog.logDetail("WidgetService", "notifyChangeUi");
            getContentResolver().notifyChange(Settings.Global.getUriFor("instantshare_ui_state"), null);
        }
    }

    private void updateDeviceStatus(NearbyDevice device, int status, int code)
    {
        // Updates the entry for the device's summary, creating it with the adapter's name for the
        // device when absent. This is how prepareSend and onProgress put a device into
        // getSendingUserList. Creating an entry needs a non-null shareAdapter.
        if (device == null)
        {
            return;
        }
        NearByDeviceEx existing = sendingDevices.get(device.getSummary());
        if (existing != null)
        {
            existing.setStatus(status, code);
        }
        else
        {
            NearByDeviceEx dev = new NearByDeviceEx(shareAdapter.getDeviceName(device), device);
            dev.setStatus(status, code);
            sendingDevices.put(device.getSummary(), dev);
        }
    }

    private void handleDeviceFound(com.huawei.nearbysdk.NearbyDevice device)
    {
        // Wraps the device with its adapter name and broadcasts under the widgetCallbacks monitor,
        // which notifyDeviceFound needs but does not take itself.
        String deviceName = shareAdapter.getDeviceName(device);
        NearByDeviceEx deviceEx = new NearByDeviceEx(deviceName, device);
        synchronized (widgetCallbacks)
        {
            notifyDeviceFound(deviceEx);
        }
    }

    private void notifyDeviceFound(NearByDeviceEx device)
    {
        // Marks the share busy even when sharing is disabled, though the broadcast is then
        // skipped. Each callback delivery also reports event 6.
        MemoryMonitor.getInstance().setHwShareBusy();
        if (!isShareEnabled())
        {
            ShareLog.logDetail("WidgetService", "share is disable");
            return;
        }
        int n = widgetCallbacks.beginBroadcast();
        ShareLog.logDetail("WidgetService", "sendDeviceFoundCallback num = ",
                Integer.valueOf(n));
        for (int i = 0; i < n; ++i)
        {
            try
            {
                DataReport.reportEvent(6);
                widgetCallbacks.getBroadcastItem(i).onDeviceFound(device);
            }
            catch (RemoteException e)
            {
                ShareLog.logError("WidgetService", "" + e.getLocalizedMessage());
            }
        }
        widgetCallbacks.finishBroadcast();
    }

    private void notifyDeviceDisappear(NearByDeviceEx device)
    {
        // Used for a device that was flagged disappeared while sending;
        // notifyNearbyDeviceDisappear does the same for a raw NearbyDevice.
        ShareLog.logDetail("WidgetService", "DeviceExDisappearCallback ",
                widgetCallbacks, widgetCallbacks.getRegisteredCallbackCount());
        synchronized (widgetCallbacks)
        {
            notifyDeviceDisappeared(device);
        }
    }

    private void notifyNearbyDeviceDisappear(NearbyDevice device)
    {
        ShareLog.logDetail("WidgetService", "nearbyDeviceDisappearCallback ",
                widgetCallbacks, widgetCallbacks.getRegisteredCallbackCount());
        String deviceName = shareAdapter.getDeviceName(device);
        NearByDeviceEx deviceEx = new NearByDeviceEx(deviceName, device);
        synchronized (widgetCallbacks)
        {
            notifyDeviceDisappeared(deviceEx);
        }
    }

    private void notifyDeviceDisappeared(NearByDeviceEx device)
    {
        // The caller must hold the widgetCallbacks monitor. Like notifyDeviceFound, it sets busy
        // before the enabled check.
        ShareLog.logDetail("WidgetService", "deviceDisapperCallback");
        MemoryMonitor.getInstance().setHwShareBusy();
        if (!isShareEnabled())
        {
            ShareLog.logDetail("WidgetService", "share is disable");
            return;
        }
        int n = widgetCallbacks.beginBroadcast();
        for (int i = 0; i < n; ++i)
        {
            try
            {
                widgetCallbacks.getBroadcastItem(i).onDeviceDisappeared(device);
            }
            catch (RemoteException e)
            {
                ShareLog.logError("WidgetService", "" + e.getLocalizedMessage());
            }
        }
        widgetCallbacks.finishBroadcast();
    }

    private void notifyTransStateChange(com.huawei.nearbysdk.NearbyDevice device,
            int status, int transStatus)
    {
        // Turns a send callback into a widget onTransStateChange call with a device, a state and a
        // value. The state tells how the value reads: 1 is progress, 2 success, 3 a raw status, 4
        // an error code, 5 to 8 a scaled length, 9 speed. Skipped once the adapter is gone.
        if (shareAdapter == null)
        {
            ShareLog.logDetail("WidgetService", "mAdapter is null");
            return;
        }
        String deviceName = shareAdapter.getDeviceName(device);
        NearByDeviceEx deviceEx = new NearByDeviceEx(deviceName, device);
        synchronized (widgetCallbacks)
        {
            broadcastTransStateChange(status, transStatus, deviceEx);
        }
    }

    private void broadcastTransStateChange(int status, int transStatus,
            NearByDeviceEx deviceEx)
    {
        // The caller holds the widgetCallbacks monitor.
        int n = widgetCallbacks.beginBroadcast();
        for (int i = 0; i < n; ++i)
        {
            try
            {
                widgetCallbacks.getBroadcastItem(i).onTransStateChange(deviceEx, status, transStatus);
            }
            catch (RemoteException e)
            {
                ShareLog.logError("WidgetService", "" + e.getLocalizedMessage());
            }
        }
        widgetCallbacks.finishBroadcast();
    }

    private void notifyBackgroundAction(boolean isActivityVisible,
            boolean isSBNVisible, boolean isSmallSBNVisible)
    {
        // Action callbacks are broadcast under the widgetCallbacks monitor, as in
        // broadcastShareAction, so the two lists are never broadcast in parallel. The first
        // RemoteException ends the loop, so clients after it do not get this update;
        // finishBroadcast still runs.
        synchronized (widgetCallbacks)
        {
            int n = actionCallbacks.beginBroadcast();
            for (int i = 0; i < n; ++i)
            {
                try
                {
                    actionCallbacks.getBroadcastItem(i).onShareStateChanged(isActivityVisible, isSBNVisible, isSmallSBNVisible);
                }
                catch (RemoteException e)
                {
                    ShareLog.logError("WidgetService", "Send background action callback exception.");
                    break;
                }
            }
            actionCallbacks.finishBroadcast();
        }
    }

    private void broadcastShareAction(NearByDeviceEx deviceEx,
            SendBean sendBean, int action)
    {
        synchronized (widgetCallbacks)
        {
            // Calls dispatchShareCallback once per registered action callback inside one
            // begin/finish pair.
            int n = actionCallbacks.beginBroadcast();
            for (int i = 0; i < n; ++i)
            {
                dispatchShareCallback(deviceEx, sendBean, i, action);
            }
            actionCallbacks.finishBroadcast();
        }
    }

    private void dispatchShareCallback(NearByDeviceEx deviceEx,
            SendBean sendBean, int i, int action)
    {
        try
        {
            // The action code picks the method: 1 is onDeviceSendStart with the bean, 2
            // onDeviceConnected, 3 onDeviceError, 4 onDeviceDisconnected and 5 onDeviceFinished.
            // Any other code does nothing, and a RemoteException affects only client i.
            switch (action)
            {
                case 1:
                    actionCallbacks.getBroadcastItem(i).onDeviceSendStart(deviceEx, sendBean);
                    break;
                case 2:
                    actionCallbacks.getBroadcastItem(i).onDeviceConnected(deviceEx);
                    break;
                case 3:
                    actionCallbacks.getBroadcastItem(i).onDeviceError(deviceEx);
                    break;
                case 4:
                    actionCallbacks.getBroadcastItem(i).onDeviceDisconnected(deviceEx);
                    break;
                case 5:
                    actionCallbacks.getBroadcastItem(i).onDeviceFinished(deviceEx);
                    break;
                default:
                    break;
            }
        }
        catch (RemoteException e)
        {
            ShareLog.logError("WidgetService", "Send share action callback exception.");
        }
    }



    final void handleBleState(int blueState)
    {
        // Only 15 acts, refreshing discoverability; 16 only logs.
        if (blueState == 15)
        {
            ShareLog.logDetail("WidgetService", "ble on");
            refreshState();
        }
        else if (blueState == 16)
        {
            ShareLog.logDetail("WidgetService", "ble off");
        }
    }

    /**
     * Listener created by each startSend, bound to one device and its bean. onError, onSuccess
     * (also reached through onFileResult) and the listed ending codes in onStatus all run
     * clearSendState. They also drop both timers and release the share-id mapping.
     */
    class SendCallback implements ReceiveResultListener
    {
        private NearbyDevice device;

        private SendBean bean;

        private void recordSendDuration(long currentTime)
        {
            // Reports the time from startSend to now as connection time; skipped when the start
            // time was already consumed or cleared.
            if (sendStartTimes.get(device) == null)
            {
                return;
            }
            long duration = currentTime - sendStartTimes.get(device);
            DataReport.reportConnectionTime(duration, device.getDeviceType());
        }

        private void clearSendState(NearbyDevice device)
        {
            if (device == null)
            {
                return;
            }

            // Ends one device's send: a Wi-Fi mode of 1 is reset to 0 at once, the device leaves
            // sendingDevices, and a disappeared flag set during the send is reported now.
            Context cont = getApplicationContext();
            int wifiMode = WifiManagerEx.getWifiMode(cont);
            ShareLog.logDetail("WidgetService",
                    "StateRetrieve,wifi mode:" + wifiMode);
            if (wifiMode == 1)
            {
                WifiManagerEx.setWifiMode(cont, 0);
                ShareLog.logDetail("WidgetService",
                        "set wifi mode 0 in StateRetrieve");
                DataReport.reportDeviceStatus(1, 0);
            }
            NearByDeviceEx removed = sendingDevices.remove(device.getSummary());
            if ((removed != null) && (removed.isDisappeared()))
            {
                notifyDeviceDisappear(removed);
            }
            // Busy flags are cleared and a Wi-Fi mode of 2 is reset only when no device is sending
            // and nothing is queued. For example, with two sends running, mode 2 stays until the
            // second one ends.
            if ((sendingDevices.isEmpty()) && (pendingSends.isEmpty()))
            {
                MemoryMonitor mmInstance = MemoryMonitor.getInstance();
                mmInstance.setInstantSending(false);
                mmInstance.clearHwShareBusy();
                if (WifiManagerEx.getWifiMode(cont) == 2)
                {
                    ShareLog.logDetail("WidgetService", "send end,setwifimode 0");
                    WifiManagerEx.setWifiMode(cont, 0);
                }
                ShareLog.logDetail("WidgetService", "StateRetrieve,DevInfoSet Empty");
            }
        }

        private void recordTransferStats(int type)
        {
            long duration = System.currentTimeMillis();
            // The parameter carries the device type. For sendType -1 the item count is the URI
            // list size; other types use totalNum, but only when a URI list exists, else 0. A
            // deviceStartTimes entry is needed, and onSuccess checks for one first.
            if (bean.getSendType() == -1)
            {
                int size = (bean.getUriList() != null) ? bean.getUriList().size() : 0;
                DataReport.reportSendSuccess(size, duration
                        - deviceStartTimes.get(device), type);
            }
            else
            {
                int size = (bean.getUriList() != null) ? (int)bean.getTotalNum() : 0;
                DataReport.reportSendSuccess(size, duration
                        - deviceStartTimes.get(device), type);
            }
        }

        private void notifyGalleryClear(String sendUri, String shareId)
        {
            // Deletes through the content provider at sendUri with a null selection and shareId as
            // the only selection argument; does nothing when either is empty.
            if ((TextUtils.isEmpty(sendUri)) || (TextUtils.isEmpty(shareId)))
            {
                ShareLog.logError("WidgetService",
                        "Notify gallery action input params invalid.");
                return;
            }
            ShareLog.logDetail("WidgetService",
                    "Notify gallery to clear data id = ", shareId);
            getContentResolver().delete(Uri.parse(sendUri),
                    null, new String[]{shareId});
        }

        private void removeDeviceMapping(NearbyDevice device)
        {
            // Releases a device from its share id. For example, id q is sent to A and B: A
            // finishing leaves {B}. B finishing empties the set, so the delete runs if q was
            // marked ready, and q leaves querySendDevices and queryIdUris.
            synchronized (SHARE_ID_LOCK)
            {
                Set<NearbyDevice> sendDevices;
                // Devices without a share id, from byte beans or sendType -1, return here with
                // nothing to release.
                if (!deviceQueryIds.containsKey(device))
                {
                    return;
                }
                String shareId = deviceQueryIds.get(device);
                deviceQueryIds.remove(device);
                // An id with a URI but no device set only loses its URI entry.
                if (!querySendDevices.containsKey(shareId))
                {
                    queryIdUris.remove(shareId);
                    ShareLog.logDetail("WidgetService", "Device share id not found.");
                    return;
                }
                sendDevices = querySendDevices.get(shareId);
                if ((sendDevices != null) && (!sendDevices.isEmpty())
                        && (sendDevices
                        .contains(device)))
                {
                    sendDevices.remove(device);
                }
                if ((sendDevices == null) || (sendDevices.isEmpty()))
                {
                    if (readyQueryIds.contains(shareId))
                    {
                        readyQueryIds.remove(shareId);
                        final String sendUri = queryIdUris.get(shareId);
                        notifyGalleryClear(sendUri, shareId);
                    }
                    querySendDevices.remove(shareId);
                    queryIdUris.remove(shareId);
                }
                else
                {
                    querySendDevices.put(shareId, sendDevices);
                }
            }

        }

        @Override
        public void onFileResult(int sendType, String[] fileList,String[] dataList)
        {
            ShareLog.logDetail("WidgetService", "on success sendType = ",
                    Integer.valueOf(sendType));
            // Every file result is handled as a success.
            onSuccess(fileList);
        }

        @Override
        public void onError(int paramInt)
        {
            ShareLog.logWarn("WidgetService", "onError: " + paramInt);
            // Widgets get state 4 with the error code first. Then the device leaves the sending
            // list, the failure is reported and all per-device records are dropped.
            notifyTransStateChange(device, 4, paramInt);
            clearSendState(device);
            DataReport.reportSendFail(paramInt, device.getDeviceType());
            sendStartTimes.remove(device);
            deviceStartTimes.remove(device);
            removeDeviceMapping(device);
        }

        /**
         * Import progress and import start are ignored by this service.
         */
        @Override
        public void onImportProgress(int progress)
        {
        }

        @Override
        public void onImportStarted()
        {
        }

        @Override
        public void onProgress(int progress)
        {
            // Progress goes to the widgets as state 1 and is also stored on the sending entry,
            // which is created if prepareSend did not make one.
            MemoryMonitor.getInstance().setHwShareBusy();
            notifyTransStateChange(device, 1, progress);
            updateDeviceStatus(device, 1, progress);
        }

        @Override
        public void onSpeed(int speed)
        {
            MemoryMonitor.getInstance().setHwShareBusy();
            // Speed is forwarded as state 9 only and not stored.
            notifyTransStateChange(device, 9, speed);
        }

        @Override
        public void onStatus(int status)
        {
            if (device == null)
            {
                return;
            }
            ShareLog.logDetail("WidgetService", "onStatus", Integer.valueOf(status));
            MemoryMonitor.getInstance().setHwShareBusy();
            // Every status is first forwarded as state 3. The listed codes end the send as onError
            // does, while 1004 and 1005 are stored on the sending entry; other codes are only
            // forwarded.
            notifyTransStateChange(device, 3, status);
            switch (status)
            {
                case 1007:
                case 1008:
                case 1009:
                case 1013:
                case 1014:
                case 1015:
                case 1016:
                case 1017:
                case 1018:
                case 2008:
                    clearSendState(device);
                    sendStartTimes.remove(device);
                    deviceStartTimes.remove(device);
                    removeDeviceMapping(device);
                    break;
                case 1004:
                case 1005:
                    updateDeviceStatus(device, 3, status);
                    break;
                default:
                    break;
            }

            // Four of the ending codes are also reported as send failures.
            if ((status == 1013) || (status == 1014) || (status == 2008)
                    || (status == 1017))
            {
                DataReport.reportSendFail(status, device.getDeviceType());
            }
            // The first 1004 reports the connection time and removes the entry, so a repeated 1004
            // reports nothing.
            if ((status == 1004) && (sendStartTimes.containsKey(device)))
            {
                long currentTime = System.currentTimeMillis();
                recordSendDuration(currentTime);
                sendStartTimes.remove(device);
            }
        }

        @Override
        public void onSuccess(String[] arg0)
        {
            // State 2 with value 0 tells the widgets the send finished; transfer statistics are
            // reported only while a start time exists.
            notifyTransStateChange(device, 2, 0);
            clearSendState(device);
            if (deviceStartTimes.get(device) != null)
            {
                recordTransferStats(device.getDeviceType());
                ShareLog.logDetail("WidgetService", "DeviceType: ",
                        Integer.valueOf(device.getDeviceType()));
            }
            sendStartTimes.remove(device);
            deviceStartTimes.remove(device);
            removeDeviceMapping(device);
        }

        @Override
        public void onTotalFileLength(long size)
        {
            MemoryMonitor.getInstance().setHwShareBusy();
            // Scale the length by 1024 until it fits an int; the state code grows with each step.
            int index = 5;
            // Example: 3,000,000,000 bytes is over the int maximum, so one division gives
            // 2,929,687 with state 6. Up to three divisions (state 8) are accepted; a length that
            // still does not fit is dropped after logging.
            while (size > 2147483647L)
            {
                size /= 1024L;
                if (++index > 8)
                {
                    ShareLog.logError("WidgetService", "file bytes exceed integer maximum");
                    return;
                }

            }

            notifyTransStateChange(device, index, (int)size);
        }

        private SendCallback(NearbyDevice device, SendBean bean)
        {
            this.device = device;
            this.bean = bean;
        }
    }

    /**
     * Binder returned by onBind; its methods are called on binder threads.
     */
    private class WidgetBinder extends IInstantshareWidgetService.Stub
    {
        @Override
        public void cancel(NearByDeviceEx device)
        {
            // Works for queued and started sends alike: the device leaves pendingSends and
            // sendingDevices and action callbacks get code 2. Only if the send reached startSend
            // is the adapter told to cancel and the cancel time reported.
            if ((device == null) || (device.getNearbyDevice() == null))
            {
                return;
            }
            NearbyDevice dev = device.getNearbyDevice();
            pendingSends.remove(device);
            sendingDevices.remove(dev.getSummary());
            notifySendCancelled(device);
            if (!sessionDevices.containsKey(dev.getSummary()))
            {
                ShareLog.logDetail("WidgetService", "cancel device not in the mSessionList");
                return;
            }
            shareAdapter.cancelSend(dev);
            sessionDevices.remove(dev.getSummary());
            if (deviceStartTimes.containsKey(dev))
            {
                if (deviceStartTimes.get(dev) != null)
                {
                    long duration = System.currentTimeMillis();
                    recordSendDuration(device, duration);
                }
                deviceStartTimes.remove(dev);
            }
        }

        @Override
        public void changeIconAvatar(NearByDeviceEx device)
        {
            // actionCallbacks is a final field set at construction, so these three always forward,
            // with codes 3, 4 and 5.
            if (actionCallbacks != null)
            {
                notifyChangeIconAvatar(device);
            }
        }

        @Override
        public void changeIconColor(NearByDeviceEx device)
        {
            if (actionCallbacks != null)
            {
                notifyChangeIconColor(device);
            }
        }

        @Override
        public void changeSmallIconColor(NearByDeviceEx device)
        {
            if (actionCallbacks != null)
            {
                notifyChangeSmallIconColor(device);
            }
        }

        @Override
        public void enable()
        {
            ShareLog.logDetail("WidgetService", "enable preIsEnable",
                    Boolean.valueOf(userCurrent), Boolean.valueOf(userUnlocked));
            // Only for the unlocked foreground user: asks a service in this package to set the
            // discoverable status to 1 without the account dialog. Otherwise only event 4 is
            // reported.
            if ((userCurrent) && (userUnlocked))
            {
                DataReport.reportEvent(3);
                Intent intent = new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS");
                intent.putExtra("new_status", 1);
                intent.putExtra("skip_account_dialog", true);
                intent.setPackage(getPackageName());
                try
                {
                    startService(intent);
                }
                catch (SecurityException se)
                {
                    ShareLog.logError("WidgetService", "startService occur SecurityException");
                }
            }
            else
            {
                DataReport.reportEvent(4);
            }
        }

        private void sendPendingSends(String queryId)
        {
            // Sends every queued entry, whichever call queued it, with the queryId given here. The
            // ConcurrentHashMap iterator supports remove, and entries added during the loop may or
            // may not be included.
            Iterator<Map.Entry<NearByDeviceEx, SendBean>> it = pendingSends.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<NearByDeviceEx, SendBean> entry = it.next();
                startSend(entry.getKey(), entry.getValue(), queryId);
                it.remove();
            }
        }

        // Turns Wi-Fi on if needed and waits up to three seconds before sending the pending items.
        private void prepareWifiAndSend(final String queryId)
                throws InterruptedException
        {
            // Runs on the send worker while holding SUBSCRIBE_LOCK, so two drains cannot overlap.
            synchronized (SUBSCRIBE_LOCK)
            {
                Context context = getApplicationContext();
                int wifiMode = WifiManagerEx.getWifiMode(context);
                ShareLog.logDetail("WidgetService", "preWiFi,WifiMode:" + wifiMode);
                if (wifiMode != 0)
                {
                    ShareLog.logDetail("WidgetService", "preWiFi,wifi is on");
                    sendPendingSends(queryId);
                    return;
                }
                // The fresh latch is set before Wi-Fi is requested, so a count-down caused by the
                // request reaches the latch being awaited.
                wifiReadyLatch = new CountDownLatch(1);
                WifiManagerEx.setWifiMode(context, 1007);
                DataReport.reportWifiStateChange("start");
                // A timeout is only logged; the pending items are sent anyway.
                if (!wifiReadyLatch.await(3L, TimeUnit.SECONDS))
                {
                    ShareLog.logError("WidgetService", "wifi start failed in 3 seconds");
                }
                ShareLog.logDetail("WidgetService",
                        "preWiFi,WifiMode after:" + WifiManagerEx.getWifiMode(context));
                sendPendingSends(queryId);
            }
        }

        private void queueOrSend(final NearByDeviceEx device,
                SendBean bean, final String queryId)
        {
            // With Wi-Fi marked on, the send starts on the calling binder thread. Otherwise the
            // item is queued first, so even a rejected worker task leaves it in pendingSends for
            // the next drain, a cancel or onDestroy.
            if (wifiOn)
            {
                startSend(device, bean, queryId);
                return;
            }
            pendingSends.put(device, bean);
            try
            {
                sendExecutor.execute(
                        () ->
                        {
                            try
                            {
                                prepareWifiAndSend(queryId);
                            }
                            catch (InterruptedException e)
                            {
                                ShareLog.logError("WidgetService", "send thread Interrupted");
                            }
                        });
            }
            catch (RejectedExecutionException rej)
            {
                ShareLog.logError("WidgetService", "execute send rejected");
            }
        }

        private void startSend(NearByDeviceEx device, SendBean bean, String queryId)
        {
            NearbyDevice nd = device.getNearbyDevice();
            // The session and both start times are recorded before the adapter call, so callbacks
            // from the send find them in place.
            sessionDevices.put(nd.getSummary(), nd);
            sendStartTimes.put(nd, System.currentTimeMillis());
            deviceStartTimes.put(nd, System.currentTimeMillis());
            shareAdapter.send(nd, bean, new WidgetService.SendCallback(nd, bean), queryId);
        }

        @Override
        public List<NearByDeviceEx> getSendingUserList()
        {
            // Returns a copy, so callers such as cancelAllSending can cancel while iterating.
            List<NearByDeviceEx> users = new ArrayList<>();
            if (sendingDevices != null)
            {
                users.addAll(sendingDevices.values());
            }
            ShareLog.logDetail("WidgetService", "sendingUserList", users.size());
            return users;
        }

        @Override
        public void hwshareRec()
        {
            ShareUtils.reportShareEvent(getApplicationContext(),
                    "com.huawei.share.intent.action.ShareWithoutHUAWEIShare");
        }

        @Override
        public boolean isEnabled()
        {
            return isShareEnabled();
        }

        @Override
        public boolean isShareIdValid(String shareId)
        {
            // An id is valid while queryIdUris holds it, from recordQueryId until
            // removeDeviceMapping releases its last device.
            if (TextUtils.isEmpty(shareId))
            {
                return false;
            }
            synchronized (SHARE_ID_LOCK)
            {
                return queryIdUris.containsKey(shareId);
            }
        }

        @Override
        public void prepareSend(NearByDeviceEx device)
        {
            // Puts the device into the sending list with status 0 before any transfer callback
            // arrives, and marks the share busy.
            if (device == null)
            {
                ShareLog.logError("WidgetService", "prepareSend, device is null");
                return;
            }
            ShareLog.logDetail("WidgetService", "prepareSend start");
            MemoryMonitor.getInstance().setHwShareBusy();
            updateDeviceStatus(device.getNearbyDevice(), 0, 0);
        }

        @Override
        public void print(NearByDeviceEx device, SendBean bean)
        {
            // Only logs; no printing is done by this service.
            ShareLog.logError("WidgetService", "print, should not be called");
        }

        @Override
        public void registerActionCallback(IShareActionCallBack cb)
        {
            // Null callbacks are ignored; RemoteCallbackList drops clients whose process dies.
            if (cb != null)
            {
                actionCallbacks.register(cb);
            }
        }

        @Override
        public void registerWidgetCallback(IWidgetCallback cb)
        {
            if (cb != null)
            {
                widgetCallbacks.register(cb);
            }
        }

        @Override
        public void send(NearByDeviceEx device, SendBean bean, String queryId)
        {
            // A null bean or device only logs. Query-based beans (sendType other than -1 and not
            // SendBytesBean) must carry a whitelisted query URI, or the send is dropped.
            if ((bean == null) || (device == null))
            {
                ShareLog.logDetail("WidgetService", "sendbean is null in send !");
            }
            else
            {
                int num = 0;
                ShareLog.logDetail("WidgetService", "send start:", device.getBtName());
                if ((bean.getSendType() != -1) && (!(bean instanceof SendBytesBean))
                        && (!ShareUiUtils.isWhitelistedUri(bean.getSelectedQueryUri())))
                {
                    ShareLog.logError("WidgetService", "Query uri authority is invalid.");
                    return;
                }
                // Item count for the start report is the URI list size if present, else totalNum
                // for types other than -1, else 0.
                if (bean.getUriList() != null)
                {
                    num = bean.getUriList().size();
                }
                else if (bean.getSendType() != -1)
                {
                    num = (int)bean.getTotalNum();
                }
                if (device.getNearbyDevice() == null)
                {
                    return;
                }
                NearbyDevice nd = device.getNearbyDevice();
                DataReport.reportStartSend(num, nd.getDeviceType(),
                        bean.getSendType());
                MemoryMonitor.getInstance().setHwShareBusy();
                // The share id is recorded before the action broadcast and the send, so it exists
                // before any SendCallback can release it.
                recordQueryId(bean, nd);
                notifyShareAction(device, bean);
                queueOrSend(device, bean, queryId);
            }
        }

        @Override
        public void setBackGround(boolean isActivityVisible, boolean isSBNVisible,
                boolean isSmallSBNVisible)
        {
            if (actionCallbacks != null)
            {
                notifyBackgroundAction(isActivityVisible, isSBNVisible, isSmallSBNVisible);
            }
        }

        @Override
        public void setShareViewStatus(String shareId)
        {
            ShareLog.logDetail("WidgetService", "setShareViewStatus:", shareId);
            // Marks a known share id ready, so removeDeviceMapping deletes its content when the
            // last device finishes; unknown ids are ignored.
            if (TextUtils.isEmpty(shareId))
            {
                ShareLog.logError("WidgetService", "setShareViewStatus input param is empty.");
                return;
            }
            synchronized (SHARE_ID_LOCK)
            {
                if (queryIdUris.containsKey(shareId))
                {
                    readyQueryIds.add(shareId);
                }
            }
        }

        private void recordQueryId(SendBean bean, NearbyDevice nd)
        {
            synchronized (SHARE_ID_LOCK)
            {
                // Only query-based beans are tracked. Byte beans and sendType -1 are skipped, so
                // removeDeviceMapping finds nothing for them.
                if ((bean.getSendType() == -1) || (bean instanceof SendBytesBean))
                {
                    return;
                }

                String shareId = bean.getSelectedQueryId();
                if (TextUtils.isEmpty(shareId))
                {
                    ShareLog.logError("WidgetService",
                            "Selected query id is empty.");
                    return;
                }
                if (!querySendDevices.containsKey(shareId))
                {
                    querySendDevices.put(shareId, new HashSet<>());
                }
                Set<NearbyDevice> sendDevices = querySendDevices.get(shareId);
                sendDevices.add(nd);
                deviceQueryIds.put(nd, bean.getSelectedQueryId());
                queryIdUris.put(bean.getSelectedQueryId(), bean.getSelectedQueryUri());
            }

        }

        private void recordSendDuration(NearByDeviceEx device, long currentTime)
        {
            // Reports the time since startSend as cancel time; it needs a deviceStartTimes entry,
            // which cancel checks first.
            if ((device == null) || (device.getNearbyDevice() == null))
            {
                return;
            }
            long duration = currentTime - deviceStartTimes.get(device.getNearbyDevice());
            DataReport.reportCancelSendTime(duration, device.getNearbyDevice().getDeviceType());
        }

        @Override
        public void startDiscovery()
        {
            ShareLog.logDetail("WidgetService", "startDiscovery");
            // discovering is set even when not ready, so a later onUnbind with no UI binds can
            // still clear it. Publishing starts only when ready.
            discovering = true;
            MemoryMonitor.getInstance().setHwShareBusy();
            if (isReady())
            {
                DataReport.reportEvent(5);
                shareAdapter.setPublishing(true);
            }
            else
            {
                ShareLog.logDetail("WidgetService", "startDiscovery fail");
            }
        }

        @Override
        public void stopDiscovery()
        {
            ShareLog.logDetail("WidgetService", "stopDiscovery");
            discovering = false;
            if (isReady())
            {
                shareAdapter.setPublishing(false);
            }
            // Busy is cleared even when the adapter was not touched.
            MemoryMonitor.getInstance().clearHwShareBusy();
        }

        @Override
        public void unregisterActionCallback(IShareActionCallBack cb)
        {
            if (cb != null)
            {
                actionCallbacks.unregister(cb);
            }
        }

        @Override
        public void unregisterWidgetCallback(IWidgetCallback cb)
        {
            // Unregistering a non-null callback also reports event 7.
            if (cb != null)
            {
                DataReport.reportEvent(7);
                widgetCallbacks.unregister(cb);
            }
        }
    }
}
