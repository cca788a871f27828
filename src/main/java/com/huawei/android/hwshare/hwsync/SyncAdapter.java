/*
 * A process-wide singleton that turns callers' synchronous calls into messages for the sync state
 * machine. For server start and stop it blocks until a login-state object, shared with HwSyncUtil,
 * reports completion. Name and credential changes go both into HwSyncUtil and into the state
 * machine. After start or stop, a failure posts message 14, a failed start is also reported, a
 * successful start arms the discoverable alarm, and every stop cancels it.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;

public class SyncAdapter {
    private static final String TAG = "SyncAdapter";

    private static SyncAdapter instance = null;

    public Context context;

    /**
     * Shared state object taken from HwSyncUtil. Its monitor guards the wait in
     * waitForSambaResult, and its flags hold the outcome.
     */
    private final HwSyncUtil.LoginState lock;

    private SyncStateMachine messenger;

    /**
     * Keeps the application context, so the singleton does not hold the caller's context, and
     * hands it to HwSyncUtil before the state machine is obtained.
     */
    private SyncAdapter(Context context) {
        this.lock = HwSyncUtil.confirmState;
        this.context = context.getApplicationContext();
        HwSyncUtil.setContext(this.context);
        this.messenger = SyncStateMachine.getOrCreateInstance(this.context);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static SyncAdapter getInstance(Context context) {
        synchronized (SyncAdapter.class) {
            if (instance == null) {
                instance = new SyncAdapter(context);
            }
        }
        return instance;
    }

    /**
     * Waits up to 2500 ms of uptime for the login-done flag, recomputing the remaining time after
     * each wake so interrupts and early wakeups do not extend the deadline. Example: woken after
     * 1000 ms with the flag unset, it waits again for 1500 ms. It returns false on timeout,
     * otherwise the confirmed flag.
     */
    private boolean waitForSambaResult() {
        long endRealTime = SystemClock.uptimeMillis() + 2500;
        boolean ret;
        synchronized (this.lock) {
            while (!this.lock.isLoginDone()) {
                long waitTime = endRealTime - SystemClock.uptimeMillis();
                if (waitTime <= 0) {
                    HwShareLog.logWarn(TAG, "wait timeout!");
                    return false;
                }

                try {
                    // wait releases the monitor, including the caller's outer hold, so another
                    // thread can update the state meanwhile.
                    this.lock.wait(waitTime);
                } catch (InterruptedException e) {
                    HwShareLog.logWarn(TAG, e.getLocalizedMessage());
                }
            }
            ret = this.lock.isConfirmed();
        }
        return ret;
    }

    public UserCredentials getUserInfo() {
        HwShareLog.logInfo(TAG, "get UserInfo");
        return HwSyncUtil.getUserInfo();
    }

    public void reset() {
        this.messenger.shutdown();
    }

    public boolean startSambaServer() {
        boolean ret;
        HwShareLog.logDetail(TAG, "startSambaServer() send OPEN_SAMBA_SERVER");
        synchronized (this.lock) {
            // Resetting, sending and waiting under one hold of the monitor means a thread that
            // updates the state while synchronized on it cannot do so before the wait starts.
            this.lock.reset();
            this.messenger.sendMessage(1);
            ret = waitForSambaResult();
        }
        HwShareLog.logDetail(TAG, "startSambaServer.result = ", Boolean.valueOf(ret));
        if (!ret) {
            // On failure, message 14 is posted and the failure to open is reported with code 1.
            SyncStateMachine.peekInstance().sendMessage(14);
            DataReport.reportFailedToOpenHwShare(1);
        } else {
            DiscoverableTimeout.getInstance().ensureDiscoverableAlarm(this.context);
        }
        return ret;
    }

    public boolean stopSambaServer() {
        boolean ret;
        synchronized (this.lock) {
            this.lock.reset();
            this.messenger.sendMessage(4);
            ret = waitForSambaResult();
        }
        HwShareLog.logDetail(TAG, "stopSamba result", Boolean.valueOf(ret));
        if (!ret) {
            SyncStateMachine.peekInstance().sendMessage(14);
        }
        // The alarm is cancelled whether or not the stop succeeded.
        DiscoverableTimeout.getInstance().cancelDiscoverableAlarm(this.context);
        return ret;
    }

    public String getDiscoveryName() {
        HwShareLog.logDetail(TAG, "get SambaServer discovery name");
        return HwSyncUtil.getBasicInfo().text;
    }

    /**
     * Always returns true. The name is stored locally first, then sent as message 9 under the key
     * "name".
     */
    public boolean setDiscoveryName(String name) {
        HwShareLog.logInfo(TAG, "set SambaServer discovery name");
        HwSyncUtil.setBasicInfo(null, name);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        message.setData(bundle);
        message.what = 9;
        this.messenger.sendMessage(message);
        return true;
    }

    /**
     * Returns false only for null input; otherwise it stores the credentials and sends message 8
     * carrying the name and password.
     */
    public boolean setUserInfo(UserCredentials userInfo) {
        HwShareLog.logInfo(TAG, "set SambaServer user info");
        if (userInfo == null) {
            return false;
        }
        HwSyncUtil.setBasicInfo(userInfo, null);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("name", userInfo.getName());
        bundle.putString("password", userInfo.getPassword());
        message.setData(bundle);
        message.what = 8;
        this.messenger.sendMessage(message);
        return true;
    }
}
