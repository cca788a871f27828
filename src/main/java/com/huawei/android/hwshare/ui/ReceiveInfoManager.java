/*
 * Keeps per-session state for incoming shares and decides how each one is shown to the user: a
 * preview screen, a notification, or a direct launch. Incoming byte payloads go through
 * receiveBytes to the FA or direct-arrival handlers, and file shares go through
 * showPreviewReceive, updateProgress and showShareEnd or showShareFailedEnd. PreviewHolder objects
 * are keyed by the notification id that ReceiverNotificationManager returns for a session, while
 * the other caches are keyed by session id. An optional ReceiveResultCallback, guarded by
 * sInstanceLock, takes progress and results when it is present; otherwise notifications carry
 * them. Several paths skip the foreground UI when ShareUtils.isForegroundAppOfType reports a game
 * in front.
 */
package com.huawei.android.hwshare.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.android.hwshare.common.HwShareApplication;
import com.huawei.android.hwshare.common.MemoryMonitor;
import com.huawei.android.hwshare.common.ShareType;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.FileEntry;
import com.huawei.android.hwshare.file.FileTransferInfo;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareFileUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.hwshare.utils.SessionIdUtil;
import com.huawei.android.hwshare.utils.SynchronizedLinkedMap;
import com.huawei.android.instantshare.R;
import com.huawei.nearbysdk.DTCP.IDTCPReceiver;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseFilePreviewInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.BasePreviewInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.MediaPreviewInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveInfoManager {
    private static final String TAG = "ReceiveInfoManager";

    /**
     * Created lazily by getInstance and never reset, so one instance lives for the whole process.
     */
    private static ReceiveInfoManager sInstance;

    /**
     * Guards every read and write of receiveCallback, so a callback set or cleared on another
     * thread is not swapped out halfway through a progress or result dispatch.
     */
    private static final Object sInstanceLock = new Object();

    /**
     * Per-session preview data plus the time of the last progress update that was let through,
     * used by updateProgress for throttling.
     */
    private static class PreviewHolder {
        private BaseFilePreviewInfo previewInfo;

        /**
         * Milliseconds from System.currentTimeMillis; 0 means no update has been delivered yet, so
         * the first update always passes the throttle.
         */
        private long lastUpdate = 0;
    }

    /**
     * Bundles everything dispatchShareResult needs so the result can be handed to a delayed
     * main-thread Runnable as a single value.
     */
    private static class ShareResultData {
        private String[] uris;

        private PreviewHolder holder;

        private int firstCode;

        private int secondCode;

        private int thirdCode;

        private boolean singleFile;

        private String sessionId;

        /**
         * Takes all values through its constructor, so build() only wraps them; there are no
         * per-field setters.
         */
        public static class ShareResultBuilder {
            private String[] uris;

            private PreviewHolder holder;

            private int firstCode;

            private int secondCode;

            private int thirdCode;

            private boolean singleFile;

            private String sessionId;

            public ShareResultBuilder(String[] uris, PreviewHolder holder, int firstCode, int secondCode,
                int thirdCode, boolean singleFile, String sessionId) {
                // The caller's array is cloned, so it must not be null, and later changes to the
                // caller's array do not reach the result data.
                this.uris = uris.clone();
                this.holder = holder;
                this.firstCode = firstCode;
                this.secondCode = secondCode;
                this.thirdCode = thirdCode;
                this.singleFile = singleFile;
                this.sessionId = sessionId;
            }

            public ShareResultData build() {
                return new ShareResultData(this);
            }
        }

        /**
         * Takes the builder's already cloned array as is, without a second copy.
         */
        private ShareResultData(ShareResultBuilder builder) {
            this.uris = builder.uris;
            this.holder = builder.holder;
            this.firstCode = builder.firstCode;
            this.secondCode = builder.secondCode;
            this.thirdCode = builder.thirdCode;
            this.singleFile = builder.singleFile;
            this.sessionId = builder.sessionId;
        }

        public String[] getUris() {
            return uris;
        }

        public PreviewHolder getHolder() {
            return holder;
        }

        public int getFirstCode() {
            return firstCode;
        }

        public int getSecondCode() {
            return secondCode;
        }

        public int getThirdCode() {
            return thirdCode;
        }

        public boolean isSingleFile() {
            return singleFile;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    private Context context;

    /**
     * Set and read only while holding sInstanceLock; while it is null, progress and results fall
     * back to notifications.
     */
    private ReceiveResultCallback receiveCallback;

    /**
     * Not guarded by any lock; every notify method checks hasEventListener first, so a null
     * listener simply drops the event.
     */
    private ShareEventListener eventListener;

    /**
     * Keyed by the notification id of a session, not by session id; filled in showPreviewReceive
     * and read by updateProgress, getPreviewInfo and both end methods.
     */
    private SparseArray<PreviewHolder> holders = new SparseArray<>();

    /**
     * Session id to received file URIs, filled by setUriList; showShareEnd returns early when a
     * session has no entry here.
     */
    private HashMap<String, String[]> uriListCache;

    /**
     * Records the holder id used when the preview was shown, so showShareFailedEnd can still find
     * the holder if the notification id has since changed.
     */
    private HashMap<String, Integer> sessionIdToHolderId = new HashMap<>();

    /**
     * Each add method below moves its session's entry to the end of the iteration order and evicts
     * the head entry once the map holds more than 25. It also raises a MemoryMonitor flag, which
     * the matching remove method clears when the map becomes empty.
     */
    private SynchronizedLinkedMap<String, ShareFaInfo> faInfoCache = new SynchronizedLinkedMap<>();

    private SynchronizedLinkedMap<String, DirectArrivalUriInfo> directArrivalCache = new SynchronizedLinkedMap<>();

    private SynchronizedLinkedMap<String, String> replicationLinkCache = new SynchronizedLinkedMap<>();

    private SynchronizedLinkedMap<String, String> replicationSenderCache = new SynchronizedLinkedMap<>();

    /**
     * Filled by addSelectApk and also directly by onSingleFileReceived, where the key is the
     * session id that singleFileShare received as appName.
     */
    private SynchronizedLinkedMap<String, FileEntry> selectApkCache = new SynchronizedLinkedMap<>();

    private SynchronizedLinkedMap<String, FileTransferInfo> saveCache = new SynchronizedLinkedMap<>();

    /**
     * Holds at most one entry, since singleFileShare clears it before each put; read back by
     * getAppFilePath.
     */
    private HashMap<String, String> appFilePathMap;

    private String currentSessionId;

    /**
     * Preview info of the most recent showPreviewReceive call across all sessions; singleFileShare
     * and onSingleFileReceived read this field rather than the holder of their own session.
     */
    private BaseFilePreviewInfo previewInfo;

    private KeyguardManager keyguardManager;

    /**
     * Private so that instances come only from getInstance, which passes the application context
     * and keeps an Activity from being held by the singleton.
     */
    private ReceiveInfoManager(Context context) {
        this.context = context;
        uriListCache = new HashMap<>();
        appFilePathMap = new HashMap<>(1);
        // May be null, and isScreenLocked then reports the screen as unlocked.
        keyguardManager = this.context.getSystemService(KeyguardManager.class);
    }

    /**
     * Returns null if no instance exists yet and context is null; once created, the context
     * argument of later calls is ignored.
     */
    public static synchronized ReceiveInfoManager getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new ReceiveInfoManager(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * The payload is deserialized and cached before any UI starts, so the preview activity or
     * notification can fetch it with getFaInfo(sessionId). Empty, null or non-ShareFaInfo payloads
     * are dropped without any user-visible effect.
     */
    public void receiveFaInfo(String sessionId, byte[] bytesInfo, String deviceName, boolean isTruth) {
        if (bytesInfo == null || bytesInfo.length == 0) {
            HwShareLog.logDetail(TAG, "bytesinfo invalid.");
            return;
        }
        HwShareLog.logDetail(TAG, "bytes.length." + bytesInfo.length);
        Object faInfoObject = FaUtils.deserialize(bytesInfo);
        if (faInfoObject instanceof ShareFaInfo) {
            ShareFaInfo faInfo = (ShareFaInfo) faInfoObject;
            faInfo.setSenderName(deviceName);
            ReceiverNotificationManager notificationManager = ReceiverNotificationManager.getInstance(context);
            boolean isForeAppGame = ShareUtils.isForegroundAppOfType(context);
            HwShareLog.logDetail(TAG, "isForeAppGame =", isForeAppGame);
            // Adding comes before branching, so even the direct-start path briefly raises the
            // FA-active flag in MemoryMonitor before removeFaInfo clears it again.
            addFaInfo(sessionId, faInfo);
            // With isTruth set, the ability is started at once with no preview, even when a game
            // is in front, and the cache entry is dropped straight away.
            if (isTruth) {
                HwShareLog.logDetail(TAG, "pass truth circle auth");
                FaUtils.startAbility(context, faInfo);
                removeFaInfo(sessionId);
            } else if (!isForeAppGame) {
                if (isScreenLocked()) {
                    notificationManager.showPreviewReceiveFa(sessionId, faInfo);
                }
                FaUtils.startPreviewActivity(context, sessionId);
            } else {
                notificationManager.showPreviewReceiveFa(sessionId, faInfo);
            }
        }
    }

    public boolean hasEventListener() {
        return eventListener != null;
    }

    public String getReplicationLink(String sessionId) {
        return replicationLinkCache.getOrDefault(sessionId, null);
    }

    public String getReplicationSender(String sessionId) {
        return replicationSenderCache.getOrDefault(sessionId, null);
    }

    public FileEntry getSelectApk(String sessionId) {
        return selectApkCache.getOrDefault(sessionId, null);
    }

    public ShareFaInfo getFaInfo(String sessionId) {
        return faInfoCache.getOrDefault(sessionId, null);
    }

    /**
     * The three notify methods forward to the listener only when one is set; otherwise the event
     * is lost, not queued.
     */
    public void notifySessionCancel(String sessionId) {
        if (hasEventListener()) {
            eventListener.onSessionCancel(sessionId);
        }
    }

    public void notifySessionReceive(String sessionId) {
        if (hasEventListener()) {
            HwShareLog.logDetail(TAG, "onReceive");
            eventListener.onSessionReceive(sessionId);
        }
    }

    public void notifySessionEnd(String sessionId) {
        if (hasEventListener()) {
            eventListener.onSessionEnd(sessionId);
        }
    }

    /**
     * Also drops the id from SessionIdUtil. Returns null when the session was not cached, and in
     * that case MemoryMonitor is still cleared if the map is empty.
     */
    public ShareFaInfo removeFaInfo(String sessionId) {
        HwShareLog.logDetail(TAG, "removeCacheNotificationData sessionId =" + sessionId);
        ShareFaInfo faInfo = faInfoCache.remove(sessionId);
        SessionIdUtil.removeSessionId(sessionId);
        if (faInfoCache.isEmpty()) {
            HwShareLog.logDetail(TAG, "setNoFaInfo.");
            MemoryMonitor.getInstance().clearFaActive();
        }
        return faInfo;
    }

    public DirectArrivalUriInfo removeDirectArrivalInfo(String sessionId) {
        HwShareLog.logDetail(TAG, "removeCacheNotificationDataDirectArrival sessionId =" + sessionId);
        DirectArrivalUriInfo uris = directArrivalCache.remove(sessionId);
        SessionIdUtil.removeSessionId(sessionId);
        if (directArrivalCache.isEmpty()) {
            HwShareLog.logDetail(TAG, "setNoDirectArrivalInfo.");
            MemoryMonitor.getInstance().clearDirectArrival();
        }
        return uris;
    }

    /**
     * Unlike the FA, direct-arrival, APK and save removers, this one and removeReplicationSender
     * do not call SessionIdUtil. Both clear the same replicating flag once their own map is empty,
     * even if the other map still holds entries.
     */
    public String removeReplicationLink(String sessionId) {
        HwShareLog.logDetail(TAG, "removeCacheNotificationDataDirectArrivalReplicationLink sessionId =" + sessionId);
        String replicationLink = replicationLinkCache.remove(sessionId);
        if (replicationLinkCache.isEmpty()) {
            HwShareLog.logDetail(TAG, "setNoReplicationLink.");
            MemoryMonitor.getInstance().clearReplicating();
        }
        return replicationLink;
    }

    public String removeReplicationSender(String sessionId) {
        HwShareLog.logDetail(TAG, "removeCacheNotificationDataDirectArrivalReplicationSender sessionId =" + sessionId);
        String replicationSender = replicationSenderCache.remove(sessionId);
        if (replicationSenderCache.isEmpty()) {
            HwShareLog.logDetail(TAG, "setNoReplicationSender.");
            MemoryMonitor.getInstance().clearReplicating();
        }
        return replicationSender;
    }

    public FileEntry removeSelectApk(String sessionId) {
        HwShareLog.logDetail(TAG, "removeCacheNotificationDataDirectSelectApk sessionId =" + sessionId);
        FileEntry fileEntry = selectApkCache.remove(sessionId);
        SessionIdUtil.removeSessionId(sessionId);
        if (selectApkCache.isEmpty()) {
            HwShareLog.logDetail(TAG, "setNoSelectApkInfo.");
            MemoryMonitor.getInstance().clearSelectingApk();
        }
        return fileEntry;
    }

    /**
     * Returns the removed entry or null. The save-active flag is cleared whenever the map ends up
     * empty, including when the session was never cached.
     */
    public FileTransferInfo removeSaveInfo(String sessionId) {
        HwShareLog.logDetail(TAG, "removeCacheNotificationDataSave sessionId =" + sessionId);
        FileTransferInfo fileTransferInfo = saveCache.remove(sessionId);
        SessionIdUtil.removeSessionId(sessionId);
        if (saveCache.isEmpty()) {
            HwShareLog.logDetail(TAG, "setNoSaveInfo.");
            MemoryMonitor.getInstance().clearSaveActive();
        }
        return fileTransferInfo;
    }

    public void removeUriList(String sessionId) {
        uriListCache.remove(sessionId);
    }

    public DirectArrivalUriInfo getDirectArrivalInfo(String sessionId) {
        return directArrivalCache.getOrDefault(sessionId, null);
    }

    /**
     * isKeyguardLocked reports the keyguard as shown; a null manager counts as unlocked.
     */
    public boolean isScreenLocked() {
        if (keyguardManager == null) {
            return false;
        }
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * The game check runs before taking the lock, so the slow foreground query is not made while
     * the lock is held. onStart is skipped both with no callback and with a game in front.
     */
    public void notifyReceiveStart() {
        boolean isForeAppGame = ShareUtils.isForegroundAppOfType(context);

        synchronized (sInstanceLock) {
            if (receiveCallback == null) {
                HwShareLog.logDetail(TAG, "Callback is null.");
                return;
            }

            if (isForeAppGame) {
                HwShareLog.logDetail(TAG, "Foreground app game.");
                return;
            }

            receiveCallback.onStart(context);
        }
    }

    public ShareEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(ShareEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Only BaseFilePreviewInfo payloads get a holder; other preview types return after
     * currentSessionId has been updated.
     */
    public void showPreviewReceive(String sessionId, BaseShareInfo baseShareInfo, IDTCPReceiver receiver, boolean isTruth) {
        if (baseShareInfo == null) {
            HwShareLog.logWarn(TAG, "showPreviewReceive,BaseShareInfo is null !");
            return;
        }

        currentSessionId = sessionId;

        BasePreviewInfo basePreviewInfo = baseShareInfo.getPreviewInfo();
        if (!(basePreviewInfo instanceof BaseFilePreviewInfo)) {
            return;
        }

        previewInfo = (BaseFilePreviewInfo) basePreviewInfo;
        ReceiverNotificationManager notificationManager = ReceiverNotificationManager.getInstance(context);
        // The notification id becomes the holder key, and the same id is stored in
        // sessionIdToHolderId for the failure path.
        int id = notificationManager.getNotificationId(sessionId);

        PreviewHolder holder = new PreviewHolder();
        holder.previewInfo = previewInfo;

        HwShareLog.logDetail(TAG, "showPreviewReceive BaseShareInfo =", baseShareInfo,
            "|sessionID = ", sessionId, "|id= ", id);
        holders.put(id, holder);
        sessionIdToHolderId.put(sessionId, id);

        int peerVersion = previewInfo.getPeerDtcpVersion();

        boolean isForeAppGame = ShareUtils.isForegroundAppOfType(context);

        HwShareLog.logDetail(TAG, "peerDtcpVersion =", peerVersion, "isForeAppGame =", isForeAppGame);
        // With isTruth set, the receive is signalled to the listener and any notification under
        // this id is cancelled, with no preview UI.
        if (isTruth) {
            HwShareLog.logDetail(TAG, "pass truth circle auth");
            notifySessionReceive(sessionId);
            notificationManager.getNotificationManager().cancel(id);
        } else if (!isForeAppGame && peerVersion >= 400) {
            if (isScreenLocked()) {
                notificationManager.showPreviewReceive(sessionId, previewInfo, true);
            }

            Intent intent = new Intent(context, PreviewInfoActivity.class);
            intent.putExtra("previewSessionID", sessionId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            notificationManager.showPreviewReceive(sessionId, previewInfo, false);
        }
    }

    /**
     * Called without a callback, or after a 300 ms delay when the screen is locked. A single URI
     * with singleFile true and no game in front opens the file through singleFileShare; every
     * other case posts the end notification.
     */
    private void dispatchShareResult(ShareResultData resultData) {
        String[] uris = resultData.getUris();
        PreviewHolder holder = resultData.getHolder();
        int resultCode1 = resultData.getFirstCode();
        int resultCode2 = resultData.getSecondCode();
        int resultCode3 = resultData.getThirdCode();
        boolean singleFile = resultData.isSingleFile();
        String sessionId = resultData.getSessionId();
        // showShareEnd has already rejected an empty list, so this branch only guards the data
        // object itself.
        if (uris == null || uris.length == 0) {
            ReceiverNotificationManager.getInstance(context).showShareEnd(holder.previewInfo,
                resultCode1, resultCode2, resultCode3);
            return;
        }

        boolean isForeAppGame = ShareUtils.isForegroundAppOfType(context);

        if (uris.length == 1 && !isForeAppGame && singleFile) {
            singleFileShare(uris[0], sessionId);
        } else {
            ReceiverNotificationManager.getInstance(context).showShareEnd(holder.previewInfo,
                resultCode1, resultCode2, resultCode3);
        }
    }

    /**
     * The listener hears of every byte payload, even one whose type is ignored afterwards.
     */
    public void receiveBytes(String sessionId, byte[] bytesInfo, int bytesType, String deviceName, boolean isTruth) {
        HwShareLog.logDetail(TAG, "showHmFa. Id = " + sessionId + " bytesType = " + bytesType);
        if (hasEventListener()) {
            eventListener.onBytesReceive(sessionId);
        }

        // bytesType must lie from TYPE_FA's value up to, but not including, TYPE_MAX's value, and
        // is then used as an index into ShareType.values(). Only TYPE_FA and TYPE_DA lead
        // anywhere; other types in range fall to default and do nothing.
        if (bytesType < ShareType.TYPE_MAX.getValue() && bytesType >= ShareType.TYPE_FA.getValue()) {
            switch (ShareType.values()[bytesType]) {
                case TYPE_FA:
                    receiveFaInfo(sessionId, bytesInfo, deviceName, isTruth);
                    break;
                case TYPE_DA:
                    receiveDirectArrivalInfo(sessionId, bytesInfo, deviceName, isTruth);
                    break;
                default:
                    break;
            }
        }
    }

    public ReceiveResultCallback getReceiveCallback() {
        synchronized (sInstanceLock) {
            return receiveCallback;
        }
    }

    /**
     * Looks the holder up by the session's current notification id, so it returns null for
     * sessions that never had a file preview or whose holder was removed by showShareFailedEnd.
     */
    public BaseFilePreviewInfo getPreviewInfo(String sessionId) {
        ReceiverNotificationManager notificationManager = ReceiverNotificationManager.getInstance(context);
        if (notificationManager == null) {
            return null;
        }
        int id = ReceiverNotificationManager.getInstance(context).getNotificationId(sessionId);
        PreviewHolder holder = holders.get(id);
        if (holder != null) {
            return holder.previewInfo;
        }

        return null;
    }

    /**
     * Same caching pattern as receiveFaInfo, but with isTruth set and a game in front a
     * notification is posted instead of opening the link. A locked screen without isTruth also
     * gets only a notification, and the return skips the direct-arrival activity.
     */
    public void receiveDirectArrivalInfo(String sessionId, byte[] bytesInfo, String deviceName, boolean isTruth) {
        if (bytesInfo == null || bytesInfo.length == 0) {
            HwShareLog.logDetail(TAG, "bytesinfo invalid.");
            return;
        }
        HwShareLog.logDetail(TAG, "bytes.length." + bytesInfo.length);
        Object directArrivalInfoObject = FaUtils.deserialize(bytesInfo);
        if (directArrivalInfoObject instanceof DirectArrivalUriInfo) {
            DirectArrivalUriInfo directArrivalInfo = (DirectArrivalUriInfo) directArrivalInfoObject;
            directArrivalInfo.setSenderName(deviceName);
            ReceiverNotificationManager notificationManager = ReceiverNotificationManager.getInstance(context);
            boolean isForeAppGame = ShareUtils.isForegroundAppOfType(context);
            HwShareLog.logDetail(TAG, "isForeAppGame =", isForeAppGame);
            addDirectArrivalInfo(sessionId, directArrivalInfo);
            // On the direct-open path the cache entry is removed right after the link is opened,
            // so nothing is left for a later preview.
            if (isTruth && !isForeAppGame) {
                HwShareLog.logDetail(TAG, "pass truth circle auth");
                ShareAppUtils.openDirectArrivalLink(context, directArrivalInfo.getSenderPkgName(),
                    directArrivalInfo.getSharingContentInfo(),
                    directArrivalInfo.getSenderName(), sessionId);
                removeDirectArrivalInfo(sessionId);
            } else if (isTruth) {
                notificationManager.showPreviewReceiveDirectArrival(sessionId, directArrivalInfo);
            } else if (!isForeAppGame) {
                if (isScreenLocked()) {
                    notificationManager.showPreviewReceiveDirectArrival(sessionId, directArrivalInfo);
                    return;
                }

                ShareAppUtils.openDirectArrival(context, sessionId);
            } else {
                notificationManager.showPreviewReceiveDirectArrival(sessionId, directArrivalInfo);
            }
        }
    }

    /**
     * If the session is already cached, the entry already stored is kept and the passed faInfo is
     * discarded. Removing and re-putting it places it at the end of the iteration order, so a
     * repeated session is evicted last.
     */
    public void addFaInfo(String sessionId, ShareFaInfo faInfo) {
        if (faInfoCache.containsKey(sessionId)) {
            faInfo = faInfoCache.remove(sessionId);
            HwShareLog.logDetail(TAG, "addCacheNotificationData sessionId =" + sessionId + " info: " + (faInfo == null));
        }
        faInfoCache.put(sessionId, faInfo);
        if (faInfoCache.size() > 0) {
            MemoryMonitor.getInstance().setFaActive();
        }

        // Evict the oldest entry once the cache grows past its limit
        if (faInfoCache.size() > 25) {
            // Takes the head of the map's iteration order, cancels its notification, then goes
            // through removeFaInfo so SessionIdUtil and the monitor flag stay in step. The limit
            // check uses > 25, so the map peaks at 26 entries for a moment and settles back to 25.
            Map.Entry<String, ShareFaInfo> firstEntry = faInfoCache.entrySet().iterator().next();
            String firstKey = firstEntry.getKey();
            ReceiverNotificationManager.getInstance(context).cancelNotify(firstKey);
            removeFaInfo(firstKey);
        }
    }

    /**
     * Same rules as addFaInfo: an existing entry wins over the argument, is moved to the end, and
     * the head is evicted once the size exceeds 25.
     */
    public void addDirectArrivalInfo(String sessionId, DirectArrivalUriInfo directArrivalInfo) {
        if (directArrivalCache.containsKey(sessionId)) {
            directArrivalInfo = directArrivalCache.remove(sessionId);
            HwShareLog.logDetail(TAG, "addCacheNotificationDataDirectArrival sessionId =" + sessionId + " info: "
                + (directArrivalInfo == null));
        }
        directArrivalCache.put(sessionId, directArrivalInfo);
        if (directArrivalCache.size() > 0) {
            MemoryMonitor.getInstance().setDirectArrival();
        }

        if (directArrivalCache.size() > 25) {
            Map.Entry<String, DirectArrivalUriInfo> firstEntry = directArrivalCache.entrySet().iterator().next();
            String firstKey = firstEntry.getKey();
            ReceiverNotificationManager.getInstance(context).cancelNotify(firstKey);
            removeDirectArrivalInfo(firstKey);
        }
    }

    /**
     * The link and sender maps are updated in parallel and each keeps its own existing value for a
     * repeated session. Nulls are stored as passed, so getReplicationLink cannot tell a stored
     * null from a missing session.
     */
    public void addReplicationInfo(String sessionId, String replicationLink, String replicationSender) {
        if (replicationLinkCache.containsKey(sessionId)) {
            replicationLink = replicationLinkCache.remove(sessionId);
            HwShareLog.logDetail(TAG, "addCacheNotificationDataDirectArrivalReplication sessionId =" + sessionId
                + " link: " + (replicationLink == null));
        }
        if (replicationSenderCache.containsKey(sessionId)) {
            replicationSender = replicationSenderCache.remove(sessionId);
            HwShareLog.logDetail(TAG, "addCacheNotificationDataDirectArrivalReplication sessionId =" + sessionId
                + " Sender: " + (replicationSender == null));
        }
        replicationLinkCache.put(sessionId, replicationLink);
        replicationSenderCache.put(sessionId, replicationSender);
        if (replicationLinkCache.size() > 0 || replicationSenderCache.size() > 0) {
            MemoryMonitor.getInstance().setReplicating();
        }

        // When either map exceeds 25, the head of each map is removed separately, so the two
        // removed keys can differ if the maps were ever out of step. Only the link map's head gets
        // its notification cancelled.
        if (replicationLinkCache.size() > 25
            || replicationSenderCache.size() > 25) {
            Map.Entry<String, String> firstEntry = replicationLinkCache.entrySet().iterator().next();
            String firstKey = firstEntry.getKey();
            Map.Entry<String, String> firstSendEntry = replicationSenderCache.entrySet().iterator().next();
            String firstSenderKey = firstSendEntry.getKey();
            ReceiverNotificationManager.getInstance(context).cancelNotify(firstKey);
            removeReplicationLink(firstKey);
            removeReplicationSender(firstSenderKey);
        }
    }

    /**
     * Existing cached entry is kept over the argument. Entries put directly by
     * onSingleFileReceived do not pass through here, so they are not evicted at insert time and do
     * not set the selecting flag.
     */
    public void addSelectApk(String sessionId, FileEntry fileEntry) {
        if (selectApkCache.containsKey(sessionId)) {
            fileEntry = selectApkCache.remove(sessionId);
            HwShareLog.logDetail(TAG, "addCacheNotificationDataSelectApk sessionId =" + sessionId + " holder: "
                + (fileEntry == null));
        }
        selectApkCache.put(sessionId, fileEntry);
        if (selectApkCache.size() > 0) {
            MemoryMonitor.getInstance().setSelectingApk();
        }

        if (selectApkCache.size() > 25) {
            Map.Entry<String, FileEntry> firstEntry = selectApkCache.entrySet().iterator().next();
            String firstKey = firstEntry.getKey();
            ReceiverNotificationManager.getInstance(context).cancelNotify(firstKey);
            removeSelectApk(firstKey);
        }
    }

    /**
     * Same keep-existing, move-to-end and evict-above-25 rules as the other caches, with the
     * save-active flag in MemoryMonitor.
     */
    public void addSaveInfo(String sessionId, FileTransferInfo fileTransferInfo) {
        if (saveCache.containsKey(sessionId)) {
            fileTransferInfo = saveCache.remove(sessionId);
            HwShareLog.logDetail(TAG, "addCacheNotificationDataSave sessionId =" + sessionId + " holder: "
                + (fileTransferInfo == null));
        }
        saveCache.put(sessionId, fileTransferInfo);
        if (saveCache.size() > 0) {
            MemoryMonitor.getInstance().setSaveActive();
        }

        if (saveCache.size() > 25) {
            Map.Entry<String, FileTransferInfo> firstEntry = saveCache.entrySet().iterator().next();
            String firstKey = firstEntry.getKey();
            ReceiverNotificationManager.getInstance(context).cancelNotify(firstKey);
            removeSaveInfo(firstKey);
        }
    }

    /**
     * Sessions without a file preview holder get no progress display at all.
     */
    public void updateProgress(String sessionId, int progress, boolean isApp) {
        int id = ReceiverNotificationManager.getInstance(context).getNotificationId(sessionId);
        PreviewHolder holder = holders.get(id);

        if (holder == null || holder.previewInfo == null) {
            HwShareLog.logDetail(TAG, "hold or previewInfo is null");
            return;
        }

        // Throttle updates to one per 500 ms, but always deliver completion
        if (holder.lastUpdate + 500 > System.currentTimeMillis() && progress != 100) {
            // Example: lastUpdate 1000, now 1300 and progress 40 is skipped; now 1500 passes
            // because 1500 > 1500 is false, and lastUpdate becomes 1500. A progress of 100 always
            // passes.
            return;
        } else {
            holder.lastUpdate = System.currentTimeMillis();
        }

        applyProgress(sessionId, progress, holder, isApp);
    }

    /**
     * With no callback, progress goes to a notification only. With a callback, a locked screen
     * still gets the notification, because the callback's UI cannot be seen, while an unlocked
     * screen has the notification cancelled so only the callback shows progress.
     */
    private void applyProgress(String sessionId, int progress, PreviewHolder holder, boolean isApp) {
        synchronized (sInstanceLock) {
            if (receiveCallback == null) {
                ReceiverNotificationManager.getInstance(context).showTransferProgress(sessionId,
                    holder.previewInfo, progress, isScreenLocked(), isApp);
                return;
            }

            if (isScreenLocked()) {
                ReceiverNotificationManager.getInstance(context).showTransferProgress(sessionId,
                    holder.previewInfo, progress, true, isApp);
            } else {
                ReceiverNotificationManager.getInstance(context).cancelNotify(sessionId);
            }

            // isApp picks which callback method receives the value; both get the same progress
            // number.
            if (!isApp) {
                receiveCallback.onProgress(progress);
            } else {
                receiveCallback.onSuccessProgress(progress);
            }
        }
    }

    /**
     * Does nothing unless the session has both a preview holder and a non-empty URI list from
     * setUriList. The holder is not removed here, unlike in showShareFailedEnd.
     */
    public void showShareEnd(String sessionId, int resultCode1, int resultCode2, int resultCode3, boolean isApp) {
        currentSessionId = null;
        String[] uris;
        ReceiverNotificationManager notificationManager = ReceiverNotificationManager.getInstance(context);
        int id = notificationManager.getNotificationId(sessionId);
        HwShareLog.logDetail(TAG, "showShareEnd, sessionId is " + sessionId + ", id is " + id);
        PreviewHolder holder = holders.get(id);
        if (holder == null || holder.previewInfo == null) {
            HwShareLog.logDetail(TAG, "holder or previewInfo is null, return");
            return;
        }
        uris = uriListCache.get(sessionId);
        if (uris == null || uris.length == 0) {
            HwShareLog.logDetail(TAG, "uriList is invalid, return");
            return;
        }

        // The progress notification is removed before any result UI, so it does not stay next to
        // the end notification or the opened file.
        notificationManager.removeNotification(sessionId);

        int size = uris.length;
        // resultCode1 is sent to DataReport as the size, with 0 as the status; for example, codes
        // (3, 0, 0) report size 3.
        int totalSize = resultCode1;
        String source = holder.previewInfo.getSource();
        DataReport.reportRecvKitShare(source, 0, totalSize);
        ShareResultData resultData = new ShareResultData.ShareResultBuilder(uris, holder, resultCode1,
                resultCode2, resultCode3, isApp, sessionId).build();
        // isApp is passed as the builder's singleFile flag, so without a callback only app results
        // with exactly one URI are opened directly.
        synchronized (sInstanceLock) {
            if (receiveCallback == null) {
                dispatchShareResult(resultData);
                return;
            }
            receiveCallback.onFinish();
            // On a locked screen the callback is finished, and the usual dispatch runs after 300
            // ms on the main thread, so the notification path is used.
            if (isScreenLocked()) {
                Handler handler3 = new Handler(Looper.getMainLooper());
                handler3.postDelayed(() -> dispatchShareResult(resultData), 300L);
            } else if (size == 1) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> singleFileShare(uris[0], sessionId), 300L);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> ShareUiUtils.jumpToHidisk(null), 300L);
                String shareFileSizeInfo = context.getResources().getQuantityString(
                    R.plurals.file_number, size, size, size);
                String msg = context.getResources().getString(R.string.received_files_success, shareFileSizeInfo);
                ShareUiUtils.showToastOnMainThread(HwShareApplication.getAppContext(), msg);
            }
        }
    }

    /**
     * Both callers pass the session id as appName, so appFilePathMap and the select-APK entry end
     * up keyed by session id. Uses the instance-wide previewInfo, so the decision follows the
     * latest preview shown, not necessarily this session's.
     */
    private void singleFileShare(String filePath, String appName) {
        // A null preview, a peer version below 400 or a non-media preview falls back to the
        // generic handling in onSingleFileReceived.
        if (previewInfo == null || previewInfo.getPeerDtcpVersion() < 400
                || !(previewInfo instanceof MediaPreviewInfo)) {
            HwShareLog.logDetail(TAG, "singleFileShare,mFilePreviewInfo is null,or PeerDtcpVersion "
                    + "donot support,or is not MediaPreviewInfo");
            onSingleFileReceived(context, filePath, appName);
            return;
        }
        MediaPreviewInfo previewInfo = (MediaPreviewInfo)this.previewInfo;
        HwShareLog.logDetail(TAG, "singleFileShare, apk num:", previewInfo.getApkNum(), "image num :",
            previewInfo.getImageNum(), "video num :", previewInfo.getVideoNum());
        // APKs take priority: when the preview counts at least one APK, the install screen opens
        // even if images or videos are counted too.
        if (previewInfo.getApkNum() > 0) {
            // Clearing first keeps only the newest path, so getAppFilePath returns null for any
            // earlier key.
            appFilePathMap.clear();
            appFilePathMap.put(appName, filePath);
            Intent intent = new Intent(context, JumpToAppInstallActivity.class);
            intent.putExtra("previewAppInfo", appName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (previewInfo.getImageNum() > 0 || previewInfo.getVideoNum() > 0) {
            ShareFileUtils.scanMediaFile(filePath);
        } else {
            onSingleFileReceived(context, filePath, appName);
        }
    }

    /**
     * First offers the file to apps returned by getAppsToNotify. Only when none are returned does
     * it pick an app from the sender's source JSON or fall back to the app chooser.
     */
    private void onSingleFileReceived(Context context, String filePath, String previewAppInfo) {
        HwShareLog.logDetail(TAG, "onSingleFileReceived");
        List<String> notifiedApps = ShareUiUtils.getAppsToNotify(context, filePath);
        if (!notifiedApps.isEmpty()) {
            ShareUiUtils.sendBroadcastToApps(context, filePath, notifiedApps);
        } else {
            String packageName = "";
            String mineType = "";
            String source = "";
            String fileName = "";
            long fileSize = 0;
            if (previewInfo != null) {
                source = previewInfo.getSource();
                fileName = previewInfo.getFileName();
                fileSize = previewInfo.getFileSize();
            }
            // If source is empty, not JSON, or lacks packageName, the JSONException leaves both
            // values as empty strings. If only mineType is missing, packageName keeps its parsed
            // value and mineType stays empty.
            try {
                JSONObject jsonObject = new JSONObject(source);
                packageName = jsonObject.get("packageName").toString();
                mineType = jsonObject.get("mineType").toString();
            } catch (JSONException e) {
                HwShareLog.logError(TAG, "Failed to parse the JSON.");
            }

            boolean isSysApp = ShareAppUtils.isSysApp(context, packageName);
            HwShareLog.logDetail(TAG, "isSysApp: ", isSysApp);
            boolean isInstalled = ShareAppUtils.isInstalled(context, packageName);
            HwShareLog.logDetail(TAG, "isInstalled: ", isInstalled);

            // Opens directly only for an installed system app whose name is non-empty, is not the
            // literal text null, and is not one of the two listed package names. Everything else
            // goes to the selection screen.
            if (isInstalled && isSysApp && !TextUtils.isEmpty(packageName)
                && !"null".equalsIgnoreCase(packageName) && !"com.huawei.filemanager".equals(packageName)
                && !"com.huawei.hidisk".equals(packageName)) {
                ShareAppUtils.openAppWithFile(context, filePath, packageName, mineType);
            } else {
                FileEntry fileEntry = new FileEntry(filePath, fileName, packageName, mineType, fileSize);
                // Stored with a plain put, not addSelectApk, so getSelectApk(previewAppInfo) can
                // read it in the selection screen without eviction or a MemoryMonitor flag being
                // applied.
                selectApkCache.put(previewAppInfo, fileEntry);
                ShareAppUtils.openSelectApk(context, previewAppInfo);
            }
        }
    }

    /**
     * Finds the holder by the current notification id, falling back to the id saved in
     * showPreviewReceive. The holder and the id mapping are removed afterwards, so later progress
     * or end calls for this session do nothing.
     */
    public void showShareFailedEnd(String sessionId, int resultCode1, int resultCode2, int resultCode3) {
        Integer id;
        ReceiverNotificationManager notificationManager = ReceiverNotificationManager.getInstance(context);
        int id3 = notificationManager.getNotificationId(sessionId);
        HwShareLog.logDetail(TAG, "showShareFailedEnd, sessionId is " + sessionId + ", id is " + id3);
        PreviewHolder holder = holders.get(id3);
        if (holder == null || holder.previewInfo == null) {
            HwShareLog.logDetail(TAG, "holder or previewInfo is null, return");
            // Fall back to the id recorded when the preview was shown
            id = sessionIdToHolderId.get(sessionId);
            if (id == null) {
                HwShareLog.logDetail(TAG, "id2 is null, return");
                return;
            }
            id3 = id;
            holder = holders.get(id3);
            if (holder == null || holder.previewInfo == null) {
                HwShareLog.logDetail(TAG, "holder2 or previewInfo is null, return");
                return;
            }
        }

        notificationManager.removeNotification(sessionId);

        // resultCode2 goes to DataReport as the size, with -1 as the status.
        int size = resultCode2;
        String source = holder.previewInfo.getSource();
        DataReport.reportRecvKitShare(source, -1, size);
        holders.remove(id3);
        sessionIdToHolderId.remove(sessionId);
        // Result codes 0 and 1 in resultCode3 end the session quietly: the callback, if any, is
        // finished and no end notification is posted even without a callback.
        boolean isMentionedError = (resultCode3 == 0 || resultCode3 == 1);
        synchronized (sInstanceLock) {
            if (isMentionedError) {
                if (receiveCallback != null) {
                    receiveCallback.onFinish();
                }
            } else if (receiveCallback == null) {
                notificationManager.showShareEnd(holder.previewInfo, resultCode1, resultCode2, resultCode3);
            } else {
                HwShareLog.logDetail(TAG, "mReceiveResultCallback is not null");
                // An unlocked screen gets the code through onResult only. A locked one gets
                // onFinish and the end notification, since callback UI cannot be seen there.
                if (!isScreenLocked()) {
                    receiveCallback.onResult(resultCode3);
                } else {
                    receiveCallback.onFinish();
                    notificationManager.showShareEnd(holder.previewInfo, resultCode1, resultCode2,
                        resultCode3);
                }
            }
        }
    }

    /**
     * Null or empty lists are ignored, so an existing list for the session is kept and
     * showShareEnd still returns early for a new session.
     */
    public void setUriList(String sessionId, String[] uriList) {
        if (uriList == null || uriList.length == 0) {
            HwShareLog.logWarn(TAG, "invalid uri");
            return;
        }
        uriListCache.put(sessionId, uriList);
    }

    /**
     * Passing null goes back to notification-only progress and results.
     */
    public void setReceiveCallback(ReceiveResultCallback receiveCallback) {
        synchronized (sInstanceLock) {
            this.receiveCallback = receiveCallback;
        }
    }

    /**
     * Returns null for a null key, or for any key other than the one stored by the most recent APK
     * single-file share.
     */
    public String getAppFilePath(String previewAppInfo) {
        HwShareLog.logDetail(TAG, "getAppFilePath sessionId = ", previewAppInfo);
        return appFilePathMap == null || previewAppInfo == null ? null : appFilePathMap.get(previewAppInfo);
    }

    /**
     * Implemented by a receiving UI. Only onStart gets a Context, and onProgress versus
     * onSuccessProgress is chosen by the isApp flag in applyProgress.
     */
    public interface ReceiveResultCallback {
        void onFinish();
        void onResult(int code);
        void onSuccessProgress(int progress);
        void onProgress(int progress);
        void onStart(Context context);
    }

    /**
     * Events reach this listener only through the notify methods and receiveBytes, and only while
     * it is set.
     */
    public interface ShareEventListener {
        void onSessionEnd(String sessionId);
        void onSessionCancel(String sessionId);
        void onSessionReceive(String sessionId);
        void onBytesReceive(String sessionId);
    }
}
