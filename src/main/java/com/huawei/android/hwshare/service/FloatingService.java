/*
 * Tracks outgoing share transfers and drives the FloatWindowManager small floating window that
 * shows them. On create it binds to WidgetService and, once connected, registers an
 * IWidgetCallback and an IShareActionCallBack; the binder callbacks are turned by sendMessage into
 * handler messages with codes 1 to 9, which onMessageReceived dispatches on the handler's thread.
 * Devices whose send starts are queued in sendingList, guarded by lock; the head is the device the
 * window shows, and transfer results remove entries until the list empties and finishFloatTask
 * closes the task. taskStatus, taskIdle, inBackground and shareUiExited decide whether the window
 * stays up after a failure and when the service stops itself.
 */
package com.huawei.android.hwshare.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.WeakHandler;
import com.huawei.android.hwshare.ui.FloatWindowManager;
import com.huawei.android.hwshare.ui.IInstantshareWidgetService;
import com.huawei.android.hwshare.ui.IShareActionCallBack;
import com.huawei.android.hwshare.ui.IWidgetCallback;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;

import java.util.LinkedList;

public class FloatingService extends Service implements WeakHandler.MessageCallback {

    private static final String TAG = "FloatService";

    private IInstantshareWidgetService widgetService;
    /**
     * Delivers the widget binder through onServiceConnected; bound in onCreate and unbound in
     * onDestroy.
     */
    private ServiceConnection serviceConnection = new WidgetServiceConnection();
    private WidgetCallback widgetCallback;
    private IShareActionCallBack actionCallback;
    /**
     * Guards sendingList, which is read and changed only under this monitor.
     */
    private final Object lock = new Object();
    /**
     * Scratch outputs of needsStateChange: lastState first holds the raw transfer state, then the
     * display state mapped from it, and lastResult is true only for a completed send or a cancel.
     */
    private int lastState;
    private boolean lastResult;
    /**
     * Holds the isInMainWindow value of the latest onShareStateChanged; when true, removeDevice
     * delays window updates by 900 ms and shouldShowFloatWindow may keep the window up.
     */
    private boolean inBackground = false;
    /**
     * -1 before any send, 0 while a task runs (set when the first device enters an empty
     * sendingList), 1 once finishFloatTask has closed the task.
     */
    private int taskStatus;
    /**
     * Devices with a send in progress, in start order; addToSendingList keeps any device from
     * appearing twice.
     */
    private LinkedList<NearByDeviceEx> sendingList = new LinkedList<>();
    private Handler handler = new WeakHandler(this);
    /**
     * Cached result of queryWidgetEnabled, refreshed on connect and on code 3; handleBackgroundMsg
     * creates the window only while it is true.
     */
    private boolean widgetEnabled;
    /**
     * Copied from the share-UI exit flag while a task runs, so finishFloatTask stops the service
     * once that task ends.
     */
    private boolean shareUiExited = false;
    /**
     * Starts true, turns false when a device ends with a failed result (taskIdle && lastResult),
     * and finishFloatTask sets it back to true.
     */
    private boolean taskIdle;
    /**
     * Item count of the current send, taken from the SendBean in onDeviceSendStart and passed to
     * the window with every file-size update.
     */
    private int totalCount = 0;

