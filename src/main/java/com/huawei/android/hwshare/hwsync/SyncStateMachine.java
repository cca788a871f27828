/*
 * Runs a file-sharing server through ready, opening, open, closing and Wi-Fi-disconnected states,
 * all children of a default state that takes any message a child returns false for. Callers and
 * broadcast receivers post integer messages to the singleton machine. The states react by posting
 * separate command codes to ControllerHandler, whose own thread calls into SyncController.
 * Messages carrying a retCode decide whether opening or closing succeeded, and outcomes that
 * callers block on are published through mResultLock. Every state reaches shared fields through
 * the static sInstance, so the machine must be built only through getOrCreateInstance.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Display;

import com.android.internal.util.State;
import com.android.internal.util.StateMachine;
import com.huawei.android.hwshare.common.HwShareConstants;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.ui.hwsync.HwSyncNotifier;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.net.wifi.WifiManagerEx;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Singleton machine whose nested static states hold no reference to it and instead read and write
 * its fields through sInstance.
 */
class SyncStateMachine extends StateMachine {
    private static final String TAG = "SyncStateMachine";

    /**
     * Same object as HwSyncUtil.confirmState, so threads waiting on it wake when a state calls
     * setConfirmed and then notifyAll under its monitor; start and stop results pass retCode == 1
     * as the confirmed value.
     */
    private final HwSyncUtil.LoginState mResultLock = HwSyncUtil.confirmState;

    /**
     * Set true on each Opening retry (message 2) and set false wherever message 11 is handled,
     * which every state does directly or through DefaultState.
     */
    private static boolean sConnecting = false;

    Context mContext = null;

    private DefaultState mDefaultState;

    private ReadyState mReadyState;

    private OpeningState mOpeningState;

    private OpenState mOpenState;

    private ClosingState mClosingState;

    private WifiDisconnectState mWifiDisconnectState;

    private HandlerThread mHandlerThread;

    private LocalBroadcastManager mIntentSender;

    private DimLockManager mSyncHelper;

    /**
     * Chooses where Closing lands: true (Wi-Fi loss, message 7 in Open) leads to
     * WifiDisconnectState without waking waiters, false leads to ReadyState with the result
     * confirmed.
     */
    private boolean mPendingDisconnect = false;

    /**
     * True while Opening was entered from WifiDisconnectState for a reconnect to the same network;
     * a failed start then also broadcasts the new-Wi-Fi action. Opening.exit clears it.
     */
    private boolean mOldWifiPending = false;

    private static SyncStateMachine sInstance;

    ControllerHandler mHandler;

    boolean mWifiOpen = false;

    private boolean mWifiReceiverRegistered = false;

    /**
     * Set when a different network is joined; while true, ReadyState.enter keeps mCurrentWifi, so
     * the next comparison is made against the new network. A successful open clears it.
     */
    private boolean mNewWifiConnected = false;

    /**
     * Set by message 9 in Open so that the next ReadyState.enter reopens the server; cleared by
     * Opening.enter, handleShutdown, and messages 1 and 4 in DefaultState.
     */
    private boolean mRestartRequested = false;

    private SyncController mShareServer = null;

    /**
     * Last recorded network, guarded by mWifiLock because onWifiConnectionChanged writes it on the
     * ControllerHandler thread while states write it on the machine thread. Null makes the next
     * connect count as the same network.
     */
    private WifiConnectionInfo mCurrentWifi;

    private final Object mWifiLock = new Object();

    /**
     * One Binder object passed to both the disable and the enable Wi-Fi filter calls.
     */
    private IBinder mToken = new Binder();

    boolean mScreenOn = false;

    /**
     * Must be true, together with mScreenOn and arg1 == 1, for message 21 in Ready to reopen the
     * server.
     */
    private boolean mServerSelfStart = false;

    /**
     * Allows one first-connection time report per open session; it is reset on Open exit and
     * whenever the device count drops back to 0.
     */
    private boolean mFirstConnect = true;

    private BroadcastReceiver mScreenReceiver = new ScreenStateReceiver(this);

    private BroadcastReceiver mWifiStateReceiver = new WifiStateReceiver(this);

    /**
     * Parent of every other state, so it receives any message a child returns false for; it always
     * returns true, so nothing passes further up.
     */
    public static class DefaultState extends State {
        public DefaultState() {
        }

        @Override
        public void enter() {
            HwShareLog.logDetail("SyncStateMachine", "Default enter");
        }

        @Override
        public void exit() {
            HwShareLog.logDetail("SyncStateMachine", "Default exit");
        }

