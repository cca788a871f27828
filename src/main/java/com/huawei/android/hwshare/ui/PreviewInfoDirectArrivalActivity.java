/*
 * Shows an accept or reject dialog previewing a link shared to this device, looked up in
 * ReceiveInfoManager by the previewSessionID extra. Accepting opens the link through
 * ShareAppUtils. Rejecting, a home or recents close-system-dialogs broadcast, or any other
 * dismissal makes handleDismiss drop the cached entry, cancel its notification, report the outcome
 * and finish. If the preview is unanswered after a minute, or one of the listed preview activities
 * comes to the top, finishPreview shows it as a notification instead and sets timedOut so that
 * handleDismiss keeps the entry. A new intent with another session id turns the previous one into
 * a notification.
 */
package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.android.view.WindowManagerEx;

public class PreviewInfoDirectArrivalActivity extends Activity {
    private AlertDialog dialog;
    private DialogInterface.OnDismissListener dismissListener;
    private DirectArrivalUriInfo uriInfo;
    private ReceiveInfoManager directArrivalStore;
    private LayoutInflater layoutInflater;
    private CloseSystemDialogReceiver closeDialogReceiver;
    /**
     * This is the session shown now. It is null until parseUriInfo runs, and parseUriInfo compares
     * against it to detect a switch to another session.
     */
    private String previewSessionId;
    private View contentView;
    private Handler handler;
    private boolean screenWideColor;
    private ReceiverNotificationManager directArrivalRecorder;
    private TextView contentText;
    /**
     * timedOut makes handleDismiss keep the entry. acceptedByUser chooses between openThirdDA and
     * cancelThirdDA. ignoreDismiss, set by either button, stops onPause from turning an answered
     * preview into a notification.
     */
    private boolean timedOut = false;
    private boolean acceptedByUser = false;
    private boolean ignoreDismiss = false;
    /**
     * buildContentView posts this with a 60000 ms delay, and onDestroy removes it.
     */
    private Runnable timeoutRunnable = () -> finishPreview();

