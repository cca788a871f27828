/*
 * Wraps a bound nearby-transfer service and its SDK adapter so callers can become discoverable,
 * publish themselves, authenticate a peer, and send or receive bytes, text and files. Binding is
 * lazy: the first register or publish call with no service starts the bind, and ShareConnection
 * callbacks then fill dtcpService and nearbyAdapter and report through ShareCallback. A static
 * LOCK orders the public entry points, while authMap's own monitor guards the pending
 * authentication state that the auth listener and the timeout runnable share. The timeouts run on
 * a private HandlerThread, and destroy tears down the receivers, bindings and that thread.
 */
package com.huawei.android.hwshare.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.android.hwshare.hwsync.SyncAdapter;
import com.huawei.android.hwshare.service.DtcpReceiveListener;
import com.huawei.android.hwshare.service.ShareReceiver;
import com.huawei.android.hwshare.service.SwitcherService;
import com.huawei.android.hwshare.ui.hwsync.HwSyncNotifier;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.nearbysdk.AuthListener;
import com.huawei.nearbysdk.BleScanLevel;
import com.huawei.nearbysdk.DTCP.IDTCPReceiver;
import com.huawei.nearbysdk.DTCP.IDTCPSender;
import com.huawei.nearbysdk.DTCP.IDTCPService;
import com.huawei.nearbysdk.IInitReadyListener;
import com.huawei.nearbysdk.IPublishListener;
import com.huawei.nearbysdk.NearbyAdapter;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.NearbySendBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import hwid.info.HwIdInfoGetter;

public final class ShareAdapter {
    /**
     * Mode values written to the share-mode setting; SHARE_SAMBA only changes behaviour when
     * HwShareConstants.IS_BCM_CHIP is set.
     */
    private static final int SHARE_DTCP = 0;

    private static final int SHARE_SAMBA = 1;

    private static final String TAG = "ShareAdapter";

    /**
     * Milliseconds before a pending authentication is failed by TrustCircleTimeoutRunnable.
     */
    private static final int AUTH_TIMEOUT = 8000;

    /**
     * Default send timeout in milliseconds, passed to every DTCP send call; sendFile raises it to
     * SAMBA_NEARBY_SEND_TIME_OUT for one device type.
     */
    private static final int NEARBY_SEND_TIME_OUT = 12000;

    private static final int SAMBA_NEARBY_SEND_TIME_OUT = 20000;

    /**
     * Static, so every ShareAdapter instance shares one monitor; the methods that take it nest it
     * freely because Java monitors are reentrant.
     */
    private static final Object LOCK = new Object();

    private static final int TEN_SECOND_TIME = 10000;

    /**
     * Despite the name, this is the 200 ms pause before the single retry in registerReceiver and
     * publish.
     */
    private static final int START_SAMBA_RETRY_TIME = 200;

    private final Context context;

    private final ShareCallback callback;

    private final DtcpServiceConnection serviceConnection;

    /**
     * One active sender per device, keyed by NearbyDevice.getSummary(); a new send to the same
     * device replaces the earlier entry, so cancelSend reaches only the latest.
     */
    private final ConcurrentHashMap<String, IDTCPSender> dtcpSenders = new ConcurrentHashMap<>();

    /**
     * Maps an auth id from startAuthentification to its callback; reads and writes go through
     * synchronized(authMap), which also guards pendingAuthId and authCallback.
     */
    private final Map<Long, SwitchCallback> authMap = new HashMap<>();

    private final ShareReceiver shareService;

    private final DtcpReceiveListener receiverListener;

    /**
     * A single shared instance, so removeCallbacks on it cancels every posted timeout at once.
     */
    private final Runnable authTimeoutRunnable = new TrustCircleTimeoutRunnable();

    /**
     * Runs the auth timeout; quit in destroy, after which posted timeouts no longer run.
     */
    private final HandlerThread handlerThread;

    private final Handler handler;

    private final IPublishListener publishListener = new PublishListener();

    private final IInitReadyListener initReadyListener = new InitReadyListener();

    /**
     * The timer is cleared even for an auth id not in authMap. A known id is removed and gets its
     * callback once, so a repeat result for it is ignored.
     */
    private final AuthListener authListener = (authId, result, data, device) -> {
        HwShareLog.logDetail(TAG, "auth onAuthentificationResult is call ! result = ", result);
        clearAuthTimer();
        SwitchCallback authCallBack;
        synchronized (authMap) {
            authCallBack = authMap.remove(authId);
            if (authId == this.pendingAuthId) {
                authCallback = null;
            }
        }
        if (authCallBack != null) {
            authCallBack.onSwitched(result);
            HwShareLog.logDetail(TAG, "remove Authentification = ", result);
        }
    };

    /**
     * Set and cleared only by DtcpServiceConnection callbacks; null means not bound yet, and most
     * methods then log and return early.
     */
    private IDTCPService dtcpService;

    private NearbyAdapter nearbyAdapter;

    private AtomicBoolean publishing = new AtomicBoolean(false);