        /**
         * Runs for message 25 from shutdown(). It stops listening for Wi-Fi changes and clears the
         * restart and self-start flags, so ReadyState.enter will not reopen. Unless the machine is
         * already in Ready, it queues command 3 (SyncController.shutdown) on ControllerHandler and
         * then returns to Ready.
         */
        private void handleShutdown() {
            if (SyncStateMachine.sInstance.mWifiReceiverRegistered) {
                SyncStateMachine.sInstance.mContext.unregisterReceiver(SyncStateMachine.sInstance.mWifiStateReceiver);
                SyncStateMachine.sInstance.mWifiReceiverRegistered = false;
            }
            HwSyncNotifier.getInstance().cancelNotification(SyncStateMachine.sInstance.mContext);
            SyncStateMachine.sInstance.mRestartRequested = false;
            SyncStateMachine.sInstance.mServerSelfStart = false;
            if (SyncStateMachine.sInstance.getCurrentState() != SyncStateMachine.sInstance.mReadyState) {
                Message mesg = Message.obtain();
                mesg.what = 3;
                SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
                SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            HwShareLog.logDetail("SyncStateMachine", "Default processMsg:", Integer.valueOf(msg.what));
            switch (msg.what) {
                // Reached for 1 or 4 only when the current state returns false for it, such as 1
                // in Opening or 4 in Ready; the request counts as already met, and waiters are
                // woken with success.
                case 1:
                case 4:
                    SyncStateMachine.sInstance.mRestartRequested = false;
                    synchronized (SyncStateMachine.sInstance.mResultLock) {
                        SyncStateMachine.sInstance.mResultLock.setConfirmed(true);
                        SyncStateMachine.sInstance.mResultLock.notifyAll();
                    }
                    break;
                case 8:
                    // Outside OpenState, message 8 only marks the password as changed; OpenState
                    // applies the credentials to the server itself.
                    HwSyncUtil.setPasswordChanged(true);
                    break;
                case 11:
                    SyncStateMachine.sConnecting = false;
                    break;
                // Command 3 posted to mHandler is ControllerHandler's shutdown code and is
                // unrelated to machine message 3.
                case 14: {
                    Message mesg = Message.obtain();
                    mesg.what = 3;
                    SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    break;
                }
                // Forwarded as command 5, which calls refreshUponFileOp on the controller thread.
                case 24: {
                    Message mesg = Message.obtain();
                    mesg.what = 5;
                    SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
                    break;
                }
                case 25:
                    handleShutdown();
                    break;
                default:
                    HwShareLog.logError("SyncStateMachine", "Default Unhandle Msg:" + msg.what);
                    break;
            }
            return true;
        }
    }

    /**
     * Idle and initial state. The Wi-Fi receiver is registered when this state is left, and
     * messages 6 and 7 here unregister it again.
     */
    static class ReadyState extends State {
        public ReadyState() {
        }

        @Override
        public void enter() {
            HwShareLog.logDetail("SyncStateMachine", "Ready enter");
            // Forgets the network unless a new one was just joined; with mCurrentWifi null, the
            // next connect is treated as the same network.
            if (!SyncStateMachine.sInstance.mNewWifiConnected) {
                synchronized (SyncStateMachine.sInstance.mWifiLock) {
                    SyncStateMachine.sInstance.mCurrentWifi = null;
                }
            }
            // Also runs on the first entry at start(), so mShareServer must already be set by the
            // constructor.
            SyncStateMachine.sInstance.mShareServer.clearDeviceInfo();
            // Restart path after a discovery-name change: reopen if Wi-Fi is connected, otherwise
            // wait in WifiDisconnectState.
            if (SyncStateMachine.sInstance.mRestartRequested) {
                HwShareLog.logDetail("SyncStateMachine", "doing Restart!");
                SyncStateMachine.sInstance.mRestartRequested = false;
                SyncStateMachine.sInstance.mWifiOpen = ShareUtils.isWifiNetworkConnected(SyncStateMachine.sInstance.mContext);
                if (SyncStateMachine.sInstance.mWifiOpen) {
                    // transitionTo only records the destination; the switch happens after enter
                    // returns, so the network capture and the timer below still run first.
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mOpeningState);
                    synchronized (SyncStateMachine.sInstance.mWifiLock) {
                        SyncStateMachine.sInstance.mCurrentWifi = WifiConnectionInfo.fromCurrentConnection(SyncStateMachine.sInstance.mContext, SyncStateMachine.sInstance.mWifiOpen);
                    }
                    // Message 20 is a 2.5 s deadline: if Opening has not left by then, it
                    // broadcasts the new-Wi-Fi action and falls back to Ready. Otherwise
                    // Opening.exit removes it.
                    SyncStateMachine.sInstance.sendMessageDelayed(20, 2500L);
                } else {
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mWifiDisconnectState);
                }
            }
        }