    /**
     * Called from onServiceConnected; does nothing until the binder is set, and a RemoteException
     * is only logged.
     */
    private void registerCallbacks() {
        try {
            if (widgetService != null) {
                widgetService.registerWidgetCallback(widgetCallback);
                widgetService.registerActionCallback(actionCallback);
            }
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "Register callback exception.");
        }
    }

    private void unregisterCallbacks() {
        try {
            if (widgetService != null) {
                widgetService.unregisterWidgetCallback(widgetCallback);
                widgetService.unregisterActionCallback(actionCallback);
            }
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "UnRegister callback exception.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        HwShareLog.logDetail(TAG, "onBind");
        // Returns null, so clients that bind to this service get no binder.
        return null;
    }

    @Override
    public void onCreate() {
        HwShareLog.logDetail(TAG, "onCreate");
        super.onCreate();
        // A new service starts idle with taskStatus -1, so onBackgroundChanged can stop it at once
        // if the share UI exits before any send.
        this.taskIdle = true;
        this.taskStatus = -1;
        this.widgetCallback = new WidgetCallback();
        this.actionCallback = new ShareUiCallback();
        if (getApplicationContext() != null) {
            Intent intent = new Intent(getApplicationContext(), WidgetService.class);
            intent.setPackage(getApplicationContext().getPackageName());
            intent.setAction("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE_UI");
            // The widget binder arrives later in onServiceConnected, so widgetService stays null
            // until then.
            getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            HwShareLog.logError(TAG, "Service on create exception: application context is null");
        }
    }

    @Override
    public void onDestroy() {
        HwShareLog.logDetail(TAG, "onDestroy");
        // Discovery is stopped and callbacks removed before unbinding; both skip their remote
        // calls when the connection was already lost.
        stopDiscovery();
        unregisterCallbacks();
        getApplicationContext().unbindService(this.serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HwShareLog.logDetail(TAG, "onUnbind");
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    private boolean shouldShowFloatWindow() {
        // True only when the window flag is set and a device failed during the task;
        // finishFloatTask then keeps the window to show the failure instead of removing it.
        return this.inBackground && !this.taskIdle;
    }

    private void stopDiscovery() {
        if (this.widgetService == null) {
            HwShareLog.logWarn(TAG, "mWidgetServiceBinder is null, cannot stopDiscovery");
            return;
        }
        HwShareLog.logDetail(TAG, "stop discovery.");
        try {
            this.widgetService.stopDiscovery();
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "stop discovery error, remote exception.");
        }
    }

    private boolean queryWidgetEnabled() {
        // Not connected and a failed remote call both yield false, so the widget counts as
        // disabled in either case.
        boolean enabled = false;
        try {
            if (this.widgetService != null) {
                enabled = this.widgetService.isEnabled();
            }
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "Get enable status failed.");
        }
        return enabled;
    }

    private void clearFloatingState(boolean enabled) {
        // Only the disabled case clears state: queued devices are dropped and a visible window is
        // removed.
        if (enabled) {
            return;
        }
        synchronized (this.lock) {
            this.sendingList.clear();
        }
        if (FloatWindowManager.getInstance().isShowing()) {
            FloatWindowManager.getInstance().removeSmallWindow(getApplicationContext());
        }
    }

    /**
     * what selects the case in onMessageReceived, arg1 and arg2 carry state and status for code 2,
     * and obj carries a device or a Boolean.
     */
    private <T> void sendMessage(int what, int arg1, int arg2, T value) {
        Message msg = this.handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = value;
        msg.sendToTarget();
    }

    private void onBackgroundChanged(final boolean isInMainWindow, final boolean isShareUiExited,
            final boolean isRemovingPrivacy) {
        // With the flag set, the share UI still open and the window showing, the event is only
        // logged and shareUiExited is left unchanged.
        if (isInMainWindow && !isShareUiExited && FloatWindowManager.getInstance().isShowing()) {
            HwShareLog.logWarn(TAG, "float window has been created, mIsShareUiExited: " + this.shareUiExited);
        } else if (isRemovingPrivacy) {
            HwShareLog.logWarn(TAG, "RemovingPrivacy..");
        } else {
            HwShareLog.logDetail(TAG, "mFloatTaskStatus: ", Integer.valueOf(this.taskStatus));
            // With no send running (taskStatus -1 or 1) the service stops at once; during a send
            // the flag is copied, so closing the share UI mid-send sets shareUiExited and the last
            // removeDevice later stops the service, while a later event with the flag false clears
            // it again.
            if (isShareUiExited && this.taskStatus != 0) {
                stopFloatService();
            } else {
                this.shareUiExited = isShareUiExited;
            }
        }
    }

    private void handleBackgroundMsg(boolean isInMainWindow) {
        // A false flag removes a showing window, even in PC desktop mode; a true flag creates it
        // for the head of sendingList unless in PC desktop mode, the widget is disabled, the
        // window already shows or the list is empty.
        if (!isInMainWindow && FloatWindowManager.getInstance().isShowing()) {
            HwShareLog.logInfo(TAG, "In front and remove float window.");
            FloatWindowManager.getInstance().removeSmallWindow(getApplicationContext());
        } else if (ShareUiUtils.isPcDesktopMode()) {
            HwShareLog.logInfo(TAG, "pad pc mode,not show float window");
        } else if (isInMainWindow && this.widgetEnabled && !FloatWindowManager.getInstance().isShowing()) {
            HwShareLog.logInfo(TAG, "In background and create float window.");
            synchronized (this.lock) {
                if (!this.sendingList.isEmpty()) {
                    FloatWindowManager.getInstance().show(getApplicationContext(), this.sendingList.getFirst());
                }
            }
        } else {
            HwShareLog.logDetail(TAG, "no need handle background msg.");
        }
    }

    private void updateTotalCount(SendBean sendBean) {
        if (sendBean == null) {
            return;
        }
        // A URI list wins, so three URIs give 3 whatever getTotalNum says; otherwise a send type
        // other than -1 uses getTotalNum narrowed to int, keeping only its low 32 bits, and
        // anything else gives 0. A null bean keeps the previous count.
        if (sendBean.getUriList() != null) {
            this.totalCount = sendBean.getUriList().size();
        } else if (sendBean.getSendType() != -1) {
            this.totalCount = (int) sendBean.getTotalNum();
        } else {
            this.totalCount = 0;
        }
    }

    /**
     * Maps share UI events to handler codes: send start 4, finished 8, error 9, disconnected 7,
     * connected 5, and a share state change to a posted runnable plus code 6.
     */
    private class ShareUiCallback extends IShareActionCallBack.Stub {
        @Override
        public void onDeviceSendStart(NearByDeviceEx target, SendBean sendBean) {
            if (target == null) {
                HwShareLog.logWarn(FloatingService.TAG, "On send input param invalid.");
                return;
            }
            // The count is set before code 4 is queued so the file-size updates that follow report
            // it.
            FloatingService.this.updateTotalCount(sendBean);
            FloatingService.this.sendMessage(4, 0, 0, target);
        }

        @Override
        public void onDeviceFinished(NearByDeviceEx target) {
            FloatingService.this.sendMessage(8, 0, 0, target);
        }

        @Override
        public void onDeviceError(NearByDeviceEx target) throws RemoteException {
            FloatingService.this.sendMessage(9, 0, 0, target);
        }

        @Override
        public void onDeviceDisconnected(NearByDeviceEx target) {
            FloatingService.this.sendMessage(7, 0, 0, target);
        }

        @Override
        public void onShareStateChanged(boolean isInMainWindow, boolean isShareUiExited, boolean isRemovingPrivacy) {
            HwShareLog.logDetail(FloatingService.TAG, "On set back ground:", Boolean.valueOf(isInMainWindow),
                    ",isShareUiExited:", Boolean.valueOf(isShareUiExited), "isRemovingPrivacy:",
                    Boolean.valueOf(isRemovingPrivacy));
            // Runs on the handler thread before inBackground is updated. The window
            // change itself goes through message 6.
            FloatingService.this.handler.post(() -> {
                FloatingService.this.onBackgroundChanged(isInMainWindow, isShareUiExited, isRemovingPrivacy);
                FloatingService.this.inBackground = isInMainWindow;
            });
            // Queued after the runnable above, so handleBackgroundMsg runs once inBackground
            // already holds the new value.
            FloatingService.this.sendMessage(6, 0, 0, Boolean.valueOf(isInMainWindow));
        }

        @Override
        public void onDeviceConnected(NearByDeviceEx target) {
            if (target == null) {
                HwShareLog.logWarn(FloatingService.TAG, "On cancel input param invalid.");
                return;
            }
            FloatingService.this.sendMessage(5, 0, 0, target);
        }
    }

    /**
     * Maps widget events to handler codes: enable change 3 with no payload, device disappeared 1,
     * transfer state change 2 with state in arg1 and status in arg2.
     */
    private class WidgetCallback extends IWidgetCallback.Stub {
        @Override
        public void onEnableStatusChanged() {
            FloatingService.this.sendMessage(3, 0, 0, null);
        }

        @Override
        public void onDeviceFound(NearByDeviceEx scanResult) {
        }

        @Override
        public void onDeviceDisappeared(NearByDeviceEx device) {
            FloatingService.this.sendMessage(1, 0, 0, device);
        }

        @Override
        public void onTransStateChange(NearByDeviceEx target, int state, int status) {
            FloatingService.this.sendMessage(2, state, status, target);
        }
    }

    private class WidgetServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            HwShareLog.logDetail(FloatingService.TAG, "onServiceConnected");
            // The binder is set first because registerCallbacks and queryWidgetEnabled skip all
            // remote calls while it is null.
            FloatingService.this.widgetService = IInstantshareWidgetService.Stub.asInterface(binder);
            FloatingService.this.registerCallbacks();
            FloatingService.this.widgetEnabled = FloatingService.this.queryWidgetEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            HwShareLog.logDetail(FloatingService.TAG, "onServiceDisconnected");
            FloatingService.this.unregisterCallbacks();
            FloatingService.this.widgetService = null;
        }
    }

    private void addToSendingList(NearByDeviceEx target) {
        HwShareLog.logDetail(TAG, "Add to sending list.");
        if (target == null) {
            HwShareLog.logWarn(TAG, "addToSendingList, device is null");
            return;
        }
        synchronized (this.lock) {
            // A repeated start for the same device neither re-queues it nor adds it to the window
            // twice.
            if (this.sendingList.contains(target)) {
                HwShareLog.logDetail(TAG, "Device already in sending list.");
                return;
            }
            // An empty list starts a new task: taskStatus becomes 0, the window gets the current
            // binder, a window still showing a failed result from the last task is reset to this
            // device, and the finish flags are cleared.
            if (this.sendingList.isEmpty()) {
                this.taskStatus = 0;
                FloatWindowManager.getInstance().setService(this.widgetService);
                if (FloatWindowManager.getInstance().isShowing() && FloatWindowManager.getInstance().isFinishedAndFailed()) {
                    FloatWindowManager.getInstance().resetForDevice(target);
                }
                FloatWindowManager.getInstance().updateFinishStatus(false, false);
            }
            this.sendingList.add(target);
            FloatWindowManager.getInstance().addDevice(target);
        }
    }

    private void removeDevice(NearByDeviceEx device) {
        if (device == null) {
            HwShareLog.logWarn(TAG, "Remove device : device is null");
            return;
        }
        // With the flag set the window update waits 900 ms; otherwise it is posted with no delay.
        final int delayMillis = this.inBackground ? 900 : 0;
        synchronized (this.lock) {
            // A running task still finishes on an empty list, for example after clearFloatingState
            // emptied it.
            if (this.sendingList.isEmpty()) {
                HwShareLog.logWarn(TAG, "DeviceList is empty,TaskStatus = " + this.taskStatus);
                if (this.taskStatus == 0) {
                    finishFloatTask(delayMillis);
                }
            } else {
                HwShareLog.logInfo(TAG, "Remove device :" + this.sendingList.size());
                // Removing the head moves the window to the next device, or finishes the task when
                // none is left; removing any other device leaves the window as is.
                if (this.sendingList.getFirst().equals(device)) {
                    HwShareLog.logDetail(TAG, "Remove first device.");
                    this.sendingList.removeFirst();
                    if (this.sendingList.isEmpty()) {
                        finishFloatTask(delayMillis);
                    } else {
                        HwShareLog.logInfo(TAG, "Update device :" + this.sendingList.size());
                        final NearByDeviceEx toUpdate = this.sendingList.getFirst();
                        this.handler.postDelayed(() -> FloatWindowManager.getInstance().resetForDevice(toUpdate), delayMillis);
                    }
                } else {
                    this.sendingList.remove(device);
                }
            }
        }
    }

    @Override
    public void onMessageReceived(Message message) {
        // obj is a device for most codes and a Boolean for code 6; code 3 sends null, so the
        // warning below is logged for it and target stays null.
        NearByDeviceEx target = null;
        boolean inMainWindow = false;
        Object value = message.obj;
        if (value instanceof NearByDeviceEx) {
            target = (NearByDeviceEx) value;
        } else if (value instanceof Boolean) {
            inMainWindow = ((Boolean) value).booleanValue();
        } else {
            HwShareLog.logWarn(TAG, "msg.obj invalid,msg:" + message.what);
        }
        switch (message.what) {
            case 1:
                removeDevice(target);
                // The window drops the device as well, after sendingList has been updated.
                FloatWindowManager.getInstance().forwardRemoveDevice(target);
                return;
            case 2:
                handleTransState(message);
                return;
            case 3:
                this.widgetEnabled = queryWidgetEnabled();
                clearFloatingState(this.widgetEnabled);
                return;
            case 4:
                addToSendingList(target);
                return;
            case 5:
                // onDeviceConnected always sends arg2 0, so the window gets status 105 with value
                // 0 after the device leaves the list.
                removeDevice(target);
                FloatWindowManager.getInstance().updateStatus(target, 105, message.arg2);
                return;
            case 6:
                handleBackgroundMsg(inMainWindow);
                return;
            case 7:
                changeIconColor(target);
                return;
            case 8:
                changeSmallIconColor(target);
                return;
            case 9:
                setDeviceSendFinished(target);
                return;
            default:
                HwShareLog.logWarn(TAG, "Unknown message : " + message.what);
                return;
        }
    }

    // States 5 to 8 carry the file size in bytes, KB, MB and GB.
    private long getFileSize(int state, int value) {
        // Values are widened to long before multiplying: state 8 with value 3 gives 3 × 1024³ =
        // 3221225472 bytes, above the int maximum.
        switch (state) {
            case 5:
                return (long) value;
            case 6:
                return ((long) value) * 1024;
            case 7:
                return ((long) value) * 1024 * 1024;
            case 8:
                return ((long) value) * 1024 * 1024 * 1024;
            default:
                HwShareLog.logWarn(TAG, "cannot get fileSize: state=" + state + ", value=" + value);
                return 0;
        }
    }

    private void handleTransState(Message msg) {
        Object value = msg.obj;
        if (value instanceof NearByDeviceEx) {
            NearByDeviceEx target = (NearByDeviceEx) value;
            // Starts as the raw state and may be replaced by needsStateChange before it reaches
            // the window.
            this.lastState = msg.arg1;
            if (this.lastState < 5 || this.lastState > 8) {
                // For example state 3 with status 1008 maps to 110 with a failed result and
                // returns true, so taskIdle turns false, the device's status is set and it is
                // removed from sendingList.
                boolean needState = needsStateChange(msg.arg1, msg.arg2);
                // Runs for every transfer state, terminal or not; states that needsStateChange
                // leaves unmatched keep their raw value.
                FloatWindowManager.getInstance().updateStatus(target, this.lastState, msg.arg2);
                if (needState) {
                    HwShareLog.logDetail(TAG, "Device need change,lastRes=", Boolean.valueOf(this.lastResult));
                    this.taskIdle = this.taskIdle && this.lastResult;
                    target.setStatus(this.lastState, msg.arg2);
                    FloatWindowManager.getInstance().updateDeviceResult(target, this.lastState, this.lastResult);
                    removeDevice(target);
                    return;
                }
                return;
            }
            FloatWindowManager.getInstance().updateFileInfo(this.totalCount, getFileSize(msg.arg1, msg.arg2));
            return;
        }
        HwShareLog.logError(TAG, "Illegal message: obj is not NearByDeviceEx device.");
    }

    private boolean needsStateChange(int state, int status) {
        // Reset on each call so a result never carries over from an earlier device.
        this.lastResult = false;
        switch (state) {
            case 0:
                this.lastState = 108;
                return false;
            // Only state 2 and the cancel statuses of state 3 give a successful result; states 4
            // and 11004 end the device with a failed one, and state 0 maps to 108 without ending
            // it.
            case 2:
                this.lastResult = true;
                this.lastState = 107;
                return true;
            case 3:
                return needsStatusChange(status);
            case 4:
                this.lastState = 106;
                return true;
            case 11004:
                this.lastState = 11004;
                return true;
            default:
                return false;
        }
    }

    private boolean needsStatusChange(int status) {
        switch (status) {
            // 1004 and 1005 map to 102 and keep the device; the other listed statuses end it, and
            // an unlisted status leaves lastState at 3 and returns false.
            case 1004:
            case 1005:
                this.lastState = 102;
                return false;
            case 1007:
            case 1015:
            case 1016:
                HwShareLog.logDetail(TAG, "TCB_STATUS_SEND_CANCEL");
                // A cancel counts as success, so it never clears taskIdle and cannot make
                // finishFloatTask keep the window up.
                this.lastResult = true;
                this.lastState = 105;
                return true;
            case 1008:
                this.lastState = 110;
                return true;
            case 1009:
                this.lastState = 104;
                return true;
            case 1013:
            case 1017:
            case 2008:
                this.lastState = 109;
                return true;
            case 1014:
                this.lastState = 112;
                return true;
            default:
                return false;
        }
    }

    private void stopFloatService() {
        stopSelf();
        HwShareLog.logInfo(TAG, "InstantshareView closed and all task finished, stopSelf");
    }

    private void finishFloatTask(int delayTime) {
        // On a failure the window stays with a failed finish status; otherwise its removal is
        // scheduled after delayTime and a normal finish is marked.
        if (shouldShowFloatWindow()) {
            HwShareLog.logInfo(TAG, "Handle failed scene.");
            FloatWindowManager.getInstance().updateFinishStatus(true, true);
        } else {
            this.handler.postDelayed(() -> FloatWindowManager.getInstance().removeSmallWindow(getApplicationContext()), delayTime);
            FloatWindowManager.getInstance().updateFinishStatus(true, false);
        }
        // The task is closed and the idle flag reset only after that check, so the next task
        // starts without the earlier failure.
        this.taskStatus = 1;
        this.taskIdle = true;
        if (this.shareUiExited) {
            stopFloatService();
        }
    }

    private void changeIconColor(NearByDeviceEx target) {
        if (target == null) {
            HwShareLog.logWarn(TAG, "Change icon color: device is null");
            return;
        }
        // refreshDevice gets 1 for a disconnect, 2 for a finish and 3 for an error, matching
        // handler codes 7, 8 and 9.
        FloatWindowManager.getInstance().refreshDevice(target, 1);
        synchronized (this.lock) {
            updateSendingDevice(target);
        }
    }

    private void changeSmallIconColor(NearByDeviceEx target) {
        if (target == null) {
            HwShareLog.logWarn(TAG, "changeSmallIconColor: device is null");
            return;
        }
        FloatWindowManager.getInstance().refreshDevice(target, 2);
        synchronized (this.lock) {
            updateSendingDevice(target);
        }
    }

    private void setDeviceSendFinished(NearByDeviceEx target) {
        if (target == null) {
            return;
        }
        FloatWindowManager.getInstance().refreshDevice(target, 3);
        synchronized (this.lock) {
            updateSendingDevice(target);
        }
    }

    private void updateSendingDevice(NearByDeviceEx target) {
        // Callers hold lock. The element equal to target is replaced with the new object so later
        // head reads see its latest fields; a device not in the list is only logged.
        if (this.sendingList.contains(target)) {
            this.sendingList.set(this.sendingList.indexOf(target), target);
        } else {
            HwShareLog.logDetail(TAG, "Device is not in sending list.");
        }
    }
}