    /**
     * Read by InitReadyListener on a binder thread, hence volatile; true only between a successful
     * registerReceiver and stopShare, resetReceiver or a disconnect.
     */
    private volatile boolean receiverRegistered = false;

    /**
     * The id and callback of the most recent startAuth; the timeout runnable acts only on these,
     * not on older entries still in authMap.
     */
    private long pendingAuthId = 0;

    private boolean connecting;

    private SwitchCallback authCallback;

    /**
     * Epoch millis of the last successful publish, or -1 when no duration is waiting to be
     * reported.
     */
    private long publishStartTime = -1;

    private volatile boolean gattReady = true;

    /**
     * Construction registers broadcast receivers and starts the handler thread, but does not bind
     * the service; that waits for the first registerReceiver or publish call.
     */
    public ShareAdapter(Context context, ShareCallback callback) {
        this.context = context;
        this.callback = callback;
        // If the stored state is anything but -1, which saveDiscoverable writes when sharing
        // stops, the mode is reset to SHARE_DTCP; a state of 1 left from an earlier session thus
        // starts in DTCP mode.
        if (ShareUtils.getHwShareSettingsState(this.context) != -1) {
            saveShareMode(SHARE_DTCP);
        }
        serviceConnection = new DtcpServiceConnection();
        shareService = new ShareReceiver(this, this.context);
        shareService.registerReceivers();
        receiverListener = new DtcpReceiveListener(shareService);
        handlerThread = new HandlerThread("timeout auth progress thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns true only when the service answers 0; on that success the scan level is dropped back
     * to low.
     */
    private boolean unregisterReceiver() {
        synchronized (LOCK) {
            int unRegRes;
            if (dtcpService == null) {
                HwShareLog.logError(TAG, "unRegRec dtcpServ is null");
                return false;
            }
            try {
                unRegRes = dtcpService.unRegisterReceivelistener(receiverListener);
                HwShareLog.logDetail(TAG, "unRegRec unRegRes=" + unRegRes);
            } catch (RemoteException e) {
                HwShareLog.logError(TAG, "unRegRec RemoteException" + e.getLocalizedMessage());
                return false;
            } catch (Exception e) {
                HwShareLog.logError(TAG, "unRegRec Exception");
                return false;
            }
            if (unRegRes == 0) {
                setLowScanLevel();
                return true;
            }
            HwShareLog.logDetail(TAG, "unRegRec is fail");
            return false;
        }
    }

    /**
     * Status 1 is reported on enable and 0 on stop; the switch flag chooses which report method
     * runs, and it is reset so the next report uses the Wi-Fi variant unless the flag is set
     * again.
     */
    private void setDiscoverMode(int status) {
        if (ShareUtils.isSwitchFlagSet()) {
            DataReport.reportSwitch(status);
        } else {
            DataReport.reportSwitchWithWifi(status);
        }
        ShareUtils.resetSwitchFlag();
    }

    /**
     * Returns true on failure, which setDiscoverable inverts. When registration fails (for example
     * the service is not bound yet) the method returns true without touching settings; otherwise
     * the result is enableShareMode's.
     */
    private boolean startReceiving(int mode) {
        if (registerReceiver()) {
            receiverRegistered = true;
            return enableShareMode(mode);
        }
        return true;
    }

    /**
     * Also returns true on failure. Example on a BCM chip with SHARE_SAMBA: if startSamba fails,
     * the receiver is reset inside startSamba and true comes back before anything is saved; with
     * SHARE_DTCP, samba is stopped and mode 0 is saved.
     */
    private boolean enableShareMode(int mode) {
        if (HwShareConstants.IS_BCM_CHIP) {
            if (mode == SHARE_SAMBA) {
                if (!startSamba()) {
                    return true;
                }
            } else {
                stopSamba();
            }
            saveShareMode(mode);
        }
        // Reached on every success path, on any chip: marks the device discoverable in settings
        // and reports status 1.
        saveDiscoverable(true);
        setDiscoverMode(1);
        return false;
    }

    /**
     * Registers authListener with the nearby adapter; any failure is only logged, so
     * authentication results will just not arrive.
     */
    private void registerAuth() {
        if (nearbyAdapter != null) {
            HwShareLog.logDetail(TAG, "registerAuth");
            try {
                nearbyAdapter.registerAuthentification(1, authListener);
            } catch (IllegalArgumentException e) {
                HwShareLog.logError(TAG, "registerAuth is fail!");
            } catch (Exception e1) {
                HwShareLog.logError(TAG, "registerAuth is fail Exception!");
            }
        } else {
            HwShareLog.logError(TAG, "registerAuth NearbyAdapter is null");
        }
    }

    /**
     * Returns true only for a final result of 0. A null service starts the bind and returns false,
     * so the caller must retry once ShareCallback.onReady or onReceiveReady fires.
     */
    private boolean registerReceiver() {
        synchronized (LOCK) {
            int registerResult;
            boolean registerRes = false;
            if (dtcpService == null) {
                HwShareLog.logError(TAG, "registerReceiver idtcpService is null");
                bindDtcpService();
                return false;
            }
            try {
                registerResult = dtcpService.registerReceivelistener(receiverListener);
                HwShareLog.logDetail(TAG, "registerResult = " + registerResult);
                // On -6 the listener is unregistered and registered once more before the -7 check
                // below, so -6 followed by -7 still gets the later retry.
                if (registerResult == -6) {
                    HwShareLog.logDetail(TAG, "registerReceive busy,unRegisterReceive = "
                            + dtcpService.unRegisterReceivelistener(receiverListener));
                    registerResult = dtcpService.registerReceivelistener(receiverListener);
                }
            } catch (RemoteException e) {
                HwShareLog.logError(TAG, "registerReceiver" + e.getLocalizedMessage());
                return false;
            } catch (Exception e1) {
                HwShareLog.logError(TAG, "registerReceiver Exception");
                return false;
            }
            // The sleep runs while LOCK is held, so every other LOCK user waits the 200 ms too; an
            // interrupt only cuts the pause short and the retry still runs.
            if (registerResult == -7) {
                try {
                    Thread.sleep(START_SAMBA_RETRY_TIME);
                } catch (InterruptedException e) {
                    HwShareLog.logError(TAG, "InterruptedException" + e.getLocalizedMessage());
                }
                try {
                    registerResult = dtcpService.registerReceivelistener(receiverListener);
                    HwShareLog.logDetail(TAG, "retry registerResult = " + registerResult);
                } catch (Exception e) {
                    HwShareLog.logError(TAG, "registerReceiver Exception");
                    return false;
                }
            }
            if (registerResult == 0) {
                registerRes = true;
            }
            return registerRes;
        }
    }

    /**
     * The result of unregisterReceiver is ignored, so settings are written as not discoverable and
     * status 0 is reported even if the service refused the unregister.
     */
    private void stopShare() {
        unregisterReceiver();
        shareService.clearOnDestroy();
        receiverRegistered = false;
        if (HwShareConstants.IS_BCM_CHIP) {
            stopSamba();
            HwSyncNotifier.getInstance().cancelNotification(context);
        }
        saveDiscoverable(false);
        setDiscoverMode(0);
    }

    /**
     * Raises BLE scanning to HIGH for 60000 ms (TEN_SECOND_TIME * 6); called after a successful
     * publish.
     */
    private void setHighScanLevel() {
        if (dtcpService == null) {
            HwShareLog.logWarn(TAG, "highscan dtcp null");
            return;
        }
        try {
            int result = dtcpService.setScanLevel(BleScanLevel.HIGH, TEN_SECOND_TIME * 6);
            HwShareLog.logDetail(TAG, "scanHighRes:" + result);
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "setHighScanLevel RemoteException");
        }
    }

    /**
     * Drops scanning to LOW with a duration of 0; called after a successful unregister or
     * unpublish.
     */
    private void setLowScanLevel() {
        if (dtcpService == null) {
            HwShareLog.logWarn(TAG, "lowscan dtcp null");
            return;
        }
        try {
            int result = dtcpService.setScanLevel(BleScanLevel.LOW, 0);
            HwShareLog.logDetail(TAG, "scanLowRes:" + result);
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "setLowScanLevel RemoteException");
        }
    }

