/*
 * Shows a copy-or-reject dialog over a transparent activity for a text share, using the
 * previewSessionID extra of the launching intent. parseIntent loads the session's two cached
 * strings from ReceiveInfoManager into senderInfo and shareInfoKey, and the dialog is shown only
 * when the session id and both strings are present. The copy and reject buttons set userAnswered
 * and dismiss. confirmReplication runs when the 60-second timer fires or when onPause sees a
 * listed share screen on top. If sharing is enabled, it stores the session and posts a
 * notification, then dismisses with timedOut set. Every dismissal ends in handleDismiss, which
 * finishes the activity.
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
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.android.view.WindowManagerEx;

public class ReplicationActivity extends Activity {
    private static final String TAG = "ReplicationActivity";

    private static final int TIME_OUT = 60 * 1000;

    // 文字复制对话框
    // 超时接收或手动打开关闭弹窗 timedOut设置为true，不移除缓存则接受
    // 界面点击打开或取消，timedOut设置为false，移除缓存
    private boolean timedOut = false;
    private boolean replicated = false;
    /**
     * 用户点击拒绝或复制，设置为true
     */
    private boolean userAnswered = false;

    private AlertDialog dialog;

    private ReceiveInfoManager shareStore;

    private String shareInfoKey;

    private String senderInfo;

    private TextView contentText;

    private Handler handler;

    private View dialogView;

    private String previewSessionId;

    private ReceiverNotificationManager recordManager;

    private LayoutInflater inflater;

    private ReplicationCloseReceiver closeReceiver;

    private DialogInterface.OnDismissListener dismissListener;

    private boolean wideColorGamut = false;

    private void updateDialogWindow() {
        // Writes the dialog window's current attributes back unchanged, so the window applies them
        // again after a configuration change.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(attrs);
    }

    private void showDialog() {
        // The dialog and its two buttons are created only once. Later calls return without doing
        // anything.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener positiveListener = new PositiveClickListener();
            DialogInterface.OnClickListener negativeListener = new NegativeClickListener();
            builder.setPositiveButton(this.getResources().getString(R.string.replication), positiveListener);
            builder.setNegativeButton(this.getResources().getString(R.string.preview_info_reject), negativeListener);
            builder.setOnDismissListener(dismissListener);
            dialog = builder.create();
        } else {
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
        // This guard stops the dialog from being shown on an activity that is finishing or
        // destroyed.
        if (isFinishing() || isDestroyed() || dialog.isShowing()) {
            return;
        }

        Window window = dialog.getWindow();
        if (window == null) {
            HwShareLog.logError(TAG, "window is null.");
            return;
        }

        if (wideColorGamut) {
            HwShareLog.logDetail(TAG, "Dialog set wide color");
            ShareUiUtils.setWideColorMode(window);
        }

        ShareUtils.collapseStatusBar(this.getApplicationContext());

        // 清除华为窗口扩展标志
        WindowManager.LayoutParams attr = window.getAttributes();
        WindowManagerEx.LayoutParamsEx attrEx = new WindowManagerEx.LayoutParamsEx(attr);
        // The extension flag is cleared on attr, and setAttributes then applies the changed
        // attributes.
        attrEx.clearHwFlags(33554432);
        window.setAttributes(attr);

        View view = buildDialogView();
        // The view is set before show(), with zero spacing around it.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    private View buildDialogView() {
        if (dialogView == null) {
            // The layout is inflated only once. Later calls only reset the fixed tip text and
            // restart the timer.
            dialogView = inflater.inflate(R.layout.direct_arrival_replication_alert_dialog, null);
            contentText = dialogView.findViewById(R.id.share_content);
        }

        contentText.setText(this.getResources().getString(R.string.replication_tip));

        // 一定时间后确认接受却不复制
        handler.removeCallbacks(timeoutTask);
        // The pending task is removed before posting, so at most one timeout is waiting at a time.
        handler.postDelayed(timeoutTask, TIME_OUT); // delay 60s
        return dialogView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwShareLog.logDetail(TAG, "onConfigurationChanged is land screen:", UiUtil.isLandscape(this));
        updateDialogWindow();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        HwShareLog.logDetail(TAG, "onCreate.");
        wideColorGamut = this.getResources().getConfiguration().isScreenWideColorGamut();
        if (wideColorGamut) {
            ShareUiUtils.setWideColorMode(this.getWindow());
        }
        handler = new Handler();
        previewSessionId = null;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        closeReceiver = new ReplicationCloseReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        this.registerReceiver(closeReceiver, filter);
        dismissListener = new ReplicationDismissListener();
        recordManager = ReceiverNotificationManager.getInstance(this);
        shareStore = ReceiveInfoManager.getInstance(this);
        inflater = LayoutInflater.from(this);

        parseIntent(getIntent());

        // The dialog needs all three values. When any is missing, the user sees a failure toast
        // and the activity finishes.
        if (inflater != null && previewSessionId != null && senderInfo != null && shareInfoKey != null) {
            showDialog();
        } else {
            ShareUiUtils.showToastOnMainThread(this.getApplicationContext(),
                    this.getResources().getString(R.string.open_link_fail));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // If the dialog is still showing, dismissing it runs handleDismiss.
        dismissDialog();

        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }

        dialog = null;
        // Stops the timeout task so confirmReplication cannot run after the activity is destroyed.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HwShareLog.logDetail(TAG, "onNewIntent.");
        // Cleared so that onPause can auto-confirm the new share if the user leaves the screen
        // before answering.
        userAnswered = false;
        parseIntent(intent);

        if (previewSessionId == null || senderInfo == null || shareInfoKey == null) {
            finish();
        } else {
            // Only the existing view is refreshed and its timer restarted. The dialog is not shown
            // again.
            buildDialogView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        String topClsName = FaUtils.getTopActivityClassName();

        // The literal string "null" is treated the same as a missing class name.
        if (TextUtils.isEmpty(topClsName) || "null".equalsIgnoreCase(topClsName)) {
            return;
        }

        // The list includes PreviewInfoFaActivity, since this activity cannot be on top of itself.
        if (topClsName.equals(PreviewInfoActivity.class.getName())
                || topClsName.equals(FailResultActivity.class.getName())
                || topClsName.equals(PreviewInfoDirectArrivalActivity.class.getName())
                || topClsName.equals(PreviewInfoFaActivity.class.getName())
                || topClsName.equals(SelectOpenApkActivity.class.getName())
                || topClsName.equals(SaveAsActivity.class.getName())) {
            // After a button press the dialog is already closing, so it is not confirmed a second
            // time.
            if (userAnswered) {
                return;
            }
            confirmReplication();
        }
    }

    private void confirmReplication() {
        if (dialog == null || recordManager == null || TextUtils.isEmpty(previewSessionId)) {
            return;
        }
        // The session is stored and notified only when sharing is enabled. The dialog is dismissed
        // either way.
        if (ShareAppUtils.isShareEnable(this)) {
            shareStore.addReplicationInfo(previewSessionId, senderInfo, shareInfoKey);
            recordManager.showPreviewReceiveDirectArrivalReplication(previewSessionId, senderInfo);
        }
        replicated = false;
        userAnswered = false;
        // Setting timedOut makes handleDismiss keep the cached entries instead of removing them.
        timedOut = true;
        dismissDialog();
    }

    private void parseIntent(Intent intent) {
        if (intent == null) {
            // For a null intent, the fields keep their old values while the activity finishes.
            this.finish();
            return;
        }
        // When the extra is missing, id is null, and both lookups below run with a null key.
        String id = intent.getStringExtra("previewSessionID");

        // 有新的分享到来时，导致旧分享超时，自动接收
        if (previewSessionId != null && !previewSessionId.equals(id)) {
            // This uses the old session's senderInfo, which has not yet been replaced by the
            // lookups below.
            recordManager.showPreviewReceiveDirectArrivalReplication(previewSessionId, senderInfo);
        }

        previewSessionId = id;

        senderInfo = shareStore.getReplicationLink(previewSessionId);
        shareInfoKey = shareStore.getReplicationSender(previewSessionId);
    }

    /**
     * On a user answer, it removes the session's link and sender entries and cancels the
     * notification. Every path ends the activity.
     */
    private void handleDismiss() {
        HwShareLog.logDetail(TAG, "handleDismiss: " + previewSessionId + " timeout:" + timedOut);
        if (!timedOut) {
            shareStore.removeReplicationLink(previewSessionId);
            shareStore.removeReplicationSender(previewSessionId);
            recordManager.cancelNotify(previewSessionId);
        }

        replicated = false;
        timedOut = false;
        this.finish();
    }

    /**
     * An instance initializer, so it exists before onCreate runs. Both the timer and onPause reach
     * confirmReplication through it.
     */
    private Runnable timeoutTask = () -> confirmReplication();

    private void dismissDialog() {
        HwShareLog.logDetail(TAG, "dialogDismiss.");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // timedOut stays false, so handleDismiss removes the session's cached entries and
            // cancels its notification.
            userAnswered = true;
            dismissDialog();
        }
    }

    private class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Copies senderInfo, the value parseIntent loaded with getReplicationLink, to the
            // clipboard before the dialog is dismissed.
            ShareAppUtils.copyText(getApplicationContext(), senderInfo);
            replicated = true;
            userAnswered = true;
            dismissDialog();
        }
    }

    private class ReplicationDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logWarn(TAG, "PreviewDialog on Dismiss");
            handleDismiss();
        }
    }

    class ReplicationCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = IntentUtils.getStringExtraOrNull(intent, "reason");
                if (reason != null) {
                    // Only the home and recents reasons close the dialog. Other reasons are only
                    // logged.
                    if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                        dismissDialog();
                    } else {
                        HwShareLog.logDetail(TAG, "Nothing To Do");
                    }
                }
            }
        }
    }
}