        /**
         * Every move out of Ready starts Wi-Fi monitoring; the flag keeps the receiver from being
         * registered twice.
         */
        @Override
        public void exit() {
            HwShareLog.logDetail("SyncStateMachine", "Ready exit");
            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
            if (!SyncStateMachine.sInstance.mWifiReceiverRegistered) {
                SyncStateMachine.sInstance.mContext.registerReceiver(SyncStateMachine.sInstance.mWifiStateReceiver, wifiFilter);
                SyncStateMachine.sInstance.mWifiReceiverRegistered = true;
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            HwShareLog.logDetail("SyncStateMachine", "Ready processMsg", Integer.valueOf(msg.what));
            int status = msg.arg1;
            switch (msg.what) {
                // Open request: record the current network and start opening, or, with no Wi-Fi,
                // release waiters with success and wait in WifiDisconnectState.
                case 1:
                    SyncStateMachine.sInstance.mServerSelfStart = false;
                    SyncStateMachine.sInstance.mWifiOpen = ShareUtils.isWifiNetworkConnected(SyncStateMachine.sInstance.mContext);
                    synchronized (SyncStateMachine.sInstance.mWifiLock) {
                        SyncStateMachine.sInstance.mCurrentWifi = WifiConnectionInfo.fromCurrentConnection(SyncStateMachine.sInstance.mContext, SyncStateMachine.sInstance.mWifiOpen);
                    }
                    if (SyncStateMachine.sInstance.mWifiOpen) {
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mOpeningState);
                    } else {
                        // Waiters get success here even though no server is started yet;
                        // WifiDisconnectState starts it later only on reconnecting to the same
                        // network.
                        synchronized (SyncStateMachine.sInstance.mResultLock) {
                            SyncStateMachine.sInstance.mResultLock.setConfirmed(true);
                            SyncStateMachine.sInstance.mResultLock.notifyAll();
                        }
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mWifiDisconnectState);
                    }
                    DataReport.reportSyncSwitchDiscoverable(1);
                    break;
                case 6:
                case 7: {
                    // Wi-Fi change while idle: drop the notification if the notifier state is 3 or
                    // 4, and stop listening to Wi-Fi until Ready is left again.
                    int notifState = HwSyncNotifier.getInstance().getState();
                    if (notifState == 3 || notifState == 4) {
                        HwSyncNotifier.getInstance().cancelNotification(SyncStateMachine.sInstance.mContext);
                    }
                    if (SyncStateMachine.sInstance.mWifiReceiverRegistered) {
                        SyncStateMachine.sInstance.mContext.unregisterReceiver(SyncStateMachine.sInstance.mWifiStateReceiver);
                        SyncStateMachine.sInstance.mWifiReceiverRegistered = false;
                        break;
                    }
                    break;
                }
                case 11:
                    SyncStateMachine.sConnecting = false;
                    break;
                // Only command 3 is posted, since the machine is already in Ready, where the other
                // states move for 14.
                case 14: {
                    Message mesg = Message.obtain();
                    mesg.what = 3;
                    SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
                    break;
                }
                case 21:
                    HwShareLog.logDetail("SyncStateMachine", "ScreenOn", Boolean.valueOf(SyncStateMachine.sInstance.mScreenOn),
                        "screenStatus", Integer.valueOf(status),
                        "ServerSelfStart", Boolean.valueOf(SyncStateMachine.sInstance.mServerSelfStart));

                    // Reopens only when the screen is on, arg1 is 1 and mServerSelfStart is set;
                    // pending message 23 is removed first so it cannot fire afterwards. Message 21
                    // deferred by Closing is replayed here.
                    if (SyncStateMachine.sInstance.mScreenOn && status == 1 && SyncStateMachine.sInstance.mServerSelfStart) {
                        SyncStateMachine.sInstance.removeMessages(23);
                        SyncStateMachine.sInstance.mServerSelfStart = false;
                        HwShareLog.logDetail("SyncStateMachine", "cancel the  SCREEN_OFF_DEAD_TIMER, and screen on :OPEN_SAMBA_SERVER");
                        SyncStateMachine.sInstance.sendMessage(1);
                        break;
                    }
                    break;
                default:
                    HwShareLog.logError("SyncStateMachine", "Ready Unhandle Msg:" + msg.what);
                    // Returning false hands the message to DefaultState.
                    return false;
            }
            return true;
        }
    }

    /**
     * Waits for the controller to start: message 3 with retCode 1 moves to Open, while a failure
     * or a deadline (17 or 20) returns to Ready.
     */
    static class OpeningState extends State {
        /**
         * Reset on each entry; counts message 2 retries.
         */
        int mRetryCount;

        public OpeningState() {
        }

        @Override
        public void enter() {
            HwShareLog.logDetail("SyncStateMachine", "Opening enter");
            SyncStateMachine.sInstance.mRestartRequested = false;
            // Drops a queued message 11 so that an earlier one is not processed during this start.
            SyncStateMachine.sInstance.removeMessages(11);
            HwSyncNotifier.getInstance().cancelNotification(SyncStateMachine.sInstance.mContext);
            Message mesg = Message.obtain();
            mesg.what = 0;
            // Command 0 starts the daemon on the controller thread.
            SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
            this.mRetryCount = 0;
        }

        @Override
        public void exit() {
            HwShareLog.logDetail("SyncStateMachine", "Opening exit");
            // Both deadlines and the old-Wi-Fi flag only matter while opening, so every exit
            // clears them, including the exit to Open.
            SyncStateMachine.sInstance.removeMessages(17);
            SyncStateMachine.sInstance.removeMessages(20);
            SyncStateMachine.sInstance.mOldWifiPending = false;
        }

        @Override
        public boolean processMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            HwShareLog.logDetail("SyncStateMachine", "Opening processMsg", Integer.valueOf(msg.what));
            switch (msg.what) {
                case 2: {
                    SyncStateMachine.sConnecting = true;
                    Message mesg = Message.obtain();
                    // Every third retry restarts the daemon (command 0) and the others retry the
                    // server (command 1): counts 1 and 2 send 1, count 3 sends 0, counts 4 and 5
                    // send 1, and so on.
                    this.mRetryCount++;
                    if (this.mRetryCount % 3 == 0) {
                        HwShareLog.logDetail(SyncStateMachine.TAG, "can't get hwsync service, retry ctl.start");
                        mesg.what = 0;
                    } else {
                        mesg.what = 1;
                    }
                    SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
                    break;
                }
                case 3: {
                    // Bundle.getInt returns 0 for a missing key, which counts as failure.
                    int retCode = msg.getData().getInt("retCode");
                    synchronized (SyncStateMachine.sInstance.mResultLock) {
                        SyncStateMachine.sInstance.mResultLock.setConfirmed(retCode == 1);
                        SyncStateMachine.sInstance.mResultLock.notifyAll();
                    }
                    if (retCode == 1) {
                        SyncStateMachine.sInstance.removeMessages(17);
                        DiscoverableTimeout.getInstance().ensureDiscoverableAlarm(SyncStateMachine.sInstance.mContext);
                        HwSyncNotifier.getInstance().sendNotification(SyncStateMachine.sInstance.mContext, 2, 0);
                        if (SyncStateMachine.sInstance.mNewWifiConnected) {
                            SyncStateMachine.sInstance.mNewWifiConnected = false;
                        }
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mOpenState);
                    } else if (!SyncStateMachine.sInstance.mOldWifiPending) {
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    } else {
                        Intent intent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_CONNECT_NEW_WIFI");
                        SyncStateMachine.sInstance.mIntentSender.sendBroadcast(intent);
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    }
                    break;
                }
                // Requests 4 and 7 are deferred until the next transition so that Open or Ready
                // handles them; the new message keeps only what, not args or data.
                case 4: {
                    Message mesg = Message.obtain();
                    mesg.what = 4;
                    SyncStateMachine.sInstance.deferMessage(mesg);
                    break;
                }
                case 7: {
                    Message mesg = Message.obtain();
                    mesg.what = 7;
                    SyncStateMachine.sInstance.deferMessage(mesg);
                    break;
                }
                case 14: {
                    Message mesg = Message.obtain();
                    mesg.what = 3;
                    SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    break;
                }
                // 17 comes from WifiDisconnectState's same-network path 2.5 s earlier, and 20 from
                // ReadyState's restart; both abandon the open.
                case 17: {
                    Intent intent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_CONNECT_NEW_WIFI");
                    SyncStateMachine.sInstance.mIntentSender.sendBroadcast(intent);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    break;
                }
                case 20: {
                    Intent intent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_CONNECT_NEW_WIFI");
                    SyncStateMachine.sInstance.mIntentSender.sendBroadcast(intent);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    break;
                }
                default:
                    HwShareLog.logError("SyncStateMachine", "Opening Unhandle Msg:" + msg.what);
                    return false;
            }
            return true;
        }
    }

    /**
     * Server running. Counts in messages 12, 13, 26 and 27 (bundle keys num, active_num,
     * echo_inactive_num) drive the notification, the discoverable alarm and the inactivity
     * shutdown through message 22.
     */
    static class OpenState extends State {
        private int mDeviceCount;

        private int mActiveCount;

        private int mEchoInactiveCount;

        public OpenState() {
        }

        @Override
        public void enter() {
            HwShareLog.logDetail("SyncStateMachine", "Open enter");
            this.mDeviceCount = 0;
            this.mActiveCount = 0;
            this.mEchoInactiveCount = 0;
            // With HWSYNC_ENABLED false, a dim lock is held while no device is connected; with it
            // true, the Wi-Fi filter is disabled for the whole open period and enabled again on
            // exit.
            if (!HwShareConstants.HWSYNC_ENABLED) {
                SyncStateMachine.sInstance.mSyncHelper.acquire();
            } else {
                SyncStateMachine.sInstance.disableWifiFilter();
            }
            ShareUtils.putDeviceConnectedCount(SyncStateMachine.sInstance.mContext, 0);
        }

        @Override
        public void exit() {
            HwShareLog.logDetail("SyncStateMachine", "Open exit");
            // Pending Wi-Fi-loss and inactivity timers are dropped so they cannot act in a later
            // state.
            SyncStateMachine.sInstance.removeMessages(7);
            SyncStateMachine.sInstance.removeMessages(22);
            SyncStateMachine.sInstance.mFirstConnect = true;
            if (!HwShareConstants.HWSYNC_ENABLED) {
                SyncStateMachine.sInstance.mSyncHelper.release();
            } else {
                SyncStateMachine.sInstance.enableWifiFilter();
            }
            ShareUtils.putDeviceConnectedCount(SyncStateMachine.sInstance.mContext, 0);
        }

        @Override
        public boolean processMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            HwShareLog.logDetail("SyncStateMachine", "Open processMsg", Integer.valueOf(msg.what));
            switch (msg.what) {
                // Close request: not marked as a disconnect, so Closing will confirm the result
                // and return to Ready.
                case 4:
                    SyncStateMachine.sInstance.mPendingDisconnect = false;
                    HwSyncNotifier.getInstance().cancelNotification(SyncStateMachine.sInstance.mContext);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mClosingState);
                    DataReport.reportSyncSwitchDiscoverable(0);
                    break;
                case 6:
                    // A reconnect within the 1 s delay of message 7 cancels the pending
                    // disconnect, and on the same network the server stays open. A missing OldWifi
                    // key reads as false, which means a new network.
                    SyncStateMachine.sInstance.removeMessages(7);
                    if (!msg.getData().getBoolean("OldWifi")) {
                        HwShareLog.logDetail("SyncStateMachine", "WIFI_CONNECT new open network");
                        SyncStateMachine.sInstance.mPendingDisconnect = false;
                        Intent intent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_CONNECT_NEW_WIFI");
                        SyncStateMachine.sInstance.mIntentSender.sendBroadcast(intent);
                        SyncStateMachine.sInstance.mNewWifiConnected = true;
                        HwSyncNotifier.getInstance().sendNotification(SyncStateMachine.sInstance.mContext, 3, 0);
                        Message mesg2 = Message.obtain();
                        mesg2.what = 18;
                        // Message 18 is Closing's 2.5 s fallback: if no stop result (5) arrives
                        // first, it shuts the server down and moves to WifiDisconnectState.
                        SyncStateMachine.sInstance.sendMessageDelayed(mesg2, 2500L);
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mClosingState);
                    }
                    break;
                case 7: {
                    // Wi-Fi loss: after closing, the machine lands in WifiDisconnectState.
                    SyncStateMachine.sInstance.mPendingDisconnect = true;
                    HwSyncNotifier.getInstance().cancelNotification(SyncStateMachine.sInstance.mContext);
                    Message mesg = Message.obtain();
                    mesg.what = 18;
                    SyncStateMachine.sInstance.sendMessageDelayed(mesg, 2500L);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mClosingState);
                    break;
                }
                // New credentials go to the running server straight away.
                case 8: {
                    HwShareLog.logDetail("SyncStateMachine", "Set User Info");
                    String name = msg.getData().getString("name");
                    String password = msg.getData().getString("password");
                    UserInfo userInfo = new UserInfo(name, password);
                    SyncStateMachine.sInstance.mShareServer.setUserInfo(userInfo);
                    // The old password comes from HwSyncUtil.getOldPassword(), not from the
                    // bundle; the new credentials only go to setUserInfo.
                    String newPassword = HwSyncUtil.getOldPassword();
                    SyncStateMachine.sInstance.mShareServer.setUserOldPwd(newPassword);
                    break;
                }
                // A name change needs a restart: mRestartRequested makes ReadyState.enter reopen,
                // and message 19 forces the shutdown after 2.5 s if no stop result arrives.
                case 9: {
                    HwShareLog.logDetail("SyncStateMachine", "Set Discovery Name");
                    SyncStateMachine.sInstance.mPendingDisconnect = false;
                    SyncStateMachine.sInstance.mRestartRequested = true;
                    HwSyncNotifier.getInstance().cancelNotification(SyncStateMachine.sInstance.mContext);
                    SyncStateMachine.sInstance.sendMessageDelayed(19, 2500L);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mClosingState);
                    break;
                }
                case 10: {
                    HwShareLog.logDetail("SyncStateMachine", "Set Encrypted access status");
                    boolean encryptedAccess = msg.getData().getBoolean("encrypted_access");
                    SyncStateMachine.sInstance.mShareServer.setAuthEnabled(encryptedAccess);
                    HwSyncNotifier.getInstance().sendNotification(SyncStateMachine.sInstance.mContext, 2, this.mDeviceCount);
                    break;
                }
                // Message 11 while open ends the session: no shutdown command is sent, listeners
                // get the inactive-shutdown broadcast, and the machine returns to Ready.
                case 11:
                    SyncStateMachine.sConnecting = false;
                    HwSyncNotifier.getInstance().cancelNotification(SyncStateMachine.sInstance.mContext);
                    Intent intent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_INACTIVE_SHUTDOWN");
                    SyncStateMachine.sInstance.mIntentSender.sendBroadcast(intent);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    break;
                case 12:
                    this.mDeviceCount = msg.getData().getInt("num");
                    this.mActiveCount = msg.getData().getInt("active_num");
                    this.mEchoInactiveCount = msg.getData().getInt("echo_inactive_num");
                    ShareUtils.reportRecFileShareEvent(SyncStateMachine.sInstance.mContext.getApplicationContext(), "pc");
                    onDeviceConnected();
                    break;
                case 13:
                    this.mDeviceCount = msg.getData().getInt("num");
                    this.mActiveCount = msg.getData().getInt("active_num");
                    this.mEchoInactiveCount = msg.getData().getInt("echo_inactive_num");
                    HwShareLog.logDetail("SyncStateMachine", "device disconnected, current device num = ", Integer.valueOf(this.mDeviceCount), " activeCount=", Integer.valueOf(this.mActiveCount), " echo_inactive_num=", Integer.valueOf(this.mEchoInactiveCount));
                    onDeviceDisconnected();
                    break;
                case 15:
                    HwShareLog.logDetail("SyncStateMachine", "Update share folders");
                    SyncStateMachine.sInstance.mShareServer.setSambaConfigFromDefaults();
                    break;
                case 16:
                    HwShareLog.logDetail("SyncStateMachine", "Update soft links");
                    SyncStateMachine.sInstance.mShareServer.updateSoftLink();
                    break;
                // Inactivity deadline reached: notify, report and close with the 18 fallback; the
                // broadcast still goes out because transitionTo takes effect only after
                // processMessage returns.
                case 22:
                    HwSyncNotifier.getInstance().sendNotification(SyncStateMachine.sInstance.mContext, 5, 0);
                    DataReport.reportMsg(21);
                    Message mesg = Message.obtain();
                    mesg.what = 18;
                    SyncStateMachine.sInstance.sendMessageDelayed(mesg, 2500L);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mClosingState);
                    Intent intent2 = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_INACTIVE_SHUTDOWN");
                    SyncStateMachine.sInstance.mIntentSender.sendBroadcast(intent2);
                    break;
                case 26:
                    this.mDeviceCount = msg.getData().getInt("num");
                    this.mActiveCount = msg.getData().getInt("active_num");
                    this.mEchoInactiveCount = msg.getData().getInt("echo_inactive_num");
                    HwShareLog.logDetail("SyncStateMachine", "device active, current device num = ", Integer.valueOf(this.mDeviceCount), " activeCount=", Integer.valueOf(this.mActiveCount), " echo_inactive_num=", Integer.valueOf(this.mEchoInactiveCount));
                    // Any device becoming active cancels the inactivity deadline.
                    SyncStateMachine.sInstance.removeMessages(22);
                    break;
                case 27:
                    this.mDeviceCount = msg.getData().getInt("num");
                    this.mActiveCount = msg.getData().getInt("active_num");
                    this.mEchoInactiveCount = msg.getData().getInt("echo_inactive_num");
                    HwShareLog.logDetail("SyncStateMachine", "device inactive, current device num = ", Integer.valueOf(this.mDeviceCount), " activeCount=", Integer.valueOf(this.mActiveCount), " echo_inactive_num=", Integer.valueOf(this.mEchoInactiveCount));
                    // 7020000 ms is 117 minutes. An existing deadline is kept, not restarted, so
                    // the clock runs from the first time no device was active.
                    if (this.mActiveCount == 0 && !SyncStateMachine.sInstance.hasMessages(22)) {
                        SyncStateMachine.sInstance.sendMessageDelayed(22, 7020000L);
                    }
                    break;
                default:
                    HwShareLog.logError("SyncStateMachine", "OpenState Unhandle Msg:" + msg.what);
                    return false;
            }
            return true;
        }

        /**
         * For the first device of a session, reports how long discovery took. Each connect updates
         * the notification and stored count, stops the discoverable alarm and cancels the
         * inactivity deadline.
         */
        private void onDeviceConnected() {
            if (SyncStateMachine.sInstance.mFirstConnect && this.mDeviceCount == 1) {
                // formatElapsedTime takes seconds, so the value is divided by 1000; for example,
                // 65000 becomes 65 and is shown as 01:05.
                DataReport.reportFirstConnectionTime(DateUtils.formatElapsedTime(DiscoverableTimeout.getInstance().getElapsedTime() / 1000L));
                SyncStateMachine.sInstance.mFirstConnect = false;
            }
            HwShareLog.logDetail("SyncStateMachine", "A new device connected, current device num = ", Integer.valueOf(this.mDeviceCount), ", active num = ", Integer.valueOf(this.mActiveCount), " echo_inactive_num=", Integer.valueOf(this.mEchoInactiveCount));
            HwSyncNotifier.getInstance().sendNotification(SyncStateMachine.sInstance.mContext, 2, this.mDeviceCount);
            DataReport.reportDeviceConnectionResult(1, this.mDeviceCount);
            DiscoverableTimeout.getInstance().cancelDiscoverableAlarm(SyncStateMachine.sInstance.mContext);
            if (this.mActiveCount >= 0) {
                HwShareLog.logDetail("SyncStateMachine", "cancel shutdown timer");
                SyncStateMachine.sInstance.removeMessages(22);
            }
            ShareUtils.putDeviceConnectedCount(SyncStateMachine.sInstance.mContext, this.mDeviceCount);
            // Without HWSYNC_ENABLED, the dim lock taken while idle is released once a device
            // connects.
            if (!HwShareConstants.HWSYNC_ENABLED) {
                SyncStateMachine.sInstance.mSyncHelper.release();
            }
        }

        /**
         * With no devices left, the dim lock and discoverable alarm come back and the next connect
         * counts as first. With devices left but none active, the 117-minute deadline starts
         * unless one is already pending. The notification and stored count are updated in every
         * case.
         */
        private void onDeviceDisconnected() {
            if (this.mDeviceCount == 0) {
                if (!HwShareConstants.HWSYNC_ENABLED) {
                    SyncStateMachine.sInstance.mSyncHelper.acquire();
                }
                SyncStateMachine.sInstance.mFirstConnect = true;
                DiscoverableTimeout.getInstance().ensureDiscoverableAlarm(SyncStateMachine.sInstance.mContext);
            } else if (this.mActiveCount == 0) {
                if (!SyncStateMachine.sInstance.hasMessages(22)) {
                    SyncStateMachine.sInstance.sendMessageDelayed(22, 7020000L);
                }
            } else {
                HwShareLog.logDetail("SyncStateMachine", "invalid deviceCount and activeCount");
            }
            HwSyncNotifier.getInstance().sendNotification(SyncStateMachine.sInstance.mContext, 2, this.mDeviceCount);
            DataReport.reportDeviceConnectionResult(0, this.mDeviceCount);
            ShareUtils.putDeviceConnectedCount(SyncStateMachine.sInstance.mContext, this.mDeviceCount);
        }
    }

    /**
     * On entry, posts command 2 to stop the server. It leaves on stop result 5, message 11 or
     * fallback 18 or 19, whichever comes first, and exit cancels both fallbacks.
     */
    static class ClosingState extends State {
        public ClosingState() {
        }

        @Override
        public void enter() {
            HwShareLog.logDetail("SyncStateMachine", "Closing enter");
            Message mesg = Message.obtain();
            mesg.what = 2;
            SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
        }

        @Override
        public void exit() {
            HwShareLog.logDetail("SyncStateMachine", "Closing exit");
            SyncStateMachine.sInstance.removeMessages(18);
            SyncStateMachine.sInstance.removeMessages(19);
        }

        @Override
        public boolean processMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            HwShareLog.logDetail("SyncStateMachine", "Closing processMsg", Integer.valueOf(msg.what));
            switch (msg.what) {
                // Deferred copies keep the original's args and data, so a replayed message 6 still
                // carries OldWifi in the next state.
                case 4: {
                    Message mesg2 = Message.obtain();
                    mesg2.copyFrom(msg);
                    SyncStateMachine.sInstance.deferMessage(mesg2);
                    break;
                }
                case 5: {
                    // The stop result arrived, so the 18 fallback is dropped and command 3
                    // completes the shutdown.
                    SyncStateMachine.sInstance.removeMessages(18);
                    Message mesg = Message.obtain();
                    mesg.what = 3;
                    SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
                    if (!SyncStateMachine.sInstance.mPendingDisconnect) {
                        // Only closes not caused by Wi-Fi loss report the result to waiters; a
                        // Wi-Fi loss goes to WifiDisconnectState without waking them.
                        int retCode = msg.getData().getInt("retCode");
                        synchronized (SyncStateMachine.sInstance.mResultLock) {
                            SyncStateMachine.sInstance.mResultLock.setConfirmed(retCode == 1);
                            SyncStateMachine.sInstance.mResultLock.notifyAll();
                        }
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    } else {
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mWifiDisconnectState);
                    }
                    break;
                }
                case 6: {
                    Message mesg2 = Message.obtain();
                    mesg2.copyFrom(msg);
                    SyncStateMachine.sInstance.deferMessage(mesg2);
                    break;
                }
                case 11:
                    SyncStateMachine.sInstance.removeMessages(18);
                    SyncStateMachine.sConnecting = false;
                    if (!SyncStateMachine.sInstance.mPendingDisconnect) {
                        synchronized (SyncStateMachine.sInstance.mResultLock) {
                            SyncStateMachine.sInstance.mResultLock.setConfirmed(true);
                            SyncStateMachine.sInstance.mResultLock.notifyAll();
                        }
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    } else {
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mWifiDisconnectState);
                    }
                    break;
                case 14: {
                    Message mesg = Message.obtain();
                    mesg.what = 3;
                    SyncStateMachine.sInstance.mHandler.sendMessage(mesg);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    break;
                }
                // Fallbacks shut down without a stop result: 18 (Wi-Fi loss, new network or
                // inactivity) ends in WifiDisconnectState, and 19 (name change) ends in Ready,
                // where the restart runs.
                case 18:
                    SyncStateMachine.sInstance.mShareServer.shutdown();
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mWifiDisconnectState);
                    break;
                case 19:
                    SyncStateMachine.sInstance.mShareServer.shutdown();
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    break;
                case 21:
                    // The screen message is held until the next state; ReadyState then decides
                    // whether to reopen.
                    HwShareLog.logDetail("SyncStateMachine", "waiting for the last shutdown finished, and do restart util ReadyState. mScreenOn = ", Boolean.valueOf(SyncStateMachine.sInstance.mScreenOn));
                    SyncStateMachine.sInstance.deferMessage(msg);
                    break;
                default:
                    HwShareLog.logError("SyncStateMachine", "Closing Unhandle Msg:" + msg.what);
                    return false;
            }
            return true;
        }
    }

    /**
     * Server off while waiting for Wi-Fi: message 6 reopens on the same network or returns to
     * Ready on a new one, and 4 cancels the wait with success.
     */
    static class WifiDisconnectState extends State {
        public WifiDisconnectState() {
        }

        @Override
        public void enter() {
            HwShareLog.logDetail("SyncStateMachine", "WifiDisconnect enter");
            HwSyncNotifier.getInstance().sendNotification(SyncStateMachine.sInstance.mContext, 1, 0);
        }

        @Override
        public void exit() {
            HwShareLog.logDetail("SyncStateMachine", "WifiDisconnectState.exit");
        }

        @Override
        public boolean processMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            switch (msg.what) {
                case 4: {
                    synchronized (SyncStateMachine.sInstance.mResultLock) {
                        SyncStateMachine.sInstance.mResultLock.setConfirmed(true);
                        SyncStateMachine.sInstance.mResultLock.notifyAll();
                    }
                    HwSyncNotifier.getInstance().cancelNotification(SyncStateMachine.sInstance.mContext);
                    SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    DataReport.reportSyncSwitchDiscoverable(0);
                    break;
                }
                case 6:
                    // Same network, or no earlier record: reopen with a 2.5 s deadline (17), and
                    // set mOldWifiPending so that a failed start also broadcasts the new-Wi-Fi
                    // action.
                    boolean oldWifi = msg.getData().getBoolean("OldWifi", false);
                    if (oldWifi) {
                        HwShareLog.logDetail("SyncStateMachine", "Connect to old/none open wifi network");
                        Message mesg1 = Message.obtain();
                        mesg1.what = 17;
                        SyncStateMachine.sInstance.sendMessageDelayed(mesg1, 2500L);
                        SyncStateMachine.sInstance.mOldWifiPending = true;
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mOpeningState);
                    } else {
                        // Different network: not reopened; mNewWifiConnected keeps the new network
                        // recorded across ReadyState.enter.
                        Intent intent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_CONNECT_NEW_WIFI");
                        SyncStateMachine.sInstance.mIntentSender.sendBroadcast(intent);
                        SyncStateMachine.sInstance.mNewWifiConnected = true;
                        HwShareLog.logDetail("SyncStateMachine", "Connect to new open wifi network");
                        HwSyncNotifier.getInstance().sendNotification(SyncStateMachine.sInstance.mContext, 3, 0);
                        SyncStateMachine.sInstance.transitionTo(SyncStateMachine.sInstance.mReadyState);
                    }
                    break;
                case 11:
                    SyncStateMachine.sConnecting = false;
                    break;
                default:
                    HwShareLog.logError("SyncStateMachine", "WifiDisconnect Unhandle Msg:" + msg.what);
                    return false;
            }
            return true;
        }
    }

    /**
     * Builds the hierarchy with every state under DefaultState and Ready as initial, starts the
     * controller thread and registers the screen receiver; it neither starts the machine nor sets
     * sInstance.
     */
    private SyncStateMachine(String name, Context context) {
        super(name);
        this.mDefaultState = new DefaultState();
        this.mReadyState = new ReadyState();
        this.mOpeningState = new OpeningState();
        this.mOpenState = new OpenState();
        this.mClosingState = new ClosingState();
        this.mWifiDisconnectState = new WifiDisconnectState();
        addState(this.mDefaultState);
        addState(this.mReadyState, this.mDefaultState);
        addState(this.mOpeningState, this.mDefaultState);
        addState(this.mOpenState, this.mDefaultState);
        addState(this.mClosingState, this.mDefaultState);
        addState(this.mWifiDisconnectState, this.mDefaultState);
        setInitialState(this.mReadyState);
        this.mContext = context;
        this.mShareServer = SyncController.getInstance();
        this.mHandlerThread = new HandlerThread("hwsyncd_thread");
        this.mHandlerThread.start();
        this.mHandler = new ControllerHandler(this.mHandlerThread.getLooper());
        this.mIntentSender = LocalBroadcastManager.getInstance(this.mContext);
        this.mSyncHelper = new DimLockManager(this.mContext);
        this.mScreenOn = isScreenOn(this.mContext);
        registerScreenReceiver();
        this.mServerSelfStart = false;
    }

    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        this.mContext.registerReceiver(this.mScreenReceiver, screenFilter);
    }

    /**
     * Returns true if any display's state is not 1 (Display.STATE_OFF), and false for a null
     * context, a missing DisplayManager or an empty display list. Example: a single display in
     * state 2 gives true.
     */
    private boolean isScreenOn(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        Object displayObj = context.getSystemService("display");
        if (displayObj instanceof DisplayManager) {
            DisplayManager mDisplayManager = (DisplayManager) displayObj;
            Display[] displays = mDisplayManager.getDisplays();
            for (Display display : displays) {
                int screenState = display.getState();
                HwShareLog.logDetail("SyncStateMachine", "current screen state is: ", Integer.valueOf(screenState));
                if (screenState != 1) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looks up the static method by reflection and calls it with a null receiver. A missing
     * method, an access error or an exception thrown inside it is logged, and entering Open still
     * completes.
     */
    private void disableWifiFilter() {
        try {
            HwShareLog.logDetail(TAG, "disableWifiFilter");
            Method m = WifiManagerEx.class.getDeclaredMethod("disableWifiFilter", IBinder.class, Context.class);
            Object ret = m.invoke(null, this.mToken, this.mContext);
            HwShareLog.logDetail("SyncStateMachine", "disableWifiFilter ret: ", ret);
        } catch (NoSuchMethodException e) {
            HwShareLog.logError(TAG, "WifiManagerEx disableWifiFilter ERROR:" + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            HwShareLog.logError(TAG, "WifiManagerEx disableWifiFilter ERROR:" + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            HwShareLog.logError(TAG, "WifiManagerEx disableWifiFilter ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * Mirrors disableWifiFilter with the same token; failures are logged, and Open.exit carries
     * on.
     */
    private void enableWifiFilter() {
        try {
            HwShareLog.logDetail(TAG, "enableWifiFilter");
            Method m = WifiManagerEx.class.getDeclaredMethod("enableWifiFilter", IBinder.class, Context.class);
            Object ret = m.invoke(null, this.mToken, this.mContext);
            HwShareLog.logDetail("SyncStateMachine", "enableWifiFilter ret: ", ret);
        } catch (NoSuchMethodException e) {
            HwShareLog.logError(TAG, "WifiManagerEx enableWifiFilter ERROR:" + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            HwShareLog.logError(TAG, "WifiManagerEx enableWifiFilter ERROR:" + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            HwShareLog.logError(TAG, "WifiManagerEx enableWifiFilter ERROR:" + e.getLocalizedMessage());
        }
    }

    /**
     * No child state handles message 25, so it reaches DefaultState.handleShutdown.
     */
    public void shutdown() {
        sendMessage(25);
    }

    /**
     * Returns null until getOrCreateInstance has run; it never creates the machine.
     */
    static SyncStateMachine peekInstance() {
        return sInstance;
    }

    /**
     * Creation is serialized on the class lock; the Context of the first caller is kept, and later
     * contexts are ignored.
     */
    static SyncStateMachine getOrCreateInstance(Context context) {
        synchronized (SyncStateMachine.class) {
            if (sInstance == null) {
                sInstance = new SyncStateMachine(TAG, context);
                // sInstance is assigned before start() is called on it, because every state method
                // dereferences sInstance rather than this.
                sInstance.start();
            }
        }
        return sInstance;
    }

    /**
     * Runs on the ControllerHandler thread for command 4. On a connect, only a non-null previous
     * record that differs from the new one counts as a new network (OldWifi false). A disconnect
     * is sent as message 7 after 1 s, so that a quick reconnect (message 6) can cancel it in
     * OpenState.
     */
    private void onWifiConnectionChanged(boolean connected, boolean isopen) {
        if (connected) {
            HwShareLog.logDetail("SyncStateMachine", "Wifi network connect");
            boolean oldWifi;
            synchronized (this.mWifiLock) {
                WifiConnectionInfo prevWifi = this.mCurrentWifi;
                this.mCurrentWifi = WifiConnectionInfo.fromCurrentConnection(this.mContext, connected);
                if (prevWifi != null && !prevWifi.equals(this.mCurrentWifi)) {
                    oldWifi = false;
                    HwShareLog.logDetail("SyncStateMachine", "Connect to a new network");
                } else {
                    oldWifi = true;
                    HwShareLog.logDetail("SyncStateMachine", "Connect to the same network");
                }
            }
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putBoolean("OldWifi", oldWifi);
            bundle.putBoolean("OpenWifi", isopen);
            msg.what = 6;
            msg.setData(bundle);
            sInstance.sendMessage(msg);
        } else {
            HwShareLog.logDetail("SyncStateMachine", "Wifi network disconnect");
            sInstance.sendMessageDelayed(7, 1000L);
        }
    }

    /**
     * Runs controller calls on hwsyncd_thread, away from the machine's thread; its codes 0 to 5
     * are numbered separately from the machine's messages.
     */
    class ControllerHandler extends Handler {
        public ControllerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            super.handleMessage(msg);
            HwShareLog.logDetail("SyncStateMachine", "ControllerHandler.handleMessage what = ", Integer.valueOf(msg.what));
            switch (msg.what) {
                case 0:
                    SyncStateMachine.this.mShareServer.startHwSyncd();
                    break;
                case 1:
                    SyncStateMachine.this.mShareServer.startSambaServer();
                    break;
                case 2:
                    SyncStateMachine.this.mShareServer.stopSambaServer();
                    break;
                case 3:
                    SyncStateMachine.this.mShareServer.shutdown();
                    break;
                case 4: {
                    // Missing keys read as false, which is handled as a disconnect.
                    boolean connected = msg.getData().getBoolean("connected", false);
                    boolean isopen = msg.getData().getBoolean("isopen", false);
                    SyncStateMachine.sInstance.onWifiConnectionChanged(connected, isopen);
                    break;
                }
                case 5:
                    SyncStateMachine.this.mShareServer.refreshUponFileOp();
                    break;
                default:
                    break;
            }
        }
    }
}