    /**
     * The connecting flag stops a second bind while one is in flight; it is cleared here on bind
     * failure, and later by onAdapterGet, by a null binder in onServiceConnected, or by
     * onServiceDisconnected.
     */
    private void bindDtcpService() {
        synchronized (LOCK) {
            if (connecting) {
                return;
            }
            connecting = true;
            boolean result = false;
            Intent intent = new Intent();
            intent.setAction("com.huawei.nearby.DTCP.DTCPService");
            intent.setPackage("com.huawei.nearby");
            try {
                result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException se) {
                HwShareLog.logError(TAG, " bound DTCPService is fail,have exception !" + se.getLocalizedMessage());
            } catch (Exception e) {
                HwShareLog.logError(TAG, " bound DTCPService is fail,have exception !");
            }
            // A refused or thrown bind reports onShareStopped right away and clears connecting so
            // a later call can try again.
            if (!result) {
                HwShareLog.logDetail(TAG, " bound DTCPService is fail !");
                callback.onShareStopped();
                connecting = false;
            }
        }
    }

    /**
     * Marks the memory monitor busy before starting; on failure the just-registered DTCP receiver
     * is torn down through resetReceiver, so receiverRegistered ends false.
     */
    private boolean startSamba() {
        synchronized (LOCK) {
            MemoryMonitor.getInstance().setHwSyncBusy();
            boolean started = SyncAdapter.getInstance(context).startSambaServer();
            if (!started) {
                HwShareLog.logWarn(TAG, "Start samba server failed!");
                resetReceiver();
            }
            return started;
        }
    }

    private void stopSamba() {
        synchronized (LOCK) {
            SyncAdapter.getInstance(context).stopSambaServer();
            // Stopping samba always resets the switcher's sharing mode to SHARE_DTCP.
            SwitcherService.setSharingMode(SHARE_DTCP);
            MemoryMonitor.getInstance().clearHwSyncBusy();
        }
    }

