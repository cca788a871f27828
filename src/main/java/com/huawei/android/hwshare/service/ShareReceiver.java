/*
 * Receives shares from nearby devices: each file offer (onShareInfo) or byte payload
 * (onDataReceived) gets a fresh session id, is stored in mReceiverListSession with its sender's
 * receiver, and is handed to the adapter for sender authentication, whose callback, or an
 * immediate fallback, shows the offer to the user. User decisions come back through
 * ReceiveNotifier, which is registered with ReceiveInfoManager: accepting moves the receiver to
 * mAcceptedSession and starts the transfer with a ReceiveCallback, while rejecting or cancelling
 * ends the session. ReceiveCallback relays progress, success and errors. Most end paths meet in
 * reportEnd, which drops the session's stored data, reports statistics, updates the UI and clears
 * the memory monitor's busy flags.
 */
package com.huawei.android.hwshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.hwshare.common.ShareAdapter;
import com.huawei.android.hwshare.common.MemoryMonitor;
import com.huawei.android.hwshare.common.ReceiveResultListener;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.common.SwitchCallback;
import com.huawei.android.hwshare.common.WeakHandler;
import com.huawei.android.hwshare.ui.ReceiveInfoManager;
import com.huawei.android.hwshare.ui.ReceiverNotificationManager;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.SessionIdUtil;
import com.huawei.android.hwshare.utils.ShareFileUtils;
import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.nearbysdk.DTCP.IDTCPReceiver;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseFilePreviewInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.BasePreviewInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.MediaPreviewInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareReceiver implements DtcpShareListener {
    /**
     * Adapter that authenticates the sender and confirms, rejects or cancels receives;
     * adjustWifiMode also asks it whether the LAN link is busy.
     */
    ShareAdapter authenticator;

    private Context mContext;

    private ReceiveInfoManager mReceiveInfoManager;

    /**
     * Share info per session, filled only by onShareInfo, so byte offers never appear here; read
     * for preview cards, the one-step check and statistics, and removed by reportEnd.
     */
    private Map<String, BaseShareInfo> mShareInfos = new HashMap();

    /**
     * Time in milliseconds at which the user accepted each session; reportEnd removes it to
     * compute the duration, and sessions that were never accepted have no entry.
     */
    private Map<String, Long> mStartTimes = new ConcurrentHashMap();

    private ReceiveInfoManager.ShareEventListener mReceiveNotifier = new ReceiveNotifier();

    IDTCPReceiver mRecv;

    /**
     * Offers still waiting for a user decision, keyed by session id; the auth callbacks use
     * membership here to tell whether a session is still pending.
     */
    private ConcurrentHashMap<String, IDTCPReceiver> mReceiverListSession = new ConcurrentHashMap<>();

    /**
     * Receivers of accepted sessions, filled in onSessionReceive and emptied per session by
     * reportEnd.
     */
    private ConcurrentHashMap<String, IDTCPReceiver> mAcceptedSession = new ConcurrentHashMap<>();

    /**
     * Set when a file offer falls back to an unauthenticated preview and cleared on accept, reject
     * or cancel; nothing in this class reads it.
     */
    boolean mNeedConfirm = false;

    boolean mEnabled = true;

    /**
     * One value shared by all sessions, so each auth callback overwrites the result of the one
     * before; reportEnd and canShareOneStep read it.
     */
    private boolean mAuthResult = false;

    private final BroadcastReceiver mShutdownBroadcastReceiver = new ShutdownReceiver(this);

    private final BroadcastReceiver mScreenLockReceiver = new KeyguardReceiver(this);

    /**
     * The notifier is registered with the manager here, so previews shown later report user
     * decisions back to this instance.
     */
    public ShareReceiver(ShareAdapter adapter, Context context) {
        this.authenticator = adapter;
        this.mContext = context;
        this.mReceiveInfoManager = ReceiveInfoManager.getInstance(context);
        this.mReceiveInfoManager.setEventListener(this.mReceiveNotifier);
    }

    @Override
    public void onErrorBeforeConfirm(IDTCPReceiver dtcpRecv, int errorCode) {
        if (dtcpRecv == null) {
            HwShareLog.logError("ReceiverListener", "onErrorBeforeConfirm, dtcpRecv is null");
            return;
        }
        HwShareLog.logDetail("ReceiverListener", "onErrorBeforeConfirm is call ");
        for (Map.Entry<String, IDTCPReceiver> item : this.mReceiverListSession.entrySet()) {
            String sessionId = item.getKey();
            // Only the offer of this receiver leaves the list; the other pending offers stay.
            IDTCPReceiver recv = dtcpRecv.asBinder().equals(item.getValue().asBinder()) ? this.mReceiverListSession.remove(sessionId) : item.getValue();
            // A null result means another path removed this entry after the iteration saw it; the
            // method then returns without checking the remaining entries.
            if (recv == null) {
                HwShareLog.logDebug("ReceiverListener", "IDTCPReceiver is null on onErrorBeforeConfirm ! sessionId = ", sessionId);
                return;
            } else if (dtcpRecv.asBinder().equals(recv.asBinder())) {
                HwShareLog.logDebug("ReceiverListener", "receiver error before onReceive sessionId =  ", sessionId);
                endWithCode(sessionId, errorCode);
            }
        }
    }

    // Static entry point to show or cancel the preview notifications of pending sessions.
    static void updatePreviewCards(ShareReceiver receiver, boolean setPreview) {
        receiver.setPreviewCards(setPreview);
    }

    /**
     * Removes a ".nomedia" entry from the save directory, since its presence would keep the media
     * scanner from indexing received files there. It is deleted only if it is an empty directory
     * or a plain file; a non-empty directory, a failed delete or a SecurityException all end at
     * the error log.
     */
    private void operateNomediaFile() {
        HwShareLog.logDetail("ReceiverListener", "onReceive operateNomediaFile");
        String path = ShareUtils.getFileSavedDir() + File.separator + ".nomedia";
        File noMediaFile = new File(path);
        try {
            if (!noMediaFile.exists()) {
                return;
            }
            // File.delete removes only empty directories, so emptiness is checked first.
            if (isEmptyDirectory(noMediaFile) && noMediaFile.delete()) {
                HwShareLog.logWarn("ReceiverListener", "delete directory .nomedia success");
                return;
            }
            if (noMediaFile.isFile() && noMediaFile.delete()) {
                HwShareLog.logWarn("ReceiverListener", "delete file .nomedia success");
                return;
            }
        } catch (SecurityException e) {
            HwShareLog.logError("ReceiverListener", "operateNomediaFile .nomedia error");
        }
        HwShareLog.logError("ReceiverListener", "operateNomediaFile .nomedia failed ," + "isDirectory:" + noMediaFile.isDirectory());
    }

    /**
     * Both receivers hold this instance; each registration must be matched by one
     * unregisterReceivers call on the same context, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_SHUTDOWN");
        this.mContext.registerReceiver(this.mShutdownBroadcastReceiver, filter);
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction("android.intent.action.SCREEN_OFF");
        screenIntentFilter.addAction("android.intent.action.USER_PRESENT");
        this.mContext.registerReceiver(this.mScreenLockReceiver, screenIntentFilter);
    }

    public void unregisterReceivers() {
        this.mContext.unregisterReceiver(this.mShutdownBroadcastReceiver);
        this.mContext.unregisterReceiver(this.mScreenLockReceiver);
    }

    @Override
    public void onShareInfo(BaseShareInfo info, IDTCPReceiver dtcpRecv) {
        MemoryMonitor.getInstance().setHwShareBusy();
        MemoryMonitor.getInstance().setInstantReceiving(true);
        operateNomediaFile();
        String sessionId = SessionIdUtil.createSessionId();
        HwShareLog.logDebug("ReceiverListener", "onReceiver ", sessionId, "|dtcpRecv = ", dtcpRecv);
        // The auth callback checks this map, so the entry has to exist before startAuth runs.
        this.mReceiverListSession.put(sessionId, dtcpRecv);
        this.mShareInfos.put(sessionId, info);
        if (!startAuth(dtcpRecv, sessionId, info)) {
            // A session already removed, for example by onErrorBeforeConfirm or onStart, gets no
            // preview.
            if (this.mReceiverListSession.get(sessionId) == null) {
                HwShareLog.logDebug("ReceiverListener", "onReceiver! The sessionid isn't in mReceiverListSession,may be remove from other method! = ", sessionId);
                return;
            }
            this.mNeedConfirm = true;
            this.mReceiveInfoManager.showPreviewReceive(sessionId, info, dtcpRecv, false);
        }
    }

    /**
     * True only for an existing directory with no entries; a null listFiles result, which signals
     * an I/O error, counts as not empty, so nothing is deleted.
     */
    private boolean isEmptyDirectory(File nomediaFile) {
        if (nomediaFile == null || !nomediaFile.isDirectory()) {
            HwShareLog.logDetail(".nomedia file is null or is not directory.");
            return false;
        }
        File[] nomediaFiles = nomediaFile.listFiles();
        if (nomediaFiles == null || nomediaFiles.length > 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onStart(IDTCPReceiver dtcpRecv) {
        if (dtcpRecv == null) {
            HwShareLog.logError("ReceiverListener", "onReceiveCancel, dtcpRecv is null");
            return;
        }
        HwShareLog.logDetail("ReceiverListener", "onReceiveCancel is call ");
        for (Map.Entry<String, IDTCPReceiver> item : this.mReceiverListSession.entrySet()) {
            HwShareLog.logDebug("ReceiverListener", "receiver cancel before onReceive sessionId =  ", item);
            String sessionId = item.getKey();
            // Only the offer of this receiver leaves the list; the other pending offers stay.
            IDTCPReceiver recv = dtcpRecv.asBinder().equals(item.getValue().asBinder()) ? this.mReceiverListSession.remove(sessionId) : item.getValue();
            if (recv == null) {
                HwShareLog.logDebug("ReceiverListener", "IDTCPReceiver is null on onReceiveCancel ! sessionId = ", sessionId);
                return;
            } else if (dtcpRecv.asBinder().equals(recv.asBinder())) {
                HwShareLog.logDebug("ReceiverListener", "receiver cancel before onReceive sessionId =  ", sessionId);
                endWithCode(sessionId, 2004);
            }
        }
    }

    /**
     * Returns true only when the adapter accepted the request; the SwitchCallback then shows the
     * preview with the real auth result. False covers null arguments, adapter refusal and a
     * RemoteException from getSenderDevice or the adapter, and the caller then shows the preview
     * itself.
     */
    public boolean startAuth(final IDTCPReceiver dtcpRecv, final String sessionId, final BaseShareInfo baseShareInfo) {
        if (dtcpRecv == null) {
            HwShareLog.logError("ReceiverListener", "startAuth, dtcpRecv is null");
            return false;
        } else if (baseShareInfo == null) {
            HwShareLog.logError("ReceiverListener", "startAuth, baseShareInfo is null");
            return false;
        } else if (sessionId == null) {
            HwShareLog.logError("ReceiverListener", "startAuth, sessionId is null");
            return false;
        } else {
            try {
                boolean ret = this.authenticator.startAuth(dtcpRecv.getSenderDevice(), new SwitchCallback() {
                    public void onSwitched(boolean result) {
                        HwShareLog.logDetail("ReceiverListener", "authResultCallback = ", Boolean.valueOf(result));
                        // A result that arrives after the session was rejected, ended or failed is
                        // dropped, so no preview reappears for a finished session.
                        if (ShareReceiver.this.mReceiverListSession.get(sessionId) == null) {
                            HwShareLog.logDebug("ReceiverListener", "startAuth!The sessionid isn't in mReceiverListSession,may be remove from other method! = ", sessionId);
                            return;
                        }
                        // Stored before the preview is shown, so later reads of mAuthResult for
                        // this session see the result.
                        ShareReceiver.this.mAuthResult = result;
                        ShareReceiver.this.mReceiveInfoManager.showPreviewReceive(sessionId, baseShareInfo, dtcpRecv, result);
                    }
                });
                if (ret) {
                    return true;
                }
                return false;
            } catch (RemoteException e) {
                HwShareLog.logError("ReceiverListener", "startAuth exception " + e.getLocalizedMessage());
                return false;
            }
        }
    }

    /**
     * Byte-payload form of startAuth: an empty array is refused like null, and the callback passes
     * the bytes, length and MIME type to receiveBytes with the auth result instead of showing a
     * file preview.
     */
    public boolean startAuthWithBytes(final IDTCPReceiver dtcpRecv, final String sessionId, final byte[] bytesInfo, final int length, final String mimetype) {
        if (dtcpRecv == null) {
            HwShareLog.logError("ReceiverListener", "startAuth, dtcpRecv is null");
            return false;
        } else if (bytesInfo == null || bytesInfo.length == 0) {
            HwShareLog.logError("ReceiverListener", "startAuth, bytesInfo is null");
            return false;
        } else if (sessionId == null) {
            HwShareLog.logError("ReceiverListener", "startAuth, sessionId is null");
            return false;
        } else {
            try {
                boolean ret = this.authenticator.startAuth(dtcpRecv.getSenderDevice(), new SwitchCallback() {
                    public void onSwitched(boolean result) {
                        HwShareLog.logDetail("ReceiverListener", "authResultCallback = ", Boolean.valueOf(result));
                        if (ShareReceiver.this.mReceiverListSession.get(sessionId) == null) {
                            HwShareLog.logDebug("ReceiverListener", "startAuth!The sessionid isn't in mReceiverListSession:", sessionId);
                            return;
                        }
                        ShareReceiver.this.mAuthResult = result;
                        ShareReceiver.this.mReceiveInfoManager.receiveBytes(sessionId, bytesInfo, length, mimetype, result);
                    }
                });
                if (ret) {
                    return true;
                }
                return false;
            } catch (RemoteException e) {
                HwShareLog.logError("ReceiverListener", "startAuth exception " + e.getLocalizedMessage());
                return false;
            }
        }
    }

    /**
     * For every stored session whose preview is a BaseFilePreviewInfo with peer DTCP version at
     * least 400, shows or cancels its notification; null infos, other preview types and older
     * peers are skipped, so version 399 is left alone and version 400 is shown.
     */
    private void setPreviewCards(boolean setPreview) {
        for (Map.Entry<String, BaseShareInfo> entry : this.mShareInfos.entrySet()) {
            String nextKey = entry.getKey();
            BaseShareInfo nextValue = entry.getValue();
            if (nextValue == null) {
                continue;
            }
            BasePreviewInfo preInfo = nextValue.getPreviewInfo();
            if (!(preInfo instanceof BaseFilePreviewInfo) || ((BaseFilePreviewInfo) preInfo).getPeerDtcpVersion() < 400) {
                continue;
            }
            BaseFilePreviewInfo baseFilePreviewInfo = (BaseFilePreviewInfo) preInfo;
            if (setPreview) {
                ReceiverNotificationManager.getInstance(this.mContext).showPreviewReceive(nextKey, baseFilePreviewInfo, true);
            } else {
                ReceiverNotificationManager.getInstance(this.mContext).cancelNotify(nextKey);
            }
        }
    }

    /**
     * Completion path: the URIs are set on the manager before reportEnd and removed only after it,
     * so they are held there while event 0 is reported with result code 2; the pending entry and
     * session id are released afterwards.
     */
    private void endShare(final String sessionId, String[] uri) {
        HwShareLog.logDetail("ReceiverListener", "shareEnd");
        this.mReceiveInfoManager.setUriList(sessionId, uri);
        reportEnd(sessionId, 0, uri, 2);
        this.mReceiverListSession.remove(sessionId);
        SessionIdUtil.removeSessionId(sessionId);
        this.mReceiveInfoManager.removeUriList(sessionId);
        ShareUtils.reportRecFileShareEvent(this.mContext.getApplicationContext(), "mobile");
    }

    /**
     * Maps a transfer status to an end action: 2004 becomes event 3, 2007 only shows the saving
     * notification and clears the busy flags, and any other code, including the -1 from
     * clearOnDestroy, becomes failure event 1 carrying that code.
     */
    private void endWithCode(String sessionId, int resultCode) {
        switch (resultCode) {
            case 2004:
                reportEnd(sessionId, 3, null, resultCode);
                return;
            case 2007:
                showSavingState(sessionId);
                return;
            default:
                reportEnd(sessionId, 1, null, resultCode);
                return;
        }
    }

    /**
     * Does not call reportEnd, so the session's share info and start time stay stored.
     */
    private void showSavingState(String sessionId) {
        ReceiverNotificationManager.getInstance(this.mContext).showSavingNotification(sessionId);
        HwShareLog.logDetail("ReceiverListener", "showSavingState");
        MemoryMonitor.getInstance().clearHwShareBusy();
        MemoryMonitor.getInstance().setInstantReceiving(false);
    }

    /**
     * Central teardown: removes the session from mAcceptedSession, mShareInfos and mStartTimes,
     * then reports. Type, count and size default to "type", 0 and 0 unless a file preview was
     * stored, as for byte offers. Duration is end minus accept time; a session accepted at 1000 ms
     * and ending at 4500 ms reports 3500, and one never accepted reports a failure with 0.
     */
    private void reportEnd(String sessionId, int event, String[] uri, int resultCode) {
        String mimeType = "type";
        int fileNum = 0;
        long fileSize = 0;
        HwShareLog.logDebug("ReceiverListener", "showEndWithBigdata sessionId = ", sessionId);
        this.mAcceptedSession.remove(sessionId);
        BaseShareInfo baseShareInfo = this.mShareInfos.remove(sessionId);
        if (baseShareInfo != null) {
            BasePreviewInfo basePreviewInfo = baseShareInfo.getPreviewInfo();
            HwShareLog.logDetail("ReceiverListener", "showEndWithBigdata BaseShareInfo = ", baseShareInfo);
            if (basePreviewInfo instanceof BaseFilePreviewInfo) {
                BaseFilePreviewInfo baseFilePreviewInfo = (BaseFilePreviewInfo) basePreviewInfo;
                mimeType = baseFilePreviewInfo.getType();
                fileNum = baseFilePreviewInfo.getFileNum();
                fileSize = baseFilePreviewInfo.getFileSize();
            }
        }
        HwShareLog.logDetail("ReceiverListener", "showEndWithBigdata num = ", Integer.valueOf(fileNum), "|size = ", Long.valueOf(fileSize), "|event = ", Integer.valueOf(event));
        Long startTimeLong = this.mStartTimes.remove(sessionId);
        long endTime = System.currentTimeMillis();
        // Only event 0 from endShare counts as success; events 1, 2 and 3, user rejection
        // included, all take the failure branch.
        switch (event) {
            case 0:
                if (startTimeLong != null) {
                    DataReport.reportShareSuccess(mimeType, fileNum, fileSize, endTime - startTimeLong.longValue(), resultCode);
                }
                this.mReceiveInfoManager.updateProgress(sessionId, 100, false);
                this.mReceiveInfoManager.showShareEnd(sessionId, fileNum, 0, resultCode, this.mAuthResult);
                break;
            default:
                if (startTimeLong != null) {
                    DataReport.reportShareFail(mimeType, fileNum, fileSize, endTime - startTimeLong.longValue(), resultCode);
                } else {
                    DataReport.reportShareFail(mimeType, fileNum, fileSize, 0, resultCode);
                }
                this.mReceiveInfoManager.showShareFailedEnd(sessionId, 0, fileNum, resultCode);
                break;
        }
        // The busy flags are cleared whichever event ended the session.
        MemoryMonitor.getInstance().clearHwShareBusy();
        MemoryMonitor.getInstance().setInstantReceiving(false);
    }

    /**
     * Ends each still-pending offer with code -1, which reports failure event 1, then rejects it
     * through the adapter; accepted sessions in mAcceptedSession are not touched here.
     */
    public void clearOnDestroy() {
        if (this.mReceiverListSession == null) {
            HwShareLog.logDetail("ReceiverListener", "onDes rec null");
            return;
        }
        for (Map.Entry<String, IDTCPReceiver> item : this.mReceiverListSession.entrySet()) {
            String sessionId = item.getKey();
            IDTCPReceiver recv = this.mReceiverListSession.remove(sessionId);
            if (recv == null) {
                HwShareLog.logDebug("ReceiverListener", "IDTCPReceiver is null on onDestoryClear ! sessionId = ", sessionId);
                return;
            }
            HwShareLog.logDebug("ReceiverListener", "receiver onDestoryClear =  ", sessionId);
            endWithCode(sessionId, -1);
            this.authenticator.rejectReceive(recv);
        }
        this.mReceiverListSession.clear();
        HwShareLog.logDetail("ReceiverListener", "onDestoryClear end");
    }

    @Override
    public void onDataReceived(byte[] bytesInfo, int length, String mimetype, final IDTCPReceiver dtcpRecv) {
        String sessionId = SessionIdUtil.createSessionId();
        HwShareLog.logDebug("ReceiverListener", "onReceiver ", sessionId, "|dtcpRecv = ", dtcpRecv);
        this.mReceiverListSession.put(sessionId, dtcpRecv);
        if (!startAuthWithBytes(dtcpRecv, sessionId, bytesInfo, length, mimetype)) {
            if (this.mReceiverListSession.get(sessionId) == null) {
                HwShareLog.logDebug("ReceiverListener", "onReceiver! The sessionid isn't in mReceiverListSession,may be remove from other method! = ", sessionId);
            } else {
                this.mReceiveInfoManager.receiveBytes(sessionId, bytesInfo, length, mimetype, false);
            }
        }
    }

    /**
     * One instance per accepted session, created in onSessionReceive and given to the adapter; it
     * holds the session id and turns transfer events into progress updates and end reports.
     */
    private class ReceiveCallback implements ReceiveResultListener, WeakHandler.MessageCallback {
        private Handler mHandler;

        private String mSessionId;

        /**
         * True only when the screen is not locked, a receive callback is registered or auth
         * succeeded, exactly one URI arrived, the session's preview is a MediaPreviewInfo from a
         * peer with version 400 or higher, and the file is not an APK. Two URIs, for example, give
         * false, and onSuccess then scans them itself.
         */
        private boolean canShareOneStep(String[] uri) {
            if (uri == null) {
                HwShareLog.logDetail("ReceiverListener", "uri is null, return");
                return false;
            } else if (!((ShareReceiver.this.mReceiveInfoManager.isScreenLocked()) || (ShareReceiver.this.mReceiveInfoManager.getReceiveCallback() == null && !ShareReceiver.this.mAuthResult))) {
                int uriLength = uri.length;
                BaseShareInfo baseShareInfo = (BaseShareInfo) ShareReceiver.this.mShareInfos.get(this.mSessionId);
                if (baseShareInfo != null) {
                    if (uriLength == 1) {
                        BasePreviewInfo basePreviewInfo = baseShareInfo.getPreviewInfo();
                        if (!(basePreviewInfo instanceof MediaPreviewInfo)) {
                            HwShareLog.logDetail("ReceiverListener", "Not Media Type");
                            return false;
                        } else if (((MediaPreviewInfo) basePreviewInfo).getPeerDtcpVersion() < 400) {
                            HwShareLog.logDetail("ReceiverListener", "not suppor shareOneStep");
                            return false;
                        } else if (ShareFileUtils.isApkFile(uri[0])) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
                HwShareLog.logDetail("ReceiverListener", "baseShareInfo is null or length Mismatch");
                return false;
            } else {
                HwShareLog.logDetail("ReceiverListener", "getReceiveResultCallback is null or user is not present");
                return false;
            }
        }

        ReceiveCallback(String sessionId) {
            this.mSessionId = sessionId;
            this.mHandler = new WeakHandler(this);
        }

        @Override
        public void onFileResult(int sharedType, String[] uri, String[] folder) {
            HwShareLog.logDetail("ReceiverListener", "On Success sendType = ", Integer.valueOf(sharedType));
            if (uri == null) {
                HwShareLog.logError("ReceiverListener", "Param uri is invalid.");
                return;
            }
            if (2 == sharedType && folder != null) {
                createOutsideFiles(folder);
            }
            sendScanBroadcast();
            onSuccess(uri);
        }

        /**
         * Creates an empty ".outside" file in each listed folder that exists as a directory,
         * adding a separator only when needed: both "/a/b/" and "/a/b" give "/a/b/.outside".
         * Missing paths and non-directories are logged and skipped, and an existing marker is
         * kept.
         */
        private void createOutsideFiles(String[] folder) {
            for (int i = 0; i < folder.length; i++) {
                File tmpFile = new File(folder[i]);
                if (!tmpFile.exists() || !tmpFile.isDirectory()) {
                    HwShareLog.logError("ReceiverListener", "File not exist or not dir.");
                } else {
                    String filePath = folder[i];
                    if (filePath.endsWith(File.separator)) {
                        filePath = filePath + ".outside";
                    } else {
                        filePath = filePath + File.separator + ".outside";
                    }
                    File outsideFile = new File(filePath);
                    if (!outsideFile.exists()) {
                        try {
                            outsideFile.createNewFile();
                        } catch (IOException e) {
                            HwShareLog.logError("ReceiverListener", "Create outside file error.");
                        }
                    }
                }
            }
        }

        /**
         * Asks the media provider package to scan the save directory; the permission argument
         * limits delivery to receivers holding that permission.
         */
        private void sendScanBroadcast() {
            if (ShareReceiver.this.mContext == null) {
                HwShareLog.logError("ReceiverListener", "Receiver send scan folder context is null.");
                return;
            }
            HwShareLog.logDetail("ReceiverListener", "Send broadcast to scan folder.");
            Uri uri = Uri.parse("content://" + ShareUtils.getFileSavedDir());
            if (uri == null) {
                HwShareLog.logError("ReceiverListener", "Get uri for file fail.");
                return;
            }
            Intent intent = new Intent();
            intent.setAction("huawei.intent.action.MEDIA_SCANNER_SCAN_FOLDER");
            intent.setData(uri);
            intent.setPackage("com.android.providers.media");
            ShareReceiver.this.mContext.sendBroadcast(intent, "com.android.providers.media.permission.SCAN_FOLDER");
        }

        @Override
        public void onProgress(int percent) {
            MemoryMonitor.getInstance().setHwShareBusy();
            ShareReceiver.this.mReceiveInfoManager.updateProgress(this.mSessionId, percent, false);
        }

        @Override
        public void onStatus(int status) {
            HwShareLog.logDetail("ReceiverListener", "onStatus = ", Integer.valueOf(status));
            ShareReceiver.this.endWithCode(this.mSessionId, status);
            ShareReceiver.this.mReceiverListSession.remove(this.mSessionId);
            SessionIdUtil.removeSessionId(this.mSessionId);
        }

        @Override
        public void onSuccess(String[] uri) {
            HwShareLog.logDetail("ReceiverListener", "onSuccess");
            DataReport.reportDeviceStatus(2, 0);
            if (!canShareOneStep(uri)) {
                HwShareLog.logDetail("ReceiverListener", "start to scanFile");
                MediaScannerConnection.scanFile(ShareReceiver.this.mContext, uri, null, null);
            }
            ShareReceiver.this.endShare(this.mSessionId, uri);
        }

        @Override
        public void onError(int errorCode) {
            HwShareLog.logDetail("ReceiverListener", "onError", Integer.valueOf(errorCode));
            DataReport.reportDeviceStatus(2, 0);
            Message msg = Message.obtain();
            msg.what = 10;
            msg.obj = Integer.valueOf(errorCode);
            this.mHandler.sendMessageDelayed(msg, 100);
        }

        @Override
        public void onSpeed(int speed) {
        }

        @Override
        public void onTotalFileLength(long totoalLength) {
        }

        @Override
        public void onImportStarted() {
            HwShareLog.logDetail("ReceiverListener", "Start import data.");
            MemoryMonitor.getInstance().setHwShareBusy();
            ShareReceiver.this.mReceiveInfoManager.notifyReceiveStart();
        }

        @Override
        public void onImportProgress(int percent) {
            HwShareLog.logDetail("ReceiverListener", "Import progress percent :", Integer.valueOf(percent));
            MemoryMonitor.getInstance().setHwShareBusy();
            ShareReceiver.this.mReceiveInfoManager.updateProgress(this.mSessionId, percent, true);
        }

        @Override
        public void onMessageReceived(Message msg) {
            HwShareLog.logDetail("ReceiverListener", "msg.what = ", Integer.valueOf(msg.what));
            switch (msg.what) {
                case 10:
                    Object object = msg.obj;
                    if (object instanceof Integer) {
                        int errorCode = ((Integer) object).intValue();
                        ShareReceiver.this.mReceiverListSession.remove(this.mSessionId);
                        ShareReceiver.this.reportEnd(this.mSessionId, 1, null, errorCode);
                        SessionIdUtil.removeSessionId(this.mSessionId);
                        return;
                    }
                    HwShareLog.logWarn("ReceiverListener", "msg.obj invalid");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Listener registered in the constructor; ReceiveInfoManager calls it with the session id when
     * the user accepts, rejects or cancels, or when byte data is taken.
     */
    private class ReceiveNotifier implements ReceiveInfoManager.ShareEventListener {
        private ReceiveNotifier() {
        }

        @Override
        public void onBytesReceive(String sessionId) {
            HwShareLog.logDetail("ReceiverListener", "onByteDataReceive");
            if (ShareReceiver.this.mReceiverListSession != null && sessionId != null) {
                IDTCPReceiver dtcpReceiver = (IDTCPReceiver) ShareReceiver.this.mReceiverListSession.remove(sessionId);
                if (dtcpReceiver != null) {
                    try {
                        dtcpReceiver.recvConfirm();
                    } catch (RemoteException e) {
                        HwShareLog.logError("ReceiverListener", "receive bytes" + e.getLocalizedMessage());
                    } catch (Exception e2) {
                        HwShareLog.logError("ReceiverListener", "receive bytes Exception");
                    }
                }
            }
        }

        @Override
        public void onSessionReceive(String sessionId) {
            HwShareLog.logDetail("ReceiverListener", "onReceive, getWifiMode: " + WifiManagerEx.getWifiMode(ShareReceiver.this.mContext));
            if (ShareReceiver.this.mReceiverListSession != null && sessionId != null) {
                ShareReceiver.this.mNeedConfirm = false;
                MemoryMonitor.getInstance().setHwShareBusy();
                MemoryMonitor.getInstance().setInstantReceiving(true);
                adjustWifiMode(sessionId);
                // mRecv keeps the last accepted receiver after its session leaves the map, and
                // mAcceptedSession each accepted one, through which onSessionCancel cancels.
                ShareReceiver.this.mRecv = (IDTCPReceiver) ShareReceiver.this.mReceiverListSession.remove(sessionId);
                if (ShareReceiver.this.mRecv != null) {
                    ShareReceiver.this.mAcceptedSession.put(sessionId, ShareReceiver.this.mRecv);
                }
                HwShareLog.logDetail("ReceiverListener", "ReceiverNotification onReceive dtcpRecv = ", ShareReceiver.this.mRecv);
                ShareReceiver.this.mStartTimes.put(sessionId, Long.valueOf(System.currentTimeMillis()));
                ShareReceiver.this.authenticator.confirmReceive(new ReceiveCallback(sessionId), ShareReceiver.this.mRecv);
            }
        }

        // Transfers above 1000000000 bytes switch the Wi-Fi mode unless the LAN link is busy.
        private void adjustWifiMode(String sessionId) {
            int wifiMode = WifiManagerEx.getWifiMode(ShareReceiver.this.mContext);
            HwShareLog.logDetail("ReceiverListener", "ReceiverNotification, getWifiMode: " + wifiMode);
            boolean isPreservedLink = false;
            if (!(ShareReceiver.this.authenticator == null || !ShareReceiver.this.authenticator.isLanBusy())) {
                isPreservedLink = true;
            }
            if ((((long) getFileSize(sessionId)) > 1000000000 ? 1 : 0) != 0 && !isPreservedLink) {
                HwShareLog.logDetail("ReceiverListener", "cut wifi in onReceive");
                WifiManagerEx.setWifiMode(ShareReceiver.this.mContext, 1005);
                WifiManagerEx.setWifiMode(ShareReceiver.this.mContext, 1006);
                DataReport.reportDeviceStatus(2, 1);
            }
            if (wifiMode == 2) {
                WifiManagerEx.setWifiMode(ShareReceiver.this.mContext, 1008);
                HwShareLog.logDetail("ReceiverListener", "ReceiverNotification, setWifiMode: 1008");
            }
        }

        /**
         * Returns the size from the manager's stored preview info, or 0 when no manager or preview
         * info exists, so an unknown size never triggers the Wi-Fi switch.
         */
        private long getFileSize(String sessionId) {
            ReceiveInfoManager receiveInfoManager = ReceiveInfoManager.getInstance(ShareReceiver.this.mContext);
            if (receiveInfoManager == null) {
                HwShareLog.logDetail("ReceiverListener", "receiveInfoManager is null !");
                return 0;
            }
            BaseFilePreviewInfo baseFilePreviewInfo = receiveInfoManager.getPreviewInfo(sessionId);
            if (baseFilePreviewInfo == null) {
                HwShareLog.logDetail("ReceiverListener", "baseFilePreviewInfo is null !");
                return 0;
            }
            long fileSize = baseFilePreviewInfo.getFileSize();
            HwShareLog.logDetail("ReceiverListener", "baseFilePreviewInfo is:", Long.valueOf(fileSize));
            return fileSize;
        }

        @Override
        public void onSessionEnd(String sessionId) {
            HwShareLog.logDetail("ReceiverListener", "onReject");
            DataReport.reportDeviceStatus(2, 0);
            if (!(ShareReceiver.this.mReceiverListSession == null || sessionId == null)) {
                ShareReceiver.this.mNeedConfirm = false;
                ShareReceiver.this.authenticator.rejectReceive((IDTCPReceiver) ShareReceiver.this.mReceiverListSession.remove(sessionId));
                ShareReceiver.this.reportEnd(sessionId, 2, null, 0);
                SessionIdUtil.removeSessionId(sessionId);
            }
        }

        @Override
        public void onSessionCancel(String sessionId) {
            HwShareLog.logDetail("ReceiverListener", "ReceiverNotification onCancel dtcpRecv = ", ShareReceiver.this.mRecv);
            DataReport.reportDeviceStatus(2, 0);
            HwShareLog.logDetail("ReceiverListener", "set wifi mode 0 in onCancel");
            ShareReceiver.this.mNeedConfirm = false;
            ShareReceiver.this.authenticator.cancelReceive(ShareReceiver.this.mAcceptedSession.remove(sessionId));
            ShareReceiver.this.reportEnd(sessionId, 3, null, 1);
            SessionIdUtil.removeSessionId(sessionId);
        }
    }
}
