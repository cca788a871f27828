/*
 * Handles the broadcasts sent by the receive-side share notifications. onReceive first tries two
 * global actions that need no session: resetting counters and opening the receive directory.
 * Otherwise it needs both a session_id and a notification_id. It then runs a main action chain
 * followed by four category handlers (direct arrival, replication, select APK, save). These share
 * the ReceiveInfoManager singleton's per-session records and its ShareEventListener. Handlers that
 * do not recognise the action still cancel the notification, so any action that passes the id
 * checks ends with that notification cancelled.
 */
package com.huawei.android.hwshare.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.FileTransferInfo;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.hwshare.ui.PreviewInfoActivity;
import com.huawei.android.hwshare.ui.ReceiveInfoManager;
import com.huawei.android.hwshare.ui.ReceiverNotificationManager;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;

public class NotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationBroadcastReceivers";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is only logged, so the notification manager is never fetched for it.
        if (intent == null) {
            HwShareLog.logDetail(TAG, "intent is null !");
            return;
        }
        String action = intent.getAction();
        HwShareLog.logDetail(TAG, "receiverNotificationManager action = ", action);
        ReceiverNotificationManager notificationManager = ReceiverNotificationManager.getInstance(context);

        // Global actions return here, before the session and notification ids are read, because
        // they act on all notifications rather than one session.
        if (handleGlobalAction(action, notificationManager)) {
            return;
        }

        handleNotificationAction(intent, context, action, notificationManager);
    }

    /**
     * Returns true only for the two global action strings. A null action falls through to false
     * because equals is called on the literal.
     */
    private boolean handleGlobalAction(String action, ReceiverNotificationManager notificationManager) {
        if ("com.huawei.instantshare.action.clear_receive_counter".equals(action)) {
            notificationManager.resetCounters();
            return true;
        }

        if ("com.huawei.instantshare.action.open_directory".equals(action)) {
            HwShareLog.logDetail(TAG, "jumpToHidisk");
            // Opening the directory also reports event 13 and clears every receive notification,
            // not just the tapped one.
            ShareUiUtils.jumpToHidisk(null);
            DataReport.reportEvent(13);
            notificationManager.clearAll();
            return true;
        }
        HwShareLog.logDetail(TAG, "not handle action");
        return false;
    }

    /**
     * Requires both ids from the intent. Delegates to the share event listener for session
     * decisions, then always runs the four category handlers in a fixed order, whichever branch
     * matched here.
     */
    private void handleNotificationAction(Intent intent, Context context, String action, ReceiverNotificationManager notificationManager) {
        String sessionId = IntentUtils.getStringExtraOrNull(intent, "session_id");
        int notificationId = IntentUtils.getIntExtraSafe(intent, "notification_id", -1);
        HwShareLog.logError(TAG, "receiverNotificationManager id = ", notificationId, ", sessionId = ", sessionId);
        // -1 is the default used when the extra is missing, so a notification without an id, or
        // without a session, is ignored entirely.
        if (notificationId == -1 || sessionId == null) {
            return;
        }

        ReceiveInfoManager infoManager = ReceiveInfoManager.getInstance(context);
        ReceiveInfoManager.ShareEventListener callback = infoManager.getEventListener();
        // Without a listener the method returns before the category handlers below, so even
        // direct-arrival, replication, APK and save actions are skipped and their notification
        // stays posted.
        if (callback == null) {
            HwShareLog.logDetail(TAG, "mNotificationManager callback is null !");
            return;
        }
        if ("com.huawei.instantshare.action.accept_receive".equals(action)) {
            DataReport.reportEvent(11);
            callback.onSessionReceive(sessionId);
            // Accept cancels only the notification id. Reject goes through removeNotification with
            // the session id instead.
            notificationManager.getNotificationManager().cancel(notificationId);
        } else if ("com.huawei.instantshare.action.reject_receive".equals(action)) {
            DataReport.reportEvent(12);
            callback.onSessionEnd(sessionId);
            notificationManager.removeNotification(sessionId);
        } else if ("com.huawei.instantshare.action.cancal_receive".equals(action)) {
            HwShareLog.logDetail(TAG, "ACTION_CANCAL");
            cancelImport(context, intent, callback, sessionId, notificationId);
        } else if ("com.huawei.instantshare.action.open_fa".equals(action)) {
            // The session is recorded with a null FA entry before the preview activity is started
            // for it.
            infoManager.addFaInfo(sessionId, null);
            FaUtils.startPreviewActivity(context, sessionId);
            notificationManager.getNotificationManager().cancel(notificationId);
        } else if ("com.huawei.instantshare.action.delete_fa".equals(action)) {
            // removeFaInfo may return null when nothing was stored; that value is still passed to
            // the report with a duration of 0.
            ShareFaInfo faInfo = infoManager.removeFaInfo(sessionId);
            notificationManager.getNotificationManager().cancel(notificationId);
            DataReport.reportThirdFaShare("cancelThirdFa", faInfo, 0L);
        } else {
            HwShareLog.logDetail(TAG, "Invalid action, Don't deal with anything");
        }

        // These run even after a branch above matched. For example, accept_receive is cancelled by
        // id above and is then cancelled four more times, once by each handler's final fallthrough
        // cancel.
        handleDirectArrivalAction(action, sessionId, notificationManager, notificationId, context);
        handleReplicationAction(action, sessionId, notificationManager, notificationId, context);
        handleSelectApkAction(action, sessionId, notificationManager, notificationId, context);
        handleSaveAction(action, sessionId, notificationManager, notificationId, context);
    }

    /**
     * Each branch looks up or removes the session's direct-arrival record. The notification is
     * cancelled at the end whatever the action was.
     */
    private void handleDirectArrivalAction(String action, String sessionId, ReceiverNotificationManager notificationManager,
                                           int notificationId, Context context) {
        ReceiveInfoManager infoManager = ReceiveInfoManager.getInstance(context);
        if ("com.huawei.instantshare.action.open_da".equals(action)) {
            infoManager.addDirectArrivalInfo(sessionId, null);
            ShareAppUtils.openDirectArrival(context, sessionId);
        } else if ("com.huawei.instantshare.action.delete_da".equals(action)) {
            DirectArrivalUriInfo daInfo = infoManager.removeDirectArrivalInfo(sessionId);
            DataReport.reportThirdDirectArrivalShare("cancelThirdDA", daInfo, 0L);
        } else if ("com.huawei.instantshare.action.da_accept".equals(action)) {
            // Accepting consumes the stored record, so a second accept for the same session finds
            // null and only logs an error.
            DirectArrivalUriInfo info = infoManager.removeDirectArrivalInfo(sessionId);
            if (info != null) {
                ShareAppUtils.openDirectArrivalLink(context, info.getSenderPkgName(), info.getSharingContentInfo(), info.getSenderName(),
                        sessionId);
            } else {
                HwShareLog.logError(TAG, "get direct arrival info wrong");
            }
        } else if ("com.huawei.instantshare.action.da_reject".equals(action)) {
            DirectArrivalUriInfo daInfo = infoManager.removeDirectArrivalInfo(sessionId);
            DataReport.reportThirdDirectArrivalShare("cancelThirdDA", daInfo, 0L);
        } else {
            HwShareLog.logDetail(TAG, "Invalid action, Don't deal with DA notification");
        }
        // Runs for every action reaching this handler, including ones meant for other categories.
        notificationManager.getNotificationManager().cancel(notificationId);
    }

    /**
     * Replication delete and reject both drop the session's link and sender records with no other
     * effect. Open re-registers the session with null values before opening it.
     */
    private void handleReplicationAction(String action, String sessionId, ReceiverNotificationManager notificationManager,
                                         int notificationId, Context context) {
        ReceiveInfoManager infoManager = ReceiveInfoManager.getInstance(context);
        if ("com.huawei.instantshare.action.open_replication".equals(action)) {
            infoManager.addReplicationInfo(sessionId, null, null);
            ShareAppUtils.openReplication(context, sessionId);
        } else if ("com.huawei.instantshare.action.delete_replication".equals(action)) {
            infoManager.removeReplicationLink(sessionId);
            infoManager.removeReplicationSender(sessionId);
        } else if ("com.huawei.instantshare.action.replication_accept".equals(action)) {
            // The value returned by removeReplicationLink is passed to copyText; both records for
            // the session are removed.
            String sender = infoManager.removeReplicationLink(sessionId);
            infoManager.removeReplicationSender(sessionId);
            ShareAppUtils.copyText(context, sender);
        } else if ("com.huawei.instantshare.action.replication_reject".equals(action)) {
            infoManager.removeReplicationLink(sessionId);
            infoManager.removeReplicationSender(sessionId);
        } else {
            HwShareLog.logDetail(TAG, "Invalid action, Don't deal with replication notification");
        }
        notificationManager.getNotificationManager().cancel(notificationId);
    }

    /**
     * Each branch accepts two action strings. Opening consumes the session's save record before
     * the file is opened.
     */
    private void handleSaveAction(String action, String sessionId, ReceiverNotificationManager notificationManager, int notificationId,
                                  Context context) {
        ReceiveInfoManager infoManager = ReceiveInfoManager.getInstance(context);

        if ("com.huawei.instantshare.action.save_open".equals(action)
                || "com.huawei.instantshare.save_open_accept".equals(action)) {
            // Because the record is removed here, a repeated tap for the same session gets null
            // and logs "get save info wrong" instead of opening a file.
            FileTransferInfo sharedFile = infoManager.removeSaveInfo(sessionId);
            if (sharedFile != null) {
                String path = sharedFile.getPath();
                ShareAppUtils.openSavedFile(path);
            } else {
                HwShareLog.logError(TAG, "get save info wrong");
            }
        } else if ("com.huawei.instantshare.action.save_cancal".equals(action)
                || "com.huawei.instantshare.save_cancal_reject".equals(action)) {
            infoManager.removeSaveInfo(sessionId);
        } else {
            HwShareLog.logDetail(TAG, "Invalid action, Don't deal with save notification");
        }

        notificationManager.getNotificationManager().cancel(notificationId);
    }

    /**
     * Open variants record the session with a null APK entry before launching the selector. Delete
     * variants only drop the entry.
     */
    private void handleSelectApkAction(String action, String sessionId, ReceiverNotificationManager notificationManager,
                                       int notificationId, Context context) {
        ReceiveInfoManager infoManager = ReceiveInfoManager.getInstance(context);

        if ("com.huawei.instantshare.action.open_select_apk".equals(action)
                || "com.huawei.instantshare.action.open_select_apk_accept".equals(action)) {
            infoManager.addSelectApk(sessionId, null);
            ShareAppUtils.openSelectApk(context, sessionId);
        } else if ("com.huawei.instantshare.action.delete_select_apk".equals(action)
                || "com.huawei.instantshare.action.delete_select_apk_reject".equals(action)) {
            infoManager.removeSelectApk(sessionId);
        } else {
            HwShareLog.logDetail(TAG, "Invalid action, Don't deal with select apk notification");
        }

        notificationManager.getNotificationManager().cancel(notificationId);
    }

    /**
     * progress_type decides the path; it defaults to false when absent. False reports event 14,
     * cancels the session through the listener and removes the notification by session. True opens
     * PreviewInfoActivity with cancelImport set and cancels only by notification id.
     */
    private void cancelImport(Context context, Intent intent, ReceiveInfoManager.ShareEventListener callback,
                              String sessionId, int notificationId) {
        ReceiverNotificationManager notificationManager = ReceiverNotificationManager.getInstance(context);
        boolean isCancelImport = IntentUtils.getBooleanExtraSafe(intent, "progress_type", false);
        if (!isCancelImport) {
            DataReport.reportEvent(14);
            callback.onSessionCancel(sessionId);
            notificationManager.removeNotification(sessionId);
        } else {
            HwShareLog.logDetail(TAG, "Start cancel import.");
            Intent previewInfo = new Intent(context, PreviewInfoActivity.class);
            previewInfo.putExtra("previewSessionID", sessionId);
            previewInfo.putExtra("cancelImport", true);
            // A broadcast receiver's context is not an activity, so the new-task flag is needed
            // for startActivity to launch.
            previewInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(previewInfo);
            notificationManager.getNotificationManager().cancel(notificationId);
        }
    }
}