    private class AcceptClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String senderPkgName = PreviewInfoDirectArrivalActivity.this.uriInfo.getSenderPkgName();
            String sharingContentInfo = PreviewInfoDirectArrivalActivity.this.uriInfo.getSharingContentInfo();
            String senderDeviceName = PreviewInfoDirectArrivalActivity.this.uriInfo.getSenderName();
            ShareAppUtils.openDirectArrivalLink(PreviewInfoDirectArrivalActivity.this.getApplicationContext(), senderPkgName, sharingContentInfo, senderDeviceName, PreviewInfoDirectArrivalActivity.this.previewSessionId);
            PreviewInfoDirectArrivalActivity.this.acceptedByUser = true;
            // Both flags are set before dismissDialog, so the handleDismiss that the dismissal
            // triggers reports openThirdDA.
            PreviewInfoDirectArrivalActivity.this.ignoreDismiss = true;
            PreviewInfoDirectArrivalActivity.this.dismissDialog();
        }
    }

    private class RejectClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // acceptedByUser stays false, so handleDismiss drops the entry and reports
            // cancelThirdDA.
            PreviewInfoDirectArrivalActivity.this.ignoreDismiss = true;
            PreviewInfoDirectArrivalActivity.this.dismissDialog();
        }
    }

    private class PreviewDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logWarn("PreviewInfoDirectArrivalActivity", "PreviewDialog on Dismiss");
            PreviewInfoDirectArrivalActivity.this.handleDismiss();
        }
    }

    class CloseSystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason;
            // Only close-system-dialogs broadcasts that carry a reason are handled. homekey and
            // recentapps dismiss the preview, which handleDismiss then treats like a rejection,
            // and other reasons are only logged.
            if (intent != null && "android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction()) && (reason = IntentUtils.getStringExtraOrNull(intent, "reason")) != null) {
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    PreviewInfoDirectArrivalActivity.this.dismissDialog();
                } else {
                    HwShareLog.logDetail("PreviewInfoDirectArrivalActivity", "Nothing To Do");
                }
            }
        }
    }

    private void showDialog() {
        // The dialog is built at most once. While dialog is non-null, later calls do nothing.
        if (this.dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AcceptClickListener acceptClickListener = new AcceptClickListener();
            RejectClickListener rejectClickListener = new RejectClickListener();
            builder.setPositiveButton(getResources().getString(R.string.preview_info_accept), acceptClickListener);
            builder.setNegativeButton(getResources().getString(R.string.preview_info_reject), rejectClickListener);
            builder.setOnDismissListener(this.dismissListener);
            this.dialog = builder.create();
            // A stray touch outside the dialog cannot close it.
            this.dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing() && !isDestroyed() && !this.dialog.isShowing()) {
                Window window = this.dialog.getWindow();
                if (window == null) {
                    HwShareLog.logError("PreviewInfoDirectArrivalActivity", "window is null.");
                    return;
                }
                if (this.screenWideColor) {
                    HwShareLog.logDetail("PreviewInfoDirectArrivalActivity", "Dialog set wide color");
                    ShareUiUtils.setWideColorMode(window);
                }
                ShareUtils.collapseStatusBar(getApplicationContext());
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The flag is cleared on the attributes object fetched above, which setAttributes
                // then applies to the window.
                new WindowManagerEx.LayoutParamsEx(layoutParams).clearHwFlags(33554432);
                window.setAttributes(layoutParams);
                // buildContentView starts the one-minute timeout just before the dialog is shown.
                this.dialog.setView(buildContentView(this.uriInfo), 0, 0, 0, 0);
                this.dialog.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwShareLog.logDetail("PreviewInfoDirectArrivalActivity", "onConfigurationChanged is land screen:", Boolean.valueOf(UiUtil.isLandscape(this)));
        updateWindowLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail("PreviewInfoDirectArrivalActivity", "onCreate.");
        // On a wide color gamut screen, wide color mode is set on this window here and on the
        // dialog window in showDialog.
        this.screenWideColor = getResources().getConfiguration().isScreenWideColorGamut();
        if (this.screenWideColor) {
            ShareUiUtils.setWideColorMode(getWindow());
        }
        this.handler = new Handler();
        // Cleared before parseUriInfo so that the first session never triggers the
        // previous-session notification.
        this.previewSessionId = null;
        requestWindowFeature(1);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        this.closeDialogReceiver = new CloseSystemDialogReceiver();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // The receiver is unregistered in onDestroy.
        registerReceiver(this.closeDialogReceiver, intentFilter);
        this.dismissListener = new PreviewDismissListener();
        this.directArrivalRecorder = ReceiverNotificationManager.getInstance(this);
        this.directArrivalStore = ReceiveInfoManager.getInstance(this);
        this.layoutInflater = LayoutInflater.from(this);
        this.uriInfo = parseUriInfo(getIntent());
        // A null uriInfo, for example when there is no intent, ends the activity without a dialog.
        if (this.uriInfo == null || this.layoutInflater == null) {
            finish();
        } else {
            showDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // An open dialog is dismissed first, which leads to handleDismiss dropping its entry
        // unless timedOut is set.
        dismissDialog();
        CloseSystemDialogReceiver closeSystemDialogReceiver = this.closeDialogReceiver;
        if (closeSystemDialogReceiver != null) {
            unregisterReceiver(closeSystemDialogReceiver);
        }
        this.dialog = null;
        // Removes any pending timeout so that finishPreview does not run after destruction.
        this.handler.removeCallbacks(this.timeoutRunnable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HwShareLog.logDetail("PreviewInfoDirectArrivalActivity", "onNewIntent.");
        // A fresh preview counts as unanswered again, so onPause may once more turn it into a
        // notification.
        this.ignoreDismiss = false;
        this.uriInfo = parseUriInfo(intent);
        if (this.uriInfo != null) {
            // The content view is inflated once and is already set on the dialog, so this only
            // updates its text and restarts the timeout.
            buildContentView(this.uriInfo);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        String activityName = FaUtils.getTopActivityClassName();
        // Acts only when the top activity is one of these six classes and neither button was
        // pressed.
        if (!TextUtils.isEmpty(activityName) && !"null".equalsIgnoreCase(activityName) && (activityName.equals(PreviewInfoActivity.class.getName()) || activityName.equals(FailResultActivity.class.getName()) || activityName.equals(PreviewInfoFaActivity.class.getName()) || activityName.equals(ReplicationActivity.class.getName()) || activityName.equals(SelectOpenApkActivity.class.getName()) || activityName.equals(SaveAsActivity.class.getName()))) {
            if (!this.ignoreDismiss) {
                finishPreview();
            }
        }
    }

    private void finishPreview() {
        // Does nothing without a dialog or session id. The entry is cached and notified only while
        // sharing is on; timedOut is set before dismissing so handleDismiss keeps it.
        if (this.dialog != null && this.directArrivalRecorder != null && !TextUtils.isEmpty(this.previewSessionId)) {
            if (ShareAppUtils.isShareEnable(this)) {
                this.directArrivalStore.addDirectArrivalInfo(this.previewSessionId, this.uriInfo);
                this.directArrivalRecorder.showPreviewReceiveDirectArrival(this.previewSessionId, this.uriInfo);
            }
            this.acceptedByUser = false;
            this.ignoreDismiss = false;
            this.timedOut = true;
            dismissDialog();
        }
    }

    private void updateWindowLayout() {
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null && alertDialog.getWindow() != null) {
            // Writes the dialog window's attributes back unchanged after a configuration change.
            WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
            this.dialog.getWindow().setAttributes(layoutParams);
        }
    }

    private DirectArrivalUriInfo parseUriInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        String sessionId = IntentUtils.getStringExtraOrNull(intent, "previewSessionID");
        String oldSessionId = this.previewSessionId;
        // A different id replaces the shown session. For example, with A shown and B arriving, A
        // is shown again as a notification from its cached info and B's info is returned. A null
        // new id also counts as different.
        if (oldSessionId != null && !oldSessionId.equals(sessionId)) {
            DirectArrivalUriInfo oldInfo = this.directArrivalStore.getDirectArrivalInfo(this.previewSessionId);
            this.directArrivalRecorder.showPreviewReceiveDirectArrival(this.previewSessionId, oldInfo);
        }
        this.previewSessionId = sessionId;
        // The result may be null, which onCreate and onNewIntent answer by finishing.
        return this.directArrivalStore.getDirectArrivalInfo(this.previewSessionId);
    }

    private void handleDismiss() {
        HwShareLog.logDetail("PreviewInfoDirectArrivalActivity", "handleDismiss: " + this.previewSessionId + " timeout:" + this.timedOut);
        // A timed-out preview stays cached and notified. Any other dismissal removes it and
        // reports the user's choice with a value of 0.
        if (!this.timedOut) {
            this.directArrivalStore.removeDirectArrivalInfo(this.previewSessionId);
            this.directArrivalRecorder.cancelNotify(this.previewSessionId);
            DataReport.reportThirdDirectArrivalShare(this.acceptedByUser ? "openThirdDA" : "cancelThirdDA", this.uriInfo, 0L);
        }
        // The flags are cleared for the next preview, and every dismissal finishes the activity.
        this.acceptedByUser = false;
        this.timedOut = false;
        finish();
    }

    private View buildContentView(DirectArrivalUriInfo info) {
        if (this.contentView == null) {
            this.contentView = this.layoutInflater.inflate(R.layout.direct_arrival_alert_dialog, null);
            this.contentText = (TextView) this.contentView.findViewById(R.id.share_content);
        }
        String senderAppLabel = FaUtils.getAppName(this, info.getSenderPkgName());
        String description = info.getSenderName();
        // The message names both the sender and the app when the package resolves to a label, and
        // otherwise names the sender alone. A label equal to the text null counts as missing.
        String message = !TextUtils.isEmpty(senderAppLabel) && !"null".equalsIgnoreCase(senderAppLabel) ? getResources().getString(R.string.receive_link_info, description, senderAppLabel) : getResources().getString(R.string.receive_link_info_no_app, description);
        this.contentText.setText(message);
        // Restart the one-minute timeout after which the preview is moved to a notification
        this.handler.removeCallbacks(this.timeoutRunnable);
        this.handler.postDelayed(this.timeoutRunnable, 60000L);
        return this.contentView;
    }

    private void dismissDialog() {
        HwShareLog.logDetail("PreviewInfoDirectArrivalActivity", "dialogDismiss.");
        AlertDialog alertDialog = this.dialog;
        // Only a showing dialog is dismissed, and its dismiss listener then runs handleDismiss.
        if (alertDialog != null && alertDialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
