/*
 * Posts and updates the receiving side's notifications for incoming shares: previews with accept
 * and reject buttons, link, copied text, app and save prompts, transfer and save progress bars,
 * and one summary notification. A single process-wide instance is built from the application
 * context. It creates a high-importance channel and a low-importance progress channel, and it
 * registers one broadcast receiver for every action string that the buttons fire. Each session id
 * maps to one notification id, so every stage of a session replaces the same notification.
 * Transfer progress also stores the preview info under that id so the later saving notification
 * can rebuild its title. The summary and saving notifications share the fixed id 0, and the
 * summary adds success and failure counts across sessions until they are reset.
 */
package com.huawei.android.hwshare.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;

import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.FileEntry;
import com.huawei.android.hwshare.file.FileTransferInfo;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.hwshare.service.NotificationReceiver;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseFilePreviewInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.MediaPreviewInfo;

import java.util.HashMap;
import java.util.Map;

public class ReceiverNotificationManager {
    /**
     * Serves as both the log tag and the id of the high-importance channel, which createBuilder
     * picks for alerting notifications and for ongoing progress.
     */
    private static final String TAG = "ReceiverNotificationManager";
    /**
     * Id of the low-importance channel, used only when createBuilder is asked for neither sound
     * nor ongoing.
     */
    private static final String PROGRESS_TAG = "ProgressReceiverNotificationManager";
    /**
     * Converted to pixels by ShareUiUtils.dpToPx before the sharing picture is scaled to a square
     * of this side for the large icon.
     */
    private static final float NOTIFICATION_APK_LARGE_ICON_SIZE_DP = 40.0F;
    private static final float NOTIFICATION_APK_LARGE_ICON_CORNER_RADIUS_DP = 8.0F;
    /**
     * Guards creation and teardown of the instance and every read or write of
     * sessionNotificationIds; the counters and holders are not accessed under it.
     */
    private static final Object LOCK = new Object();
    private static volatile ReceiverNotificationManager instance = null;
    /**
     * Running totals across sessions for the summary notification: showShareEnd adds to them, and
     * resetCounters or clearAll set them back to zero.
     */
    private int successCount = 0;
    private int failCount = 0;
    /**
     * Registered in the constructor and unregistered in onDestroy; it handles every action listed
     * in the constructor's filter.
     */
    private BroadcastReceiver receiver = new NotificationReceiver();
    private Context context;
    private NotificationManager notificationManager;
    /**
     * The id most recently allocated by getNotificationId, which is not always the one most
     * recently posted; it stays 0 until the first allocation.
     */
    private int lastNotificationId = 0;
    /**
     * Keyed by notification id. showTransferProgress writes an entry, showSavingNotification reads
     * it, and removeNotification drops it.
     */
    private SparseArray<InfoHolder> holders = new SparseArray<>();
    /**
     * Allocated ids start at 1 and count upward, so they stay apart from id 0, which the summary
     * and saving notifications use.
     */
    private int nextNotificationId = 1;
    /**
     * Entries are added only by getNotificationId and removed only by removeNotification;
     * cancelNotify hides a notification but keeps its entry.
     */
    private Map<String, Integer> sessionNotificationIds = new HashMap<>();

