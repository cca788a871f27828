/*
 * Shows a shared-item preview as a dialog over a transparent activity, using the previewSessionID
 * extra of the launching intent. parseIntent turns the session id into a ShareFaInfo cached in
 * ReceiveInfoManager. showDialog builds the dialog once, and buildDialogView fills it in and
 * restarts a 60-second task each time it runs. Every dismissal, whether by a button, a home or
 * recents broadcast, onPause or onDestroy, goes through DialogDismissListener to
 * onDialogDismissed, which finishes the activity. The timedOut flag chooses between two outcomes
 * there: when false, the cached info is removed; when true, it is kept and a notification shows
 * the share.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.RoundRectLayout;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.android.view.WindowManagerEx;

public class PreviewInfoFaActivity extends Activity {
    private static final String TAG = "PreviewInfoFaActivity";

    /**
     * 60 000 ms, the delay before dismissTimeoutTask runs after each call to buildDialogView.
     */
    private static final int TIME_OUT = 60 * 1000;

    // 打开应用对话框
    private AlertDialog dialog;

    private RoundRectLayout rootLayout;

    private TextView appNameText;

    private TextView contentText;

    private TextView sharePeopleText;

    private ImageView sharedPicView;

    private ImageView appIconView;

    private Handler handler;

    private View dialogView;

    private ShareFaInfo shareInfo;

    private String previewSessionId;

    private ReceiverNotificationManager recordManager;

    private LayoutInflater inflater;

    private CloseDialogReceiver closeReceiver;
    private ReceiveInfoManager shareStore;

    private DialogInterface.OnDismissListener dismissListener;

    private boolean wideColorGamut = false;

    /**
     * Package-private so other classes in this package can set it. onDialogDismissed reads it to
     * choose the reported action and then clears it.
     */
    boolean openThirdFa = false;
    private boolean timedOut = false;
    /**
     * When true, onPause leaves the dialog open. onNewIntent clears it for each new share.
     */
    boolean suppressDismiss = false;
    /**
     * Runs through handler. buildDialogView posts it, and onDestroy removes it.
     */
    private Runnable dismissTimeoutTask = new PreviewRefreshTask(this);

    private void updateDialogWindow() {
        if (dialog == null) {
            return;
        }

        // Writes the dialog window's current attributes back unchanged, so the window applies them
        // again after a configuration change.
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(attrs);
    }

    private void showDialog() {
        // The dialog is created only on the first call. Any later call returns at once, so a new
        // share reuses the open dialog.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

        // The decor background is made fully transparent, so only the rounded content layout can
        // be seen.
        window.getDecorView().getBackground().setAlpha(0);
        WindowManager.LayoutParams attr = window.getAttributes();

        // 清除华为窗口扩展标志
        WindowManagerEx.LayoutParamsEx attrEx = new WindowManagerEx.LayoutParamsEx(attr);
        // The extension flag is cleared on attr, and setAttributes then applies the changed
        // attributes.
        attrEx.clearHwFlags(33554432);
        window.setAttributes(attr);

        dialog.show();
        View view = buildDialogView(shareInfo);
        // The content view is set after show(). It is the same view that buildDialogView fills in
        // again on later intents.
        dialog.setContentView(view);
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
        // This must run before any content is set on the activity window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        closeReceiver = new CloseDialogReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // The receiver registered here is unregistered in onDestroy.
        this.registerReceiver(closeReceiver, filter);
        dismissListener = new DialogDismissListener();
        recordManager = ReceiverNotificationManager.getInstance(this);
        shareStore = ReceiveInfoManager.getInstance(this);
        inflater = LayoutInflater.from(this);

        // A null result means the intent had no cached share info, and the activity finishes
        // without showing anything.
        shareInfo = parseIntent(getIntent());

        if (shareInfo != null && inflater != null) {
            showDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // If the dialog is still showing, dismissing it runs onDialogDismissed, which removes the
        // cached info unless timedOut is set.
        dismissDialog();
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }

        dialog = null;
        // Stops the timeout task so it cannot run after the activity is gone.
        handler.removeCallbacks(dismissTimeoutTask);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HwShareLog.logDetail(TAG, "onNewIntent.");
        suppressDismiss = false;
        shareInfo = parseIntent(intent);

        if (shareInfo != null) {
            // Only the existing dialog view is filled in again, and its timeout restarts. The
            // dialog is not shown a second time.
            buildDialogView(shareInfo);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        String topClsName = FaUtils.getTopActivityClassName();
        if (TextUtils.isEmpty(topClsName)) {
            return;
        }

        // Leaving this activity for one of these share screens counts as leaving the preview, so
        // the share is kept and the dialog is closed.
        if (topClsName.equals(PreviewInfoActivity.class.getName())
                || topClsName.equals(FailResultActivity.class.getName())
                || topClsName.equals(PreviewInfoDirectArrivalActivity.class.getName())
                || topClsName.equals(ReplicationActivity.class.getName())
                || topClsName.equals(SelectOpenApkActivity.class.getName())
                || topClsName.equals(SaveAsActivity.class.getName())) {
            if (suppressDismiss) {
                return;
            }
            saveAndDismiss();
        }
    }

    final void saveAndDismiss() {
        // When sharing is off, timedOut is set before dismissing, so onDialogDismissed neither
        // removes the cached info nor cancels the notification. Nothing is stored or posted
        // either.
        if (!ShareAppUtils.isShareEnable(PreviewInfoFaActivity.this)) {
            HwShareLog.logDetail(TAG,
                    new Object[]{" hwShareIsShareEnable." + !ShareAppUtils.isShareEnable(PreviewInfoFaActivity.this)});
            timedOut = true;
            dismissDialog();
            return;
        }
        if (dialog == null || recordManager == null || TextUtils.isEmpty(previewSessionId)) {
            return;
        }
        // The info is stored again and a notification is posted. timedOut then keeps
        // onDialogDismissed from removing what was just stored.
        shareStore.addFaInfo(previewSessionId, shareInfo);
        recordManager.showPreviewReceiveFa(previewSessionId, shareInfo);
        timedOut = true;
        dismissDialog();
    }

    private ShareFaInfo parseIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        String id = IntentUtils.getStringExtraOrNull(intent, "previewSessionID");

        // 有新的分享到来时，导致旧分享超时，自动接收
        if (previewSessionId != null && !previewSessionId.equals(id)) {
            // The old session's info is looked up before previewSessionId is overwritten with the
            // new id.
            ShareFaInfo shareFaInfo = shareStore.getFaInfo(previewSessionId);
            recordManager.showPreviewReceiveFa(previewSessionId, shareFaInfo);
        }

        previewSessionId = id;

        // A null result tells the caller there is nothing to show.
        return shareStore.getFaInfo(previewSessionId);
    }

    private void bindSharingPicture(ShareFaInfo info) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(info.getSharingPicture(), 0, info.getSharingPicture().length);

        ViewGroup.LayoutParams layoutParams = sharedPicView.getLayoutParams();
        // 调整图片大小
        if (bitmap != null) {
            // A decoded picture fills the image view and is scaled to fit inside it.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sharedPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            sharedPicView.setImageBitmap(bitmap);
        } else {
            // When the bytes cannot be decoded, a fixed 120 dp placeholder image is shown instead.
            layoutParams.width = ShareUiUtils.dpToPx(this, 120);
            layoutParams.height = ShareUiUtils.dpToPx(this, 120);
            sharedPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_huaweishare_fa_noimage);
            sharedPicView.setImageBitmap(bitmap);
        }
        sharedPicView.setLayoutParams(layoutParams);
    }

    private View buildDialogView(final ShareFaInfo info) {
        // The layout is inflated only once and its views are cached. Later calls only bind new
        // data to them.
        if (dialogView == null) {
            dialogView = inflater.inflate(R.layout.layout_previewinfo_display_dialog, null);

            rootLayout = dialogView.findViewById(R.id.root_layout);
            rootLayout.setCornerRadius(ShareUiUtils.dpToPx(this, 24));
            rootLayout.setRoundMode(1);

            sharePeopleText = dialogView.findViewById(R.id.share_people);
            sharedPicView = dialogView.findViewById(R.id.sharedPic);
            appIconView = dialogView.findViewById(R.id.app_icon);
            appNameText = dialogView.findViewById(R.id.app_name);
            contentText = dialogView.findViewById(R.id.content_string);
        }

        bindSharingPicture(info);
        Bitmap appIconBitmap = BitmapFactory.decodeByteArray(info.getSenderAppIcon(), 0, info.getSenderAppIcon().length);
        // When the icon bytes cannot be decoded, the view keeps whatever icon it showed before.
        if (appIconBitmap != null) {
            appIconView.setImageBitmap(appIconBitmap);
        }
        contentText.setText(info.getSharingContentInfo());
        appNameText.setText(info.getSenderAppName());
        sharePeopleText.setText(getString(R.string.hw_share_sender_name, info.getSenderName()));

        // New listeners are attached on every call, so the buttons act on the info passed in this
        // time.
        dialogView.findViewById(R.id.ok).setOnClickListener(new PreviewShareClickListener(this, info));
        dialogView.findViewById(R.id.cancel).setOnClickListener(new PreviewCloseClickListener(this));

        // Removing the task before posting it leaves at most one timeout pending, and each new
        // share restarts the 60 seconds.
        handler.removeCallbacks(dismissTimeoutTask);
        handler.postDelayed(dismissTimeoutTask, TIME_OUT); // delay 60s
        return dialogView;
    }

    private void onDialogDismissed() {
        HwShareLog.logDetail(TAG, "handleDismiss: " + previewSessionId + " timeout:" + timedOut);

        // A false timedOut means the dialog was closed without saving, so the cached info and the
        // notification are removed and a third-party share record is reported.
        if (!timedOut) {
            shareStore.removeFaInfo(previewSessionId);
            recordManager.cancelNotify(previewSessionId);

            // 上报第三方FA打开或取消的分享记录
            String action = openThirdFa ? "openThirdFa" : "cancelThirdFa";
            DataReport.reportThirdFaShare(action, shareInfo, 0);
        }
        // Both flags are reset before finish() so no state is left over.
        openThirdFa = false;
        timedOut = false;
        this.finish();
    }

    final void dismissDialog() {
        HwShareLog.logDetail(TAG, "dialogDismiss.");
        // Calling dismiss() starts the dismiss listener, which finishes the activity. When the
        // dialog is not showing, nothing happens.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private class DialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logWarn(TAG, "PreviewDialog on Dismiss");
            onDialogDismissed();
        }
    }

    class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = IntentUtils.getStringExtraOrNull(intent, "reason");
                if (reason != null) {
                    // Only the home and recents reasons close the dialog. Any other reason, or no
                    // reason at all, leaves it open.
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