    /**
     * Not synchronized itself; callers reach it through setPublishing, which holds LOCK.
     */
    private boolean unPublish() {
        int unPublishResult = -1;
        if (dtcpService == null) {
            HwShareLog.logError(TAG, "unPublish idtcpService is null");
            return false;
        }
        try {
            unPublishResult = dtcpService.unPublish(publishListener);
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "unPublish " + e.getLocalizedMessage());
            return false;
        } catch (Exception e1) {
            HwShareLog.logError(TAG, "unPublish Exception");
            return false;
        }
        HwShareLog.logDetail(TAG, "unPublish unPublishResult = " + unPublishResult);
        if (unPublishResult == 0) {
            setLowScanLevel();
            // Example: publish at t = 1000 and unpublish at t = 46000 reports 45000 ms, then
            // resets the start time so a second unpublish reports nothing.
            if (publishStartTime != -1) {
                DataReport.reportDiscoveryDuration(System.currentTimeMillis() - publishStartTime);
                publishStartTime = -1;
            }
            return true;
        }
        return false;
    }

    private void unRegisterAuth() {
        if (nearbyAdapter != null) {
            HwShareLog.logDetail(TAG, "unRegisterAuth");
            try {
                nearbyAdapter.unRegisterAuthentification(authListener);
            } catch (IllegalArgumentException e) {
                HwShareLog.logError(TAG, "unRegisterAuth is fail!");
            } catch (Exception e1) {
                HwShareLog.logError(TAG, "unRegisterAuth is fail Exception!");
            }
        } else {
            HwShareLog.logError(TAG, "unRegisterAuth NearbyAdapter is null");
        }
    }

    /**
     * Asks the adapter for its AP busy state; false when the adapter is not obtained yet. Each
     * send captures this value once when it builds its SendTransCallback.
     */
    public boolean isLanBusy() {
        if (nearbyAdapter != null) {
            boolean isLanBusy = nearbyAdapter.getApBusiness();
            HwShareLog.logDetail(TAG, "isLanBusy:" + isLanBusy);
            return isLanBusy;
        }
        HwShareLog.logWarn(TAG, "isLanBusy NearbyAdapter is null");
        return false;
    }

    public void setGattReady(boolean ready) {
        gattReady = ready;
    }

    /**
     * Same teardown as the first half of stopShare but writes no settings and sends no report.
     */
    private void resetReceiver() {
        synchronized (LOCK) {
            unregisterReceiver();
            shareService.clearOnDestroy();
            receiverRegistered = false;
        }
    }

    /**
     * Writes state 1 or -1; enabling also refreshes the account info when HwIdInfoGetter says it
     * is stale.
     */
    private void saveDiscoverable(boolean discoverable) {
        HwShareLog.logDetail(TAG, "saveDiscoverable", discoverable);
        if (discoverable) {
            ShareUtils.putHwShareSettingsState(context, 1);
            HwIdInfoGetter hwIdGetter = HwIdInfoGetter.getInstance(context);
            if (hwIdGetter.shouldUpdate()) {
                hwIdGetter.updateHwIdInfo();
            }
        } else {
            ShareUtils.putHwShareSettingsState(context, -1);
        }
    }

    /**
     * The publishing flag is set before the attempt, so it reflects the request and not whether
     * publish or unPublish succeeded.
     */
    public boolean setPublishing(boolean isDiscoverable) {
        synchronized (LOCK) {
            if (isDiscoverable) {
                publishing.set(true);
                return publish();
            } else {
                publishing.set(false);
                return unPublish();
            }
        }
    }

    /**
     * Follows the same pattern as registerReceiver: a null service starts the bind and returns
     * false; -6 leads to unpublish then one re-publish; -7 leads to a 200 ms pause and one more
     * try; only 0 counts as success.
     */
    private boolean publish() {
        int publishResult = -1;
        if (dtcpService == null) {
            HwShareLog.logError(TAG, "publish idtcpService is null");
            bindDtcpService();
            return false;
        }
        try {
            publishResult = dtcpService.publish(publishListener);
            HwShareLog.logDetail(TAG, "publishRes=" + publishResult);
            if (publishResult == -6) {
                HwShareLog.logDetail(TAG,
                    "publish busy,res=" + dtcpService.unPublish(publishListener));
                publishResult = dtcpService.publish(publishListener);
            }
        } catch (IllegalArgumentException ae) {
            HwShareLog.logError(TAG, "publish exception : IllegalArgument");
            return false;
        } catch (Exception e1) {
            HwShareLog.logError(TAG, "publish occur unknow exception");
            return false;
        }
        if (publishResult == -7) {
            try {
                Thread.sleep(START_SAMBA_RETRY_TIME);
            } catch (InterruptedException e) {
                HwShareLog.logError(TAG, "InterruptedException " + e.getLocalizedMessage());
            }
            try {
                publishResult = dtcpService.publish(publishListener);
                HwShareLog.logDetail(TAG, "retry publish = " + publishResult);
            } catch (RemoteException e) {
                HwShareLog.logError(TAG, "publish " + e.getLocalizedMessage());
                return false;
            } catch (Exception e) {
                HwShareLog.logError(TAG, "publish Exception");
                return false;
            }
        }
        // Success raises the scan level and starts the discovery timer that unPublish reports.
        if (publishResult == 0) {
            setHighScanLevel();
            publishStartTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Cancels every pending auth timeout, because all of them are the same runnable.
     */
    private void clearAuthTimer() {
        HwShareLog.logDetail(TAG, "clear trustCircle in clearAuthTimer ");
        if (handler != null) {
            handler.removeCallbacks(authTimeoutRunnable);
        }
    }

    /**
     * Sends either a query-based bulk transfer (send type not -1) or the bean's URI list; the text
     * field of the bean is never passed here. Only RemoteException is caught, so other exceptions
     * reach the caller of send.
     */
    private void sendFile(NearbyDevice nearbyDevice, SendBean sendBean, ReceiveResultListener transmitCallback,
            String queryStr) {
        IDTCPSender dtcpSender = null;
        if (dtcpService == null) {
            HwShareLog.logError(TAG, "idtcpService is null in sendFile");
            return;
        }
        try {
            int sendTimeout = NEARBY_SEND_TIME_OUT;
            // This device type gets the longer 20000 ms timeout; all others use 12000 ms.
            if (nearbyDevice.getDeviceType() == 3) {
                sendTimeout = SAMBA_NEARBY_SEND_TIME_OUT;
            }
            int sendMode = sendBean.getSendType();
            boolean isInDistributedGallery = sendBean.isInDistributedGallery();
            if (sendMode != -1) {
                HwShareLog.logDetail(TAG, "Send massive file.");
                NearbySendBean nearbySendBean = new NearbySendBean(sendMode, sendBean.getTotalSize(),
                        sendBean.getTotalNum(), sendBean.getSelectedQueryUri(), sendBean.getSelectedQueryId());
                nearbySendBean.setAlbumCountUri(sendBean.getAlbumCountUri());
                nearbySendBean.setAlbumItemsUri(sendBean.getAlbumItemsUri());
                dtcpSender = dtcpService.sendMassiveFile(nearbyDevice, sendTimeout, nearbySendBean,
                        new SendTransCallback(transmitCallback, nearbyDevice, isInDistributedGallery, isLanBusy()));
            } else {
                dtcpSender = dtcpService.sendFileByPackageName(nearbyDevice,
                        sendTimeout, toUriArray(sendBean.getUriList()),
                    new SendTransCallback(transmitCallback, nearbyDevice, isInDistributedGallery, isLanBusy()),
                        queryStr);
            }
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "sendFile Exception " + e.getLocalizedMessage());
        }
        // A null sender, from an exception or from the service, is only logged; the caller's
        // listener is not told.
        if (dtcpSender != null) {
            dtcpSenders.put(nearbyDevice.getSummary(), dtcpSender);
        } else {
            HwShareLog.logError(TAG, "dtcpSender is null in sendFile");
        }
    }

    /**
     * Unregisters auth first, while nearbyAdapter is still set. quitSafely drops the delayed
     * timeout messages that are not yet due, so a pending auth gets no timeout result.
     */
    public void destroy() {
        synchronized (LOCK) {
            HwShareLog.logDetail(TAG, "handleDestroy");
            unRegisterAuth();
            handlerThread.quitSafely();
            shareService.clearOnDestroy();
            shareService.unregisterReceivers();
            try {
                context.unbindService(serviceConnection);
            } catch (SecurityException e) {
                HwShareLog.logError(TAG, "error unbindService " + e.getLocalizedMessage());
            } catch (Exception e) {
                HwShareLog.logError(TAG, "error unbindService Exception");
            }
            // Releases the nearby adapter's own AIDL binding, which is separate from the DTCP
            // binding above.
            NearbyAdapter.unbindAidlService(context);
            if (HwShareConstants.IS_BCM_CHIP) {
                SyncAdapter.getInstance(context).reset();
                SwitcherService.setSharingMode(SHARE_DTCP);
            }
        }
    }

    /**
     * Uses SHARE_DTCP, so on a BCM chip enabling stops samba and saves mode 0.
     */
    public boolean setDiscoverable(boolean isDiscoverable) {
        synchronized (LOCK) {
            return setDiscoverable(isDiscoverable, SHARE_DTCP);
        }
    }

    /**
     * Returns true when receiving started or when disabling; false when enabling failed, for
     * example because the service is still binding.
     */
    public boolean setDiscoverable(boolean isDiscoverable, int discoverableMode) {
        synchronized (LOCK) {
            HwShareLog.logDetail(TAG,
                "Discoverable:" + isDiscoverable + "|ReceiverStatus:" + receiverRegistered + ",Mode:"
                    + discoverableMode);
            if (isDiscoverable) {
                ShareUtils.startNfcAirLink();
                // NFC air link is started before registration and is left running even if
                // startReceiving fails.
                return !startReceiving(discoverableMode);
            }
            ShareUtils.stopNfcAirLink();
            stopShare();
            return true;
        }
    }

    /**
     * A null receiver is ignored without logging; remote and other failures are only logged.
     */
    public void rejectReceive(IDTCPReceiver idtcpReceiver) {
        if (idtcpReceiver != null) {
            try {
                idtcpReceiver.reject();
            } catch (RemoteException e) {
                HwShareLog.logError(TAG, "reject " + e.getLocalizedMessage());
            } catch (Exception e1) {
                HwShareLog.logError(TAG, "reject Exception");
            }
        }
    }

    /**
     * Returns the avatar path from ShareUiUtils for the device, not a display name.
     */
    public String getDeviceName(NearbyDevice device) {
        return ShareUiUtils.getAvatarPath(device);
    }

    /**
     * Writes the mode to a Global setting, which needs the matching write permission for the app.
     */
    private void saveShareMode(int sharingMode) {
        Settings.Global.putInt(context.getContentResolver(), "huaweishare_mode", sharingMode);
        HwShareLog.logDetail(TAG, "putModeValue:" + sharingMode);
    }

    /**
     * Text sends always use the 12000 ms timeout and pass false for the distributed-gallery flag.
     */
    private void sendText(NearbyDevice nearbyDevice, String text, ReceiveResultListener transmitCallback,
            String packageName) {
        IDTCPSender dtcpSender = null;
        if (dtcpService == null) {
            HwShareLog.logError(TAG, "idtcpService is null in sendText");
            return;
        }
        try {
            dtcpSender = dtcpService.sendTextByPackageName(nearbyDevice,
                    NEARBY_SEND_TIME_OUT, text, new SendTransCallback(transmitCallback, nearbyDevice, false, isLanBusy()),
                    packageName);
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "sendText Exception " + e.getLocalizedMessage());
        }
        if (dtcpSender != null) {
            dtcpSenders.put(nearbyDevice.getSummary(), dtcpSender);
        } else {
            HwShareLog.logWarn(TAG, "dtcpSender is null in sendText");
        }
    }

    /**
     * bytes.length is read before any check, so a null array throws before the service is even
     * tested.
     */
    private void sendBytes(NearbyDevice device, byte[] bytes, int tag, ReceiveResultListener transmitCallback) {
        IDTCPSender dtcpSender = null;
        int timeout = NEARBY_SEND_TIME_OUT;
        HwShareLog.logDetail(TAG, "sendBytes length" + bytes.length);
        if (dtcpService == null) {
            HwShareLog.logError(TAG, "idtcpService is null in sendBytes.");
            return;
        }
        try {
            dtcpSender = dtcpService.sendBytes(device, timeout, bytes, tag,
                    new SendTransCallback(transmitCallback, device, false, isLanBusy()));
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "sendBytes Exception " + e.getLocalizedMessage());
        }
        if (dtcpSender != null) {
            dtcpSenders.put(device.getSummary(), dtcpSender);
        } else {
            HwShareLog.logError(TAG,"dtcpSender is null in sendBytes");
        }
    }

    /**
     * A null device, bean or listener is only logged and the listener gets no error, since nothing
     * may exist to notify.
     */
    public void send(NearbyDevice nearbyDevice, SendBean sendBean, ReceiveResultListener transmitCallback,
            String packageName) {
        if (nearbyDevice == null) {
            HwShareLog.logError(TAG, "send, device is null");
            return;
        }
        if (sendBean == null) {
            HwShareLog.logError(TAG, "send, sendbean is null");
            return;
        }
        if (transmitCallback == null) {
            HwShareLog.logError(TAG, "send, transmitCallback is null");
            return;
        }
        // Marks instant sending in the memory monitor before dispatch; send itself does not clear
        // it.
        synchronized (LOCK) {
            ShareUtils.reportRecFileShareEvent(context.getApplicationContext(), "mobile");
            MemoryMonitor.getInstance().setInstantSending(true);
            // Branch order matters: a SendBytesBean is caught first whatever its other fields
            // hold, then any bean with a send type other than -1 goes to the bulk path before text
            // or URIs are looked at.
            if (sendBean instanceof SendBytesBean) {
                HwShareLog.logDetail(TAG, "start send bytes");
                SendBytesBean sendBytesBean = (SendBytesBean) sendBean;
                sendBytes(nearbyDevice, sendBytesBean.getData(), sendBytesBean.getTag(), transmitCallback);
            } else if (sendBean.getSendType() != -1) {
                HwShareLog.logDetail(TAG, "Send massive file.");
                sendFile(nearbyDevice, sendBean, transmitCallback, packageName);
            } else if (sendBean.getStrText() == null && sendBean.getUriList() != null) {
                HwShareLog.logDetail(TAG, "start send file");
                sendFile(nearbyDevice, sendBean, transmitCallback, packageName);
            } else if (sendBean.getUriList() == null && sendBean.getStrText() != null) {
                HwShareLog.logDetail(TAG, "start send text");
                sendText(nearbyDevice, sendBean.getStrText().toString(), transmitCallback, packageName);
            } else if (sendBean.getUriList() != null && sendBean.getStrText() != null) {
                HwShareLog.logDetail(TAG, "start send default mode");
                sendFile(nearbyDevice, sendBean, transmitCallback, packageName);
            } else {
                HwShareLog.logDetail(TAG, "send : nothing to do");
                transmitCallback.onError(-1);
                HwShareLog.logError(TAG, "file and uri both null !");
            }
        }
    }

    /**
     * Returns null for a null or empty list, and that null is passed to sendFileByPackageName as
     * is.
     */
    private Uri[] toUriArray(List<Uri> uriList) {
        if (uriList == null || uriList.size() == 0) {
            return null;
        }
        return uriList.toArray(new Uri[uriList.size()]);
    }

    /**
     * The entry is removed even when cancelSend throws, so a second cancel for that device finds
     * nothing and logs.
     */
    public void cancelSend(NearbyDevice nbDevice) {
        synchronized (LOCK) {
            if (nbDevice == null) {
                return;
            }
            IDTCPSender dtcpSender = dtcpSenders.get(nbDevice.getSummary());
            if (dtcpSender == null) {
                HwShareLog.logError(TAG, "dtcpSender is null in cancel!");
                return;
            }
            try {
                dtcpSender.cancelSend();
            } catch (RemoteException e) {
                HwShareLog.logError(TAG, "cancel " + e.getLocalizedMessage());
            } catch (Exception e1) {
                HwShareLog.logError(TAG, "cancel Exception");
            }
            dtcpSenders.remove(nbDevice.getSummary());
            HwShareLog.logDetail(TAG, ShareUtils.formatDeviceAddress(nbDevice.getSummary()), "cancel");
        }
    }

    /**
     * Wraps the caller's listener in ReceiveTransCallback so transfer progress from the service
     * reaches it.
     */
    public void confirmReceive(ReceiveResultListener receiverListener, IDTCPReceiver idtcpReceiver) {
        HwShareLog.logDetail(TAG, "  receive saveDir ");
        if (idtcpReceiver != null) {
            try {
                // Files are received into ShareUtils.getFileSavedDir(). A null receiver is
                // ignored without logging.
                idtcpReceiver.confirm(ShareUtils.getFileSavedDir(), new ReceiveTransCallback(receiverListener));
            } catch (RemoteException e) {
                HwShareLog.logError(TAG, "receive " + e.getLocalizedMessage());
            } catch (Exception e1) {
                HwShareLog.logError(TAG, "receive Exception");
            }
        }
    }

    /**
     * Unlike rejectReceive, a null receiver is logged here.
     */
    public void cancelReceive(IDTCPReceiver idtcpReceiver) {
        if (idtcpReceiver != null) {
            try {
                idtcpReceiver.cancelReceive();
            } catch (RemoteException e) {
                HwShareLog.logError(TAG, "cancelReceiving " + e.getLocalizedMessage());
            } catch (Exception e1) {
                HwShareLog.logError(TAG, "cancelReceiving Exception");
            }
        } else {
            HwShareLog.logError(TAG, "cancelReceiving idtcpReceiver is null !");
        }
    }

    /**
     * Returns true once an auth id is obtained, before any result; the result arrives later
     * through switchCallback, either from authListener or as false from the timeout.
     */
    public boolean startAuth(NearbyDevice hNearbyDevices, SwitchCallback switchCallback) {
        if (nearbyAdapter != null) {
            // The timer is armed before the call and cleared if the id is -1, so a failed start
            // never fires a timeout.
            startAuthTimer(AUTH_TIMEOUT);
            long AuthId = nearbyAdapter.startAuthentification(hNearbyDevices, 2);
            HwShareLog.logDetail(TAG, "authStart");
            if (AuthId == -1) {
                clearAuthTimer();
                return false;
            }
            // authMap is final and set at declaration, so the else branch below is never reached.
            if (authMap != null) {
                synchronized (authMap) {
                    // A second startAuth overwrites these, so only the newest pending auth is
                    // timed out by the runnable; an earlier entry stays in authMap until its own
                    // result arrives.
                    pendingAuthId = AuthId;
                    authCallback = switchCallback;
                    authMap.put(AuthId, switchCallback);
                }
            } else {
                clearAuthTimer();
                HwShareLog.logDetail(TAG, "authStart mAuthMap is null");
            }
            return true;
        }
        HwShareLog.logDetail(TAG, "authStart mNearbyAdapter is null");
        return false;
    }

    private void startAuthTimer(int time) {
        HwShareLog.logDetail(TAG, "start auth trustCircle in authTimer  ");
        handler.postDelayed(authTimeoutRunnable, time);
    }

    /**
     * Bind flow: onServiceConnected stores the DTCP interface and asks for the nearby adapter with
     * this object as callback; onAdapterGet then registers auth and calls onReady. This object's
     * lock orders the three callbacks against each other, not against the outer LOCK.
     */
    private class DtcpServiceConnection implements ServiceConnection, NearbyAdapter.NAdapterGetCallback {

        private final Object lock = new Object();

        /**
         * Both the service and the adapter must be present for onReady; if either is null,
         * onShareStopped is reported instead. connecting is cleared in both cases.
         */
        public void onAdapterGet(NearbyAdapter adapter) {
            HwShareLog.logDetail(TAG, "Connect to NearbyService success!");
            synchronized (lock) {
                nearbyAdapter = adapter;
                if (dtcpService == null || nearbyAdapter == null) {
                    callback.onShareStopped();
                } else {
                    HwIdInfoGetter hwIdGetter = HwIdInfoGetter.getInstance(context);
                    hwIdGetter.setDtcpService(dtcpService);
                    hwIdGetter.setNearbyAdapter(adapter);
                    registerAuth();
                    callback.onReady();
                }
                connecting = false;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HwShareLog.logDetail(TAG, "DTCP Service connected");
            synchronized (lock) {
                dtcpService = IDTCPService.Stub.asInterface(service);
                if (dtcpService != null) {
                    // Starts the asynchronous adapter lookup that ends in onAdapterGet; the init
                    // listener registered next leads to InitReadyListener.onInitReady.
                    NearbyAdapter.getNearbyAdapter(context, serviceConnection);
                    try {
                        int initRes = dtcpService.registerInitListener(initReadyListener);
                        HwShareLog.logDetail(TAG, "regInitLis:" + initRes);
                    } catch (RemoteException e) {
                        HwShareLog.logError(TAG, "regInitLis RemoteException");
                    }
                } else {
                    dtcpService = null;
                    callback.onShareStopped();
                    connecting = false;
                }
            }
        }

        /**
         * Clears every piece of bound state so the next register or publish call binds again.
         * Pending auth callbacks are dropped without being called, and open senders are forgotten
         * without a cancel.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                HwShareLog.logError(TAG, "DtcpServiceConnection onServiceDisconnected");
                HwIdInfoGetter hwIdGetter = HwIdInfoGetter.getInstance(context);
                hwIdGetter.setDtcpService((IDTCPService) null);
                hwIdGetter.setNearbyAdapter((NearbyAdapter) null);
                NearbyAdapter.unbindAidlService(context);
                dtcpService = null;
                nearbyAdapter = null;
                shareService.clearOnDestroy();
                dtcpSenders.clear();
                synchronized (authMap) {
                    authMap.clear();
                    authCallback = null;
                    pendingAuthId = 0;
                }
                handler.removeCallbacks(authTimeoutRunnable);
                receiverRegistered = false;
                callback.onShareStopped();
                connecting = false;
            }
        }
    }

    /**
     * Fires AUTH_TIMEOUT ms after startAuth. Removing pendingAuthId from authMap makes a late
     * result for that id find no callback in authListener; the callback is invoked outside the
     * lock with false.
     */
    private class TrustCircleTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            SwitchCallback timedOut;
            synchronized (authMap) {
                timedOut = authCallback;
                HwShareLog.logDetail(TAG, "mAuthTrustCircleRunnable mAuthMap=  ", authMap.size());
                authMap.remove(pendingAuthId);
            }
            if (timedOut != null) {
                HwShareLog.logDetail(TAG, "mAuthTrustCircleRunnable ");
                timedOut.onSwitched(false);
            }
        }
    }

    /**
     * Forwards device found and lost events from publishing to ShareCallback; status and
     * local-device changes are only logged.
     */
    private class PublishListener extends IPublishListener.Stub {
        @Override
        public void onDeviceFound(NearbyDevice device) {
            if (callback != null) {
                HwShareLog.logDetail(TAG, "Publish DeviceFound");
                callback.onDeviceFound(device);
            } else {
                HwShareLog.logError(TAG, "Publish DeviceFound cb is null");
            }
        }

        @Override
        public void onDeviceLost(NearbyDevice device) {
            if (callback != null) {
                HwShareLog.logDetail(TAG, "IPublishListener onDeviceLost ");
                callback.onDeviceLost2(device);
            } else {
                HwShareLog.logError(TAG, "IPublishListener onDeviceLost mDeviceFoundCallback is null!");
            }
        }

        @Override
        public void onLocalDeviceChange(int status) {
            HwShareLog.logDetail(TAG, "Publish local device status change to ", status);
        }

        @Override
        public void onStatusChanged(int status) {
            HwShareLog.logDetail(TAG, "Publish StatusChange:", status);
        }
    }

    /**
     * onReceiveReady is sent only while no receiver is registered, so a ready signal after a
     * successful registration does not prompt the callback to register again.
     */
    private class InitReadyListener extends IInitReadyListener.Stub {
        @Override
        public void onInitReady() {
            HwShareLog.logDetail(TAG, "onInitReady,regist status:" + receiverRegistered);
            if (callback != null && !receiverRegistered) {
                callback.onReceiveReady();
            }
        }
    }

    /**
     * onReady follows a full bind with adapter; onShareStopped follows a failed bind, a null
     * binder or adapter, or a disconnect; onReceiveReady comes from service init; the device
     * callbacks come from publishing.
     */
    public interface ShareCallback {
        void onReady();

        void onDeviceFound(NearbyDevice device);

        void onDeviceLost2(NearbyDevice device);

        void onReceiveReady();

        void onShareStopped();
    }
}