    /**
     * Creating the channels first sets notificationManager before any show method can run, and
     * each show method checks it for null.
     */
    private ReceiverNotificationManager(Context context) {
        this.context = context;

        createNotificationChannels();

        // Each action here must match, character for character, the action of an intent built in
        // this class, including the two save strings that lack the action segment. A broadcast
        // with any other action never reaches the receiver.
        IntentFilter clearReceiveCounterFilter = new IntentFilter();
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.clear_receive_counter");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.open_directory");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.accept_receive");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.reject_receive");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.cancal_receive");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.open_fa");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.delete_fa");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.open_da");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.delete_da");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.da_accept");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.da_reject");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.open_replication");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.delete_replication");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.replication_accept");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.replication_reject");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.open_select_apk");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.delete_select_apk");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.open_select_apk_accept");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.delete_select_apk_reject");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.save_open");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.action.save_cancal");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.save_open_accept");
        clearReceiveCounterFilter.addAction("com.huawei.instantshare.save_cancal_reject");
        // Passing a permission means the system only delivers these broadcasts from senders that
        // hold it.
        context.registerReceiver(receiver, clearReceiveCounterFilter,
                "com.huawei.android.instantshare.permission.BROADCAST_NOTIFICATION", null);
    }

    /**
     * When the instance does not yet exist, a null context makes this return null. After the
     * instance exists, any context, including null, returns it unchanged. Only the application
     * context is kept, so the instance does not hold on to the caller's component.
     */
    public static ReceiverNotificationManager getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null && context != null) {
                instance = new ReceiverNotificationManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Sets the tap action to open_da through addOpenDeleteIntents, then adds a close button and an
     * open button. The close button's pending intent then replaces the delete intent, so swiping
     * the notification away sends da_reject and the earlier delete_da intent is never used.
     */
    private void addDirectArrivalButtons(String sessionId, int notificationid, Notification.Builder builder) {
        HwShareLog.logInfo(TAG," PendingIntent sessionId  ="+sessionId);
        addOpenDeleteIntents(sessionId, notificationid, builder, "com.huawei.instantshare.action.open_da",
            "com.huawei.instantshare.action.delete_da");
        Intent replicationRejectIntent = new Intent("com.huawei.instantshare.action.da_reject");
        replicationRejectIntent.setPackage(context.getPackageName());
        replicationRejectIntent.putExtra("session_id", sessionId);

        replicationRejectIntent.putExtra("notification_id", notificationid);

        // All pending intents for this notification share the request code notificationid. They
        // remain separate because their actions differ, and FLAG_UPDATE_CURRENT only refreshes the
        // extras of an existing pending intent with the same action.
        PendingIntent replicationRejectPendingIntent = PendingIntent.getBroadcast(context, notificationid,
                replicationRejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
        context.getResources().getString(R.string.notificaton_close),
        replicationRejectPendingIntent).build());
        // Overrides the delete intent set by addOpenDeleteIntents, so dismissing the notification
        // counts as pressing close.
        builder.setDeleteIntent(replicationRejectPendingIntent);

        Intent replicationAcceptIntent = new Intent("com.huawei.instantshare.action.da_accept");
        replicationAcceptIntent.setPackage(context.getPackageName());
        replicationAcceptIntent.putExtra("session_id", sessionId);
        replicationAcceptIntent.putExtra("notification_id", notificationid);
        PendingIntent replicationAcceptPendingIntent = PendingIntent.getBroadcast(context, notificationid,
                replicationAcceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.notificaton_open),
                replicationAcceptPendingIntent).build());
    }

    /**
     * Follows the same pattern as the direct-arrival buttons. Tapping sends open_replication,
     * swiping or close sends replication_reject, and the second button, labelled with the
     * replication string, sends replication_accept.
     */
    private void addReplicationButtons(String sessionId, int notificationid, Notification.Builder builder) {
        HwShareLog.logInfo(TAG," PendingIntent sessionId  ="+sessionId);
        addOpenDeleteIntents(sessionId, notificationid, builder, "com.huawei.instantshare.action.open_replication",
                "com.huawei.instantshare.action.delete_replication");
        Intent replicationRejectIntent = new Intent("com.huawei.instantshare.action.replication_reject");
        replicationRejectIntent.setPackage(context.getPackageName());
        replicationRejectIntent.putExtra("session_id", sessionId);

        replicationRejectIntent.putExtra("notification_id", notificationid);

        PendingIntent replicationRejectPendingIntent = PendingIntent.getBroadcast(context, notificationid,
                replicationRejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.notificaton_close),
                replicationRejectPendingIntent).build());
        builder.setDeleteIntent(replicationRejectPendingIntent);

        Intent replicationAcceptIntent = new Intent("com.huawei.instantshare.action.replication_accept");
        replicationAcceptIntent.setPackage(context.getPackageName());
        replicationAcceptIntent.putExtra("session_id", sessionId);
        replicationAcceptIntent.putExtra("notification_id", notificationid);
        PendingIntent replicationAcceptPendingIntent = PendingIntent.getBroadcast(context, notificationid,
                replicationAcceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.replication),
                replicationAcceptPendingIntent).build());
    }

    /**
     * If the system service is unavailable, the field stays null, no channels exist, and every
     * show method returns early. Both channels share a display name and differ only in id and
     * importance.
     */
    private void createNotificationChannels() {
        notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "createNotificationChannel failed, mNotificationManager is null.");
            return;
        }
        NotificationChannel mChannel =
                new NotificationChannel(TAG, "ReceiverNotification Channel",
                        NotificationManager.IMPORTANCE_HIGH);
        NotificationChannel mProgressChannel =
                new NotificationChannel(PROGRESS_TAG, "ReceiverNotification Channel",
                        NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription("HuaweiShare ReceiverNotification");
        mProgressChannel.setDescription("HuaweiShare ReceiverNotification");
        notificationManager.createNotificationChannel(mChannel);
        notificationManager.createNotificationChannel(mProgressChannel);
    }

    /**
     * Returns null when the notification service could not be obtained at construction.
     */
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Runs under the same lock as getInstance, so a concurrent getInstance either sees the old
     * instance or creates a new one afterwards. If unregistering throws, the cancel and the reset
     * of the instance are skipped and the current instance stays in use.
     */
    public void onDestroy() {
        synchronized (LOCK) {
        try {
            HwShareLog.logDetail(TAG, "onDestroy");
            context.unregisterReceiver(receiver);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
            instance = null;
        } catch (IllegalArgumentException e) {
            HwShareLog.logWarn(TAG, "unregisterReceiver fail ");
        } catch (Exception e) {
            HwShareLog.logWarn(TAG, "unregisterReceiver has Exception ");
        }
    }
    }

    /**
     * Follows the same pattern for an offered app file. Tapping sends open_select_apk, swiping or
     * close sends delete_select_apk_reject, and open sends open_select_apk_accept.
     */
    private void addSelectApkButtons(String sessionId, int notificationid, Notification.Builder builder) {
        HwShareLog.logInfo(TAG," PendingIntent sessionId  ="+sessionId);
        addOpenDeleteIntents(sessionId, notificationid, builder, "com.huawei.instantshare.action.open_select_apk",
            "com.huawei.instantshare.action.delete_select_apk");
        Intent selectApkRejectIntent = new Intent("com.huawei.instantshare.action.delete_select_apk_reject");
        selectApkRejectIntent.setPackage(context.getPackageName());
        selectApkRejectIntent.putExtra("session_id", sessionId);

        selectApkRejectIntent.putExtra("notification_id", notificationid);

        PendingIntent selectApkRejectPendingIntent = PendingIntent.getBroadcast(context, notificationid,
                selectApkRejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
        context.getResources().getString(R.string.notificaton_close),
        selectApkRejectPendingIntent).build());
        builder.setDeleteIntent(selectApkRejectPendingIntent);

        Intent selectApkAcceptIntent = new Intent("com.huawei.instantshare.action.open_select_apk_accept");
        selectApkAcceptIntent.setPackage(context.getPackageName());
        selectApkAcceptIntent.putExtra("session_id", sessionId);
        selectApkAcceptIntent.putExtra("notification_id", notificationid);
        PendingIntent selectApkAcceptPendingIntent = PendingIntent.getBroadcast(context, notificationid,
                selectApkAcceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.notificaton_open),
                selectApkAcceptPendingIntent).build());
    }

    /**
     * Shows a shared service card. The title is the sender's app name, the text carries the
     * sender's name, and the large icon is the sharing picture, scaled and given rounded corners.
     * This notification has no action buttons: tapping sends open_fa and swiping sends delete_fa.
     */
    public void showPreviewReceiveFa(String sessionId, ShareFaInfo faInfo) {
        if (faInfo == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveFa, filePreviewInfo is null");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveFa, mNotificationManager is null");
            return;
        }
        // Reuses the session's existing id, so a repeated call replaces the earlier card instead
        // of adding another.
        int id = getNotificationId(sessionId);
        Notification.Builder builder = createBuilder(true, false);
        // 设置应用名
        builder.setContentTitle(faInfo.getSenderAppName());
        // 设置 发送内容摘要
        String content = context.getResources()
        .getString(R.string.hw_share_sender_name, faInfo.getSenderName());
        builder.setContentText(content);
        // 设置应用图标
        byte[] appIcon = faInfo.getSharingPicture();
        // The large icon is set only for a non-empty picture; otherwise only the small icon shows.
        if (appIcon != null && appIcon.length > 0) {
            Bitmap icon = BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length);
            int targetWidth = ShareUiUtils.dpToPx(context, NOTIFICATION_APK_LARGE_ICON_SIZE_DP);
            int targetHeight = ShareUiUtils.dpToPx(context, NOTIFICATION_APK_LARGE_ICON_SIZE_DP);
            Bitmap scaledIcon = FaUtils.scaleBitmap(icon, targetWidth, targetHeight);
            int cornerRadius = ShareUiUtils.dpToPx(context, NOTIFICATION_APK_LARGE_ICON_CORNER_RADIUS_DP);
            scaledIcon = FaUtils.roundBitmap(scaledIcon, cornerRadius);
            builder.setLargeIcon(scaledIcon);
        }
        addFaIntents(sessionId, id, builder);
        Notification notification = builder.build();
        notificationManager.notify(null, id, notification);
    }

    /**
     * Builds the same pair of intents as addOpenDeleteIntents with the two actions fixed, and adds
     * no buttons.
     */
    private void addFaIntents(String sessionId, int notificationId, Notification.Builder builder) {
        HwShareLog.logInfo(TAG," PendingIntent sessionId  ="+sessionId);
        Intent openIntent = new Intent();
        openIntent.setPackage(context.getPackageName());
        openIntent.setAction("com.huawei.instantshare.action.open_fa");
        openIntent.putExtra("session_id", sessionId);
        openIntent.putExtra("notification_id", notificationId);
        Intent deleteIntent = new Intent();
        deleteIntent.setPackage(context.getPackageName());
        deleteIntent.setAction("com.huawei.instantshare.action.delete_fa");
        deleteIntent.putExtra("session_id", sessionId);
        deleteIntent.putExtra("notification_id", notificationId);
        PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, notificationId, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(openPendingIntent);
        builder.setDeleteIntent(deletePendingIntent);
    }

    /**
     * Follows the same pattern for the saved-files prompt. Tapping sends save_open, swiping or
     * close sends save_cancal_reject, and open sends save_open_accept.
     */
    private void addSaveButtons(String sessionId, int notificationid, Notification.Builder builder) {
        HwShareLog.logInfo(TAG," PendingIntent sessionId  ="+sessionId);
        addOpenDeleteIntents(sessionId, notificationid, builder, "com.huawei.instantshare.action.save_open",
                "com.huawei.instantshare.action.save_cancal");
        Intent saveRejectIntent = new Intent("com.huawei.instantshare.save_cancal_reject");
        saveRejectIntent.setPackage(context.getPackageName());
        saveRejectIntent.putExtra("session_id", sessionId);

        saveRejectIntent.putExtra("notification_id", notificationid);

        PendingIntent saveRejectPendingIntent = PendingIntent.getBroadcast(context, notificationid,
                saveRejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.notificaton_close),
                saveRejectPendingIntent).build());
        builder.setDeleteIntent(saveRejectPendingIntent);

        Intent saveAcceptIntent = new Intent("com.huawei.instantshare.save_open_accept");
        saveAcceptIntent.setPackage(context.getPackageName());
        saveAcceptIntent.putExtra("session_id", sessionId);
        saveAcceptIntent.putExtra("notification_id", notificationid);
        PendingIntent saveAcceptPendingIntent = PendingIntent.getBroadcast(context, notificationid,
                saveAcceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.notificaton_open),
                saveAcceptPendingIntent).build());
    }

    /**
     * Picks the title from the running totals. For example, 1/0 names the single file from
     * filePreviewInfo, 3/0 gives the success plural for 3, 0/2 gives the failure plural for 2, and
     * 2/1 falls to the mixed string with both counts. The else branch would also take 0/0, but
     * showShareEnd returns before reaching this in that case.
     */
    private void setReceiveResultTitle(BaseFilePreviewInfo filePreviewInfo,
            Notification.Builder builder) {
        String title = "";
        if (successCount == 1 && failCount == 0) {
            title = context.getResources()
                    .getString(R.string.notification_receive_single_file, filePreviewInfo.getFileName());
        } else if (successCount > 1 && failCount == 0) {
            title = context.getResources()
                    .getQuantityString(R.plurals.notification_receive_success_all, successCount, successCount);
        } else if (successCount == 0 && failCount > 0) {
            title = context.getResources()
                    .getQuantityString(R.plurals.notification_receive_fail_all, failCount, failCount);
        } else {
            title = context.getResources()
                    .getString(R.string.notification_receive_success_fail, successCount, failCount);
        }
        builder.setContentTitle(title);
    }

    /**
     * Allocates once per distinct session id and returns the same id on every later call. For
     * example, sessions "a", "b", then "a" again get 1, 2, 1, leaving lastNotificationId at 2 and
     * nextNotificationId at 3. A null session id is a valid HashMap key, so all null ids share one
     * notification id.
     */
    public int getNotificationId(String sessionId) {
        synchronized (LOCK) {
            if (sessionNotificationIds.containsKey(sessionId)) {
                return sessionNotificationIds.get(sessionId).intValue();
            }
            int currentId = nextNotificationId;
            nextNotificationId++;
            sessionNotificationIds.put(sessionId, currentId);
            lastNotificationId = currentId;
            return currentId;
        }
    }

    /**
     * Expects showTransferProgress to have stored the session's preview info first. For an unknown
     * session, getNotificationId still allocates an id before this returns early.
     */
    public void showSavingNotification(String sessionId) {
        HwShareLog.logDetail(TAG, "showSavingNotification ", sessionId);
        int id = getNotificationId(sessionId);
        InfoHolder infoHolder = holders.get(id);
        if (infoHolder == null || infoHolder.info == null) {
            HwShareLog.logDetail(TAG, (infoHolder == null) ? "holder is null,return" : "previewInfo is null,return");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showSavingNotification, mNotificationManager is null");
            return;
        }

        // Cancels the session's progress notification and drops its mapping and holder. The local
        // infoHolder keeps the preview info needed below, and a later stage of this session will
        // get a new id.
        removeNotification(sessionId);
        BaseFilePreviewInfo filePreviewInfo = infoHolder.info;

        Notification.Builder builder = createBuilder(true, false);
        setProgressTitle(filePreviewInfo, builder, false);
        // Keeps the progress subtext at 100 percent while the tip text explains the saving step.
        builder.setSubText(context.getResources()
        .getString(R.string.notification_progress_percent, 100));
        builder.setStyle(new Notification.BigTextStyle()
                .bigText(context.getResources().getString(R.string.untar_state_tips)));
        builder.setContentText(context.getResources().getString(R.string.untar_state_tips));
        // 划出通知清空计数
        Intent clearReceiveCounterIntent = new Intent("com.huawei.instantshare.action.clear_receive_counter");
        clearReceiveCounterIntent.setPackage(context.getPackageName());
        // Uses the same request code 0 and the same intent as the summary notification's delete
        // intent, so both resolve to one pending intent.
        PendingIntent clearReceiveCounterPendingIntent = PendingIntent.getBroadcast(context, 0,
                clearReceiveCounterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(clearReceiveCounterPendingIntent);
        Notification notification = builder.build();
        // Posts at id 0 rather than the session id, so this notification and the summary
        // notification replace each other.
        notificationManager.notify(null, 0, notification);
    }

    /**
     * Shows a received link. The big-text body is the sharing content and the icon is built as in
     * the FA card. Buttons and swipe follow addDirectArrivalButtons, so swiping sends da_reject.
     */
    public void showPreviewReceiveDirectArrival(String sessionId, DirectArrivalUriInfo filePreviewInfo) {
        if (filePreviewInfo == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveDirectArrival, filePreviewInfo is null");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveDirectArrival, mNotificationManager is null");
            return;
        }

        int notificationid = getNotificationId(sessionId);

        Notification.Builder builder = createBuilder(true, false);
        String title = context.getResources()
                .getString(R.string.receive_link);
        builder.setContentTitle(title);



        // Only the expanded big-text body is set here; no collapsed content text is given.
        builder.setStyle(new Notification.BigTextStyle().bigText(filePreviewInfo.getSharingContentInfo()));

        byte[] appIcon = filePreviewInfo.getSharingPicture();
        if (appIcon != null && appIcon.length > 0) {
            Bitmap icon = BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length);
            int targetWidth = ShareUiUtils.dpToPx(context, NOTIFICATION_APK_LARGE_ICON_SIZE_DP);
            int targetHeight = ShareUiUtils.dpToPx(context, NOTIFICATION_APK_LARGE_ICON_SIZE_DP);
            Bitmap scaledIcon = FaUtils.scaleBitmap(icon, targetWidth, targetHeight);
            int cornerRadius = ShareUiUtils.dpToPx(context, NOTIFICATION_APK_LARGE_ICON_CORNER_RADIUS_DP);
            scaledIcon = FaUtils.roundBitmap(scaledIcon, cornerRadius);
            builder.setLargeIcon(scaledIcon);
        }

        addDirectArrivalButtons(sessionId, notificationid, builder);
        Notification notification = builder.build();
        notificationManager.notify(null, notificationid, notification);
    }

    /**
     * Returns the last id handed out, including one allocated only to be found empty in
     * showSavingNotification, and 0 before any allocation.
     */
    public int getLastNotificationId() {
        return lastNotificationId;
    }

    /**
     * Only zeroes the totals and leaves any posted summary in place; clearAll also cancels it. The
     * next showShareEnd counts from zero.
     */
    public void resetCounters() {
        successCount = 0;
        failCount = 0;
    }

    /**
     * Removes the notification from the shade but keeps the session's id mapping and holder. Later
     * updates for the session reuse the same id and post again, unlike after removeNotification.
     */
    public void cancelNotify(String sessionId) {
        synchronized (LOCK) {
        if (sessionNotificationIds.containsKey(sessionId)) {
            int id = sessionNotificationIds.get(sessionId);
            if (notificationManager != null) {
            notificationManager.cancel(id);
        }
        } else {
            HwShareLog.logDetail(TAG, "cancelNotify not contain notify id");
        }
    }
}

    /**
     * The string parameter is the copied text itself, shown as the big-text body under the copy
     * title. Null is rejected, but an empty string is posted.
     */
    public void showPreviewReceiveDirectArrivalReplication(String sessionId, String filePreviewInfo) {

        if (filePreviewInfo == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveDirectArrivalReplication, link is null");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveDirectArrivalReplication, mNotificationManager is null");
            return;
        }

        int notificationid = getNotificationId(sessionId);

        Notification.Builder builder = createBuilder(true, false);
        String title = context.getResources()
                .getString(R.string.copy_content);
        builder.setContentTitle(title);



        builder.setStyle(new Notification.BigTextStyle().bigText(filePreviewInfo));

        // Swiping or close sends replication_reject, and the replication button sends
        // replication_accept.
        addReplicationButtons(sessionId, notificationid, builder);
        Notification notification = builder.build();
        notificationManager.notify(null, notificationid, notification);
    }

    /**
     * The body shows the entry's file name, and a null name posts nothing.
     */
    public void showPreviewReceiveDirectSelectApk(String sessionId, FileEntry
            selectApkInfoHolder) {
        if (selectApkInfoHolder == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveDirectSelectApk, selectApkInfoHolder is null");
            return;
        }

        if (selectApkInfoHolder.getFileName() == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveDirectSelectApk, getFileName is null");
            return;
        }

        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveDirectSelectApk, mNotificationManager is null");
            return;
        }

        int notificationid = getNotificationId(sessionId);

        Notification.Builder builder = createBuilder(true, false);
        String title = context.getResources()
                .getString(R.string.receice_file);
        builder.setContentTitle(title);


        builder.setStyle(new Notification.BigTextStyle().bigText(selectApkInfoHolder.getFileName()));

        // Swiping sends delete_select_apk_reject through the delete intent that
        // addSelectApkButtons replaces.
        addSelectApkButtons(sessionId, notificationid, builder);
        Notification notification = builder.build();
        notificationManager.notify(null, notificationid, notification);
    }

    /**
     * Needs both the file list and the path, since the body quotes the file count and the display
     * form of the path.
     */
    public void showPreviewReceiveSave(String sessionId, FileTransferInfo saveInfoHolder) {
        if (saveInfoHolder == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveSave, saveInfoHolder is null");
            return;
        }
        if (saveInfoHolder.getFiles() == null || saveInfoHolder.getPath() == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveSaveAs, saveInfoHolder params is null");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showPreviewReceiveSaveAs, mNotificationManager is null");
            return;
        }

        int notificationid = getNotificationId(sessionId);

        Notification.Builder builder = createBuilder(true, false);
        String title = context.getResources()
                .getString(R.string.save_file);
        builder.setContentTitle(title);
        String firstpath = ShareAppUtils.getDisplayPath(saveInfoHolder.getPath());

        String content = null;
        // The plural with the file count and path is used only when the display path is non-null,
        // non-empty and not the text "null" in any letter case. For example, three files under a
        // readable path give the plural for 3; otherwise the body falls back to the click-to-view
        // text.
        if(firstpath!=null&&!TextUtils.isEmpty(firstpath)&&!"null".equalsIgnoreCase(firstpath)){
            content = context.getResources()
                    .getQuantityString(R.plurals.save_successful_tip,saveInfoHolder.getFiles().size(),
                            saveInfoHolder.getFiles().size(), firstpath);
        }else{
            content = context.getResources().getString(R.string.notification_click_to_view);
        }
        builder.setStyle(new Notification.BigTextStyle().bigText(content));

        addSaveButtons(sessionId, notificationid, builder);
        Notification notification = builder.build();
        notificationManager.notify(null, notificationid, notification);
    }

    /**
     * With del true the buttons are left out, so the notification has no tap or delete intent at
     * all.
     */
    public void showPreviewReceive(String sessionId, BaseFilePreviewInfo filePreviewInfo, boolean del) {
        if (filePreviewInfo == null) {
            HwShareLog.logError(TAG, "showPreviewReceive, filePreviewInfo is null");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showPreviewReceive, mNotificationManager is null");
            return;
        }
        int notificationid = getNotificationId(sessionId);
        Notification.Builder builder = createBuilder(true, false);
        String title = context.getResources()
                .getString(R.string.notification_preview_title);
        builder.setContentTitle(title);
        setPreviewContent(filePreviewInfo, builder);
        // When the buttons are added, swiping away sends the same reject broadcast as the reject
        // button.
        if (!del) {
        addRejectAcceptButtons(sessionId, notificationid, builder);
        }
        // Only media previews can supply a thumbnail, and a null thumbnail leaves the icon unset.
        if(filePreviewInfo instanceof MediaPreviewInfo){
            MediaPreviewInfo mediaPreviewInfo = (MediaPreviewInfo) filePreviewInfo;
            if(mediaPreviewInfo.getThumbnail()!=null){
                setThumbnailLargeIcon(mediaPreviewInfo, builder,"setLargeIcon:");
            }
        }

        Notification notification = builder.build();
        notificationManager.notify(null, notificationid, notification);
    }

    /**
     * Callers check that the thumbnail array is non-null. Bytes that BitmapFactory cannot decode
     * give null, and then no large icon is set.
     */
    private void setThumbnailLargeIcon(MediaPreviewInfo mediaPreviewInfo, Notification.Builder builder, String log) {
        byte[] data = mediaPreviewInfo.getThumbnail();
        Bitmap thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (thumbnail == null) {
            return;
        }
        HwShareLog.logDetail(TAG,log,thumbnail.getHeight(),thumbnail.getWidth());
        builder.setLargeIcon(thumbnail);
    }

    /**
     * Sets no content intent, so tapping the body sends nothing. The delete intent is the reject
     * pending intent, so swiping away is handled as a rejection.
     */
    private void addRejectAcceptButtons(String sessionId, int notificationId, Notification.Builder builder) {
        Intent rejectIntent = new Intent("com.huawei.instantshare.action.reject_receive");
        rejectIntent.setPackage(context.getPackageName());
        rejectIntent.putExtra("session_id", sessionId);
        rejectIntent.putExtra("notification_id", notificationId);
        PendingIntent rejectPendingIntent = PendingIntent.getBroadcast(context, notificationId, rejectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.notification_preview_button_reject),
                rejectPendingIntent).build());
        builder.setDeleteIntent(rejectPendingIntent);

        Intent acceptIntent = new Intent("com.huawei.instantshare.action.accept_receive");
        acceptIntent.setPackage(context.getPackageName());
        acceptIntent.putExtra("session_id", sessionId);
        acceptIntent.putExtra("notification_id", notificationId);
        PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(context, notificationId, acceptIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.notification_preview_button_receive),
                acceptPendingIntent).build());
    }

    /**
     * Both pending intents use notificationId as the request code and stay distinct only through
     * their actions. Every caller except addFaIntents then replaces the delete intent with its own
     * reject intent.
     */
    private void addOpenDeleteIntents(String sessionId, int notificationId, Notification.Builder builder,
                                      String openAction, String deleteAction) {
        Intent openIntent = new Intent();
        openIntent.setPackage(context.getPackageName());
        openIntent.setAction(openAction);
        openIntent.putExtra("session_id", sessionId);
        openIntent.putExtra("notification_id", notificationId);
        Intent deleteIntent = new Intent();
        deleteIntent.setPackage(context.getPackageName());
        deleteIntent.setAction(deleteAction);
        deleteIntent.putExtra("session_id", sessionId);
        deleteIntent.putExtra("notification_id", notificationId);
        PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, notificationId, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(openPendingIntent);
        builder.setDeleteIntent(deletePendingIntent);
    }

    /**
     * For example, fileNum 1 gives the sender and file name, while fileNum 5 gives the plural form
     * for 5 with the sender. Any count other than 1, including 0, takes the plural branch. The
     * same text fills both the expanded and the collapsed body, and the subtext shows the total
     * size formatted for the locale.
     */
    private void setPreviewContent(BaseFilePreviewInfo filePreviewInfo, Notification.Builder builder) {
        int fileNum = filePreviewInfo.getFileNum();
        String content = null;
        if (fileNum == 1) {
            content = context.getResources().getString(R.string.notification_preview_content,
                    filePreviewInfo.getSender(), filePreviewInfo.getFileName());
        } else {
            content = context.getResources()
                    .getQuantityString(R.plurals.notification_preview_content_detail, fileNum,
                            filePreviewInfo.getSender(), fileNum);
        }
        builder.setStyle(new Notification.BigTextStyle().bigText(content));
        builder.setContentText(content);
        builder.setSubText(Formatter.formatFileSize(context, filePreviewInfo.getFileSize()));
    }

    /**
     * Shows save progress out of 100, with the value from getTime formatted as a file size in the
     * title. Tapping opens SaveAsActivity with the current state.
     */
    public void showSaveProgress(String sessionId, FileTransferInfo saveInfoHolder, int progress, boolean onGoing) {

        if (saveInfoHolder == null || saveInfoHolder.getFiles() == null) {
            HwShareLog.logError(TAG, "showProgressChanged, saveInfoHolder is null");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showProgressChanged, mNotificationManager is null");
            return;
        }

        // In both cases the notification is ongoing; onGoing only chooses between the
        // high-importance channel and the progress channel.
        Notification.Builder builder = createBuilder(false, onGoing);
        String  title   = context.getResources()
                .getQuantityString(R.plurals.save_tip,
                        saveInfoHolder.getFiles().size(), saveInfoHolder.getFiles().size(), Formatter.formatFileSize(context, saveInfoHolder.getTime()));
        builder.setContentTitle(title);
        builder.setProgress(100, progress, false);

        String content = context.getResources().getString(R.string.notification_progress_percent, progress);
        builder.setSubText(content);

        // No InfoHolder is stored here, so a later showSavingNotification for this session finds
        // one only if showTransferProgress ran for it.
        int notificationId = getNotificationId(sessionId);

        setSaveAsPendingIntent(builder, sessionId, progress, notificationId, saveInfoHolder);

        Notification notification = builder.build();
        notificationManager.notify(null, notificationId, notification);
        HwShareLog.logDetail(TAG, "Progress save change notify success");
    }

    /**
     * Opens SaveAsActivity with the session, progress, lists and path as extras.
     * FLAG_UPDATE_CURRENT makes each progress update refresh the extras of the existing pending
     * intent, so a tap always carries the latest values.
     */
    private void setSaveAsPendingIntent(Notification.Builder builder, String sessionId, int progress,
                                        int notificationId, FileTransferInfo saveInfoHolder) {
        HwShareLog.logDetail(TAG, "setSaveAsPendingIntent:", sessionId);
        Intent saveAsIntent = new Intent(context, SaveAsActivity.class);
        saveAsIntent.putExtra("previewSessionID", sessionId);
        saveAsIntent.putExtra("previewProgress", progress);
        saveAsIntent.putExtra("fileList", saveInfoHolder.getFiles());
        saveAsIntent.putExtra("filePathList", saveInfoHolder.getDirs());
        saveAsIntent.putExtra("FileTotalSize", saveInfoHolder.getTime());
        saveAsIntent.putExtra("FirstPath", saveInfoHolder.getPath());
        // The activity starts from a non-activity context, which requires a new task.
        saveAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent saveAsPendingIntent = PendingIntent.getActivity(context, notificationId, saveAsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(saveAsPendingIntent);
        HwShareLog.logDetail(TAG, "Save as progress change notify success");
    }

    /**
     * Updates one session's progress bar with a cancel button. Each call stores the preview info
     * under the session's id, replacing any earlier entry, for showSavingNotification to use. The
     * notification is ongoing and has no delete intent.
     */
    public void showTransferProgress(String sessionId, BaseFilePreviewInfo filePreviewInfo,
                                     int progress, boolean onGoing, boolean onPackProgress) {
        if (filePreviewInfo == null) {
            HwShareLog.logError(TAG, "showProgressChanged, filePreviewInfo is null");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showProgressChanged, mNotificationManager is null");
            return;
        }

        Notification.Builder builder = createBuilder(false, onGoing);
        setProgressTitle(filePreviewInfo, builder, onPackProgress);
        builder.setProgress(100, progress, false);
        String content = context.getResources().getString(R.string.notification_progress_percent, progress);
        builder.setSubText(content);

        Intent cancalIntent = new Intent("com.huawei.instantshare.action.cancal_receive");
        cancalIntent.setPackage(context.getPackageName());
        cancalIntent.putExtra("session_id", sessionId);
        int notificationId = getNotificationId(sessionId);
        InfoHolder infoHolder = new InfoHolder();
        infoHolder.info = filePreviewInfo;
        holders.put(notificationId, infoHolder);
        cancalIntent.putExtra("notification_id", notificationId);
        // Tells the cancel handler whether the packing or import stage or the transfer stage was
        // showing.
        cancalIntent.putExtra("progress_type", onPackProgress);
        PendingIntent cancalPendingIntent = PendingIntent.getBroadcast(context, notificationId, cancalIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new Notification.Action.Builder(
                R.drawable.notification_small_icon,
                context.getResources().getString(R.string.notification_progress_button_cancal),
                cancalPendingIntent).build());

        // Only peers reporting version 400 or higher get a tap action that opens the preview
        // activity; for lower versions, tapping the progress notification does nothing.
        if (filePreviewInfo.getPeerDtcpVersion() >= 400) {
            setPreviewInfoPendingIntent(builder, sessionId, progress, notificationId, onPackProgress);
        }
        Notification notification = builder.build();
        notificationManager.notify(null, notificationId, notification);
        HwShareLog.logDetail(TAG, "Progress change notify success");
    }

    /**
     * Puts the progress under importProgress during the packing stage and under previewProgress
     * otherwise, so the activity can tell which stage the number belongs to. The request code is
     * the notification id, so each session keeps its own pending intent.
     */
    private void setPreviewInfoPendingIntent(Notification.Builder builder, String sessionId, int progress,
                                             int notificationId, boolean onPackProgress) {
        HwShareLog.logDetail(TAG, "Support PreviewInfo, sessionId is:", sessionId);
        Intent previewIntent = new Intent(context, PreviewInfoActivity.class);
        previewIntent.putExtra("previewSessionID", sessionId);
        if (onPackProgress) {
            previewIntent.putExtra("importProgress", progress);
        } else {
            previewIntent.putExtra("previewProgress", progress);
        }
        previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent previewPendingIntent = PendingIntent.getActivity(context, notificationId, previewIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(previewPendingIntent);
    }

    /**
     * The import flag wins over the file count. Without it, fileNum 1 names the sender and file,
     * and for example 4 gives the plural form for 4 with the sender.
     */
    private void setProgressTitle(BaseFilePreviewInfo filePreviewInfo, Notification.Builder builder,
                                  boolean onImportProgress) {
        int fileNum = filePreviewInfo.getFileNum();
        String title = null;
        if (onImportProgress) {
            title = context.getResources().getQuantityString(R.plurals.importing_received_files, fileNum, fileNum);
        } else if (fileNum == 1) {
            title = context.getResources().getString(R.string.notification_progress_title,
                    filePreviewInfo.getSender(), filePreviewInfo.getFileName());
        } else {
            title = context.getResources().getQuantityString(R.plurals.notification_progress_title_detail, fileNum,
                    filePreviewInfo.getSender(), fileNum);
        }
        builder.setContentTitle(title);
    }

    /**
     * Adds one session's results to the running totals and posts or refreshes the summary at id 0.
     */
    public void showShareEnd(BaseFilePreviewInfo filePreviewInfo, int singleSuccessCount,
                             int singleFailCount, int resultCode) {
        if (filePreviewInfo == null) {
            HwShareLog.logError(TAG, "showShareEnd, filePreviewInfo is null");
            return;
        }
        if (notificationManager == null) {
            HwShareLog.logError(TAG, "showShareEnd, mNotificationManager is null");
            return;
        }
        HwShareLog.logDetail(TAG, "showShareEnd ", singleSuccessCount, singleFailCount, successCount, failCount,
                resultCode);
        // This result code leaves both the totals and the notification unchanged.
        if (resultCode == -2002) {
            return;
        }
        // For example, totals 2/0 followed by a session with 1 success and 1 failure give 3/1,
        // which selects the mixed title.
        successCount += singleSuccessCount;
        failCount += singleFailCount;
        // When both totals are still zero, any earlier summary is cancelled instead of posting an
        // empty one.
        if (successCount == 0 && failCount == 0) {
            notificationManager.cancel(0);
            return;
        }
        Notification.Builder builder = createBuilder(true, false);
        setReceiveResultTitle(filePreviewInfo, builder);
        builder.setStyle(new Notification.BigTextStyle()
                .bigText(context.getResources().getString(R.string.notification_click_to_view)));
        builder.setContentText(context.getResources().getString(R.string.notification_click_to_view));
        if (filePreviewInfo instanceof MediaPreviewInfo) {
            MediaPreviewInfo mediaPreviewInfo = ((MediaPreviewInfo) filePreviewInfo);
            if (mediaPreviewInfo.getThumbnail() != null) {
                setThumbnailLargeIcon(mediaPreviewInfo, builder,"showShareEnd setLargeIcon:");
            }
        }
        // 划出通知清空计数
        Intent clearReceiveCounterIntent = new Intent("com.huawei.instantshare.action.clear_receive_counter");
        clearReceiveCounterIntent.setPackage(context.getPackageName());
        PendingIntent clearReceiveCounterPendingIntent = PendingIntent.getBroadcast(context, 0,
                clearReceiveCounterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(clearReceiveCounterPendingIntent);
        // 打开接收目录
        Intent openDirectoryIntent = new Intent("com.huawei.instantshare.action.open_directory");
        openDirectoryIntent.setPackage(context.getPackageName());
        PendingIntent openDirectoryPendingIntent = PendingIntent.getBroadcast(context, 0, openDirectoryIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(openDirectoryPendingIntent);

        Notification notification = builder.build();
        // Replaces whatever occupies id 0, including a saving notification from
        // showSavingNotification.
        notificationManager.notify(null, 0, notification);
    }

    /**
     * Clears only id 0, which covers the summary or saving notification; per-session notifications
     * stay posted.
     */
    public void clearAll() {
        resetCounters();
        if (notificationManager != null) {
            notificationManager.cancel(0);
        }
    }

    /**
     * withSound takes priority: it gives an alerting notification on the high-importance channel
     * that is not ongoing. Otherwise the notification is ongoing and alerts only once, on the
     * high-importance channel when onGoing is true and on the progress channel when it is false.
     */
    private Notification.Builder createBuilder(boolean withSound, boolean onGoing) {
        Notification.Builder builder = new Notification.Builder(context);

        builder.setSmallIcon(ShareUiUtils.getBitmapIcon(context, R.drawable.notification_small_icon));

        if (withSound) {
            builder.setChannelId(TAG);
        } else if (onGoing) {
            builder.setChannelId(TAG);
            builder.setOnlyAlertOnce(true);
            builder.setOngoing(true);
        } else {
            builder.setChannelId(PROGRESS_TAG);
            builder.setOnlyAlertOnce(true);
            builder.setOngoing(true);
        }
        return builder;
    }

    /**
     * An unknown session is a no-op. After removal the mapping is gone, so the next
     * getNotificationId for the same session allocates a new id.
     */
    public void removeNotification(String sessionId) {
        synchronized (LOCK) {
        if (sessionNotificationIds.get(sessionId) != null) {
            int id = sessionNotificationIds.get(sessionId);
            sessionNotificationIds.remove(sessionId);
            holders.remove(id);
            if (notificationManager != null) {
            notificationManager.cancel(id);
        }
        }
    }
    }

    /**
     * Holds the preview info that showTransferProgress saves per notification id and that
     * showSavingNotification reads back.
     */
    private static class InfoHolder {
        private BaseFilePreviewInfo info;

        private long lastUpdateTime = 0;
    }
}
