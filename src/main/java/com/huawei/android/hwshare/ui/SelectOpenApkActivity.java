/*
 * Shows a dialog where the user picks an app to open a received file. The file is found by the
 * preview session ID in the launching intent and read from the shared ReceiveInfoManager cache.
 * onCreate loads the entry through loadFileInfo, then showDialog builds the dialog and
 * createAppListView fills it with one item per app that can open the file, with the app named by
 * apkName placed first. Cancel, go to save, save as, an app click, a home or recents broadcast and
 * the 60-second timeout each dismiss the dialog. Dismissing runs handleDismiss, which keeps or
 * drops the cached entry and notification according to keepRecord, then finishes. If no app
 * resolves or the entry is missing or incomplete, jumpToHidisk is called and the activity
 * finishes.
 */
package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.MemoryMonitor;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.FileEntry;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.android.view.WindowManagerEx;

import java.util.List;

public class SelectOpenApkActivity extends Activity {
    private static final String TAG = "SelectOpenApkActivity";

    /**
     * Built once in showDialog; while it is non-null, later showDialog calls do nothing. It is set
     * to null in onDestroy.
     */
    private AlertDialog dialog;

    private LayoutInflater layoutInflater;

    /**
     * Inflated once and reused; createAppListView empties and refills its fill_space children on
     * every call, including calls from onNewIntent.
     */
    private View appListView;

    /**
     * Assigned in onCreate before showDialog, which passes it to the builder; every dismissal then
     * reaches handleDismiss.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Key into both fileCache and recordStore; each loadFileInfo call replaces it, even with null.
     */
    private String previewSessionId;

    /**
     * Package name of the app that addAppItems lists first.
     */
    private String apkName;

    private String filePath;

    private String fileMimeType;

    /**
     * Non-null only when loadFileInfo found an entry with every required field.
     */
    private FileEntry fileInfo;

    private ReceiverNotificationManager recordStore;

    private boolean saveAsStarted = false;

    private boolean goToSaveFile = false;

    private long fileSize;

    private String fileName;

    private CloseDialogReceiver closeDialogReceiver;

    /*
     * 是否需要保存记录
     */
    private boolean keepRecord = false;

    /**
     * Created in onCreate before showDialog, because createAppListView posts the timeout on it.
     */
    private Handler handler;

    // 点击对话框按钮后 需要跳过onPause置状态的处理
    private boolean skipPauseHandling = false;

    // 屏幕是否为广色域
    private boolean wideColorEnabled;

    /**
     * Shared cache of pending select-app entries keyed by session ID.
     */
    private ReceiveInfoManager fileCache;

    /**
     * Only the first call builds and shows the dialog, because a later call finds the field
     * already set.
     */
    private void showDialog() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener cancelListener = new CancelListener();
            DialogInterface.OnClickListener goToSaveListener = new GoToSaveListener();
            builder.setTitle(getResources().getString(R.string.choose_open_title));
            builder.setNeutralButton(R.string.cancel, cancelListener);
            builder.setNegativeButton(getResources().getString(R.string.go_to_save_file), goToSaveListener);
            // A null listener here lets setSaveAsClickListener attach a plain view click listener
            // after show, so the dialog does not dismiss itself when save as is refused during a
            // save.
            builder.setPositiveButton(getResources().getString(R.string.save_as), null);
            builder.setOnDismissListener(dismissListener);
            Window window = getWindow();
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            // This runs after the dialog is assigned, so returning here leaves the field set and a
            // later showDialog call will not rebuild it.
            if (isFinishing() || isDestroyed() || dialog.isShowing()) {
                return;
            }

            if (window == null) {
                HwShareLog.logError(TAG, "window is null.");
                return;
            }
            if (wideColorEnabled) {
                HwShareLog.logDetail(TAG, "Dialog set wide color");
                ShareUiUtils.setWideColorMode(window);
            }

            ShareUtils.collapseStatusBar(getApplicationContext());

            WindowManager.LayoutParams attrs = window.getAttributes();
            // The flag is cleared on the attributes object, so the object must be written back
            // with setAttributes to take effect.
            new WindowManagerEx.LayoutParamsEx(attrs).clearHwFlags(33554432);
            window.setAttributes(attrs);

            // createAppListView returns null after it has already finished the activity, so the
            // dialog must not be shown then.
            View view = createAppListView();
            if (view == null) {
                return;
            }
            dialog.setView(view, 0, 0, 0, 0);
            dialog.show();
            // getButton only returns the button once the dialog has been shown, so this call must
            // come after show.
            setSaveAsClickListener();
        }
    }

    private View createAppListView() {
        List<ResolveInfo> apps = ShareAppUtils.getResolveInfos(this, fileMimeType, filePath);

        if (apps.isEmpty()) {
            // 没有找到app打开文件，跳转到文件管理，并结束界面
            HwShareLog.logDetail(TAG, "nothing to open");
            ShareUiUtils.jumpToHidisk(null);
            dismissDialog();
            finish();
            return null;
        }

        if (appListView == null) {
            appListView = layoutInflater.inflate(R.layout.layout_select_open_apk, null);
        }
        LinearLayout fillSpace = (LinearLayout) appListView.findViewById(R.id.fill_space);
        fillSpace.removeAllViews();

        // The first pass adds only the app whose package equals apkName, and the second adds all
        // the others. For example, apps A, B and C with apkName B are listed in the order B, A, C.
        addAppItems(apps, fillSpace, false);
        addAppItems(apps, fillSpace, true);

        // Removing the callback first means a repeated call, such as one from onNewIntent,
        // restarts the 60-second timer instead of adding a second one.
        handler.removeCallbacks(dismissTimeoutRunnable);
        handler.postDelayed(dismissTimeoutRunnable, 60000L);

        return appListView;
    }

    // 重新设置dialog窗口属性
    private void updateDialogWindow() {
        // Writing back the same attributes makes the dialog window apply its layout again after
        // the configuration changes.
        if (dialog != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            dialog.getWindow().setAttributes(params);
        }
    }

    private void setSaveAsClickListener() {
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        neutralButton.setOnClickListener(v -> {
            // While a save is in progress, only a toast is shown and the dialog stays open.
            boolean isSaving = MemoryMonitor.getInstance().isSaving();
            HwShareLog.logDetail(TAG, "isSaving", isSaving);
            if (isSaving) {
                ShareUiUtils.showToastOnMainThread(getApplicationContext(),
                        getResources().getString(R.string.save_as_later));
                return;
            }

            Intent saveAsIntent = new Intent(getApplicationContext(), SaveAsActivity.class);
            saveAsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            saveAsIntent.putExtra("previewSessionID", previewSessionId);
            saveAsIntent.putExtra("filePath", filePath);
            // SaveAsActivity reads these extras by the same key strings, so a key must not be
            // renamed on only one side.
            saveAsIntent.putExtra("fileMineType", fileMimeType);
            saveAsIntent.putExtra("apkName", apkName);
            saveAsIntent.putExtra("fileName", fileName);
            saveAsIntent.putExtra("fileSize", fileSize);

            try {
                startActivity(saveAsIntent);
            } catch (ActivityNotFoundException e) {
                HwShareLog.logError(TAG, "can not jump to SaveAsActivity");
                ShareUiUtils.jumpToHidisk(null);
            }

            goToSaveFile = false;
            saveAsStarted = true;
            // skipPauseHandling stops the pause caused by SaveAsActivity coming to the front from
            // storing the record, and keepRecord false makes handleDismiss remove the entry and
            // notification.
            skipPauseHandling = true;
            keepRecord = false;
            dismissDialog();
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwShareLog.logDetail(TAG, "onConfigurationChanged is land screen:", UiUtil.isLandscape(this));
        updateDialogWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail(TAG, "onCreate.");
        // 屏幕是否为广色域
        Configuration config = getResources().getConfiguration();
        // Read once here; showDialog applies the same mode to the dialog window.
        wideColorEnabled = config.isScreenWideColorGamut();
        if (wideColorEnabled) {
            ShareUiUtils.setWideColorMode(getWindow());
        }
        handler = new Handler();
        /*
         * 关闭默认标题
         */
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        // Must be set before showDialog, because the builder reads it.
        dismissListener = new PreviewDismissListener();

        closeDialogReceiver = new CloseDialogReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Unregistered in onDestroy.
        registerReceiver(closeDialogReceiver, intentFilter);
        layoutInflater = LayoutInflater.from(this);
        // Both stores must be ready before loadFileInfo, which reads fileCache and may post a
        // notification through recordStore.
        recordStore = ReceiverNotificationManager.getInstance(this);
        fileCache = ReceiveInfoManager.getInstance(this);

        fileInfo = loadFileInfo(getIntent());

        if (fileInfo == null || layoutInflater == null) {
            ShareUiUtils.jumpToHidisk(null);
            finish();
            return;
        }
        showDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here still runs handleDismiss, so the cache entry is dropped unless
        // keepRecord is true.
        dismissDialog();
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
        }

        dialog = null;
        // Prevents a pending timeout from running persistAndDismiss after the activity is gone.
        handler.removeCallbacks(dismissTimeoutRunnable);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HwShareLog.logDetail(TAG, "onNewIntent.");
        // Clears the skip flag so that a pause after this new intent is handled again.
        skipPauseHandling = false;
        // When the session ID changes, loadFileInfo also re-posts the notification of the previous
        // session.
        fileInfo = loadFileInfo(intent);

        if (fileInfo != null) {
            // Only the list inside the existing dialog is refilled, and the 60-second timer
            // restarts; showDialog is not called again.
            createAppListView();
        } else {
            ShareUiUtils.jumpToHidisk(null);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        String topActivityName = FaUtils.getTopActivityClassName();
        // An unknown top activity, or one reported as the text "null", leaves all state untouched.
        if (TextUtils.isEmpty(topActivityName) || topActivityName.equalsIgnoreCase("null")) {
            return;
        }

        // The record is stored only when one of these six share screens has come to the front; any
        // other activity leaves the dialog as it is.
        if (!(topActivityName.equals(PreviewInfoActivity.class.getName())
                || topActivityName.equals(FailResultActivity.class.getName())
                || topActivityName.equals(PreviewInfoFaActivity.class.getName())
                || topActivityName.equals(ReplicationActivity.class.getName())
                || topActivityName.equals(PreviewInfoDirectArrivalActivity.class.getName())
                || topActivityName.equals(SaveAsActivity.class.getName()))) {
            return;
        }

        // A button click has already chosen the outcome, so the pause it causes must not store the
        // record.
        if (skipPauseHandling) {
            return;
        }

        persistAndDismiss();
    }

    /**
     * Shared by onPause and the timeout: it stores the entry, shows a notification and closes the
     * dialog while keeping the record.
     */
    private void persistAndDismiss() {
        // Does nothing without a dialog, a notification store or a non-empty session ID.
        if (dialog == null || recordStore == null || TextUtils.isEmpty(previewSessionId)) {
            return;
        }
        // The entry is stored and a notification is shown only while sharing is on. The
        // dialog is dismissed either way.
        if (ShareAppUtils.isShareEnable(this)) {
            fileCache.addSelectApk(previewSessionId, fileInfo);
            recordStore.showPreviewReceiveDirectSelectApk(previewSessionId, fileInfo);
        }
        goToSaveFile = false;
        saveAsStarted = false;
        skipPauseHandling = false;
        // keepRecord must be true before dismissDialog, because the dismiss listener runs
        // handleDismiss, which reads it.
        keepRecord = true;
        dismissDialog();
    }

    private LinearLayout.LayoutParams createItemLayoutParams() {
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.app_layout_width),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.app_layout_margin_start));
        itemLayoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.app_layout_margin_end));
        // A fixed width from resources plus weight 1, so each item gets an equal share of any
        // space left in fill_space along its orientation.
        itemLayoutParams.weight = 1.0f;
        return itemLayoutParams;
    }

    private void dismissDialog() {
        HwShareLog.logDetail(TAG, "dialogDismiss.");
        // Has no effect when the dialog is absent or already hidden; otherwise it triggers
        // dismissListener.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private FileEntry loadFileInfo(Intent intent) {
        if (intent == null) {
            return null;
        }

        String sessionID = IntentUtils.getStringExtraOrNull(intent, "previewSessionID");
        // When a different session arrives while one is held, the notification for the previous
        // session is shown again from its cached entry.
        if (previewSessionId != null && !previewSessionId.equals(sessionID)) {
            FileEntry selectApkFileInfo = fileCache.getSelectApk(previewSessionId);
            recordStore.showPreviewReceiveDirectSelectApk(previewSessionId, selectApkFileInfo);
        }

        previewSessionId = sessionID;
        FileEntry selectApkInfo = fileCache.getSelectApk(previewSessionId);
        // No cached entry for this ID gives null, and callers then jump to jumpToHidisk and
        // finish.
        if (null == selectApkInfo) {
            return selectApkInfo;
        }

        filePath = selectApkInfo.getFilePath();
        fileMimeType = selectApkInfo.getMimeType();
        apkName = selectApkInfo.getApkName();
        fileName = selectApkInfo.getFileName();
        fileSize = selectApkInfo.getFileSize();

        // The fields are copied even when the entry is rejected. A mime type of "no_type" or any
        // null field gives null, for example a cached file with mime type "no_type".
        if (filePath != null && fileMimeType != null && !"no_type".equals(fileMimeType) && apkName != null
                && fileName != null) {
            return selectApkInfo;
        } else {
            return null;
        }
    }

    /**
     * Runs on every dismissal and always ends by finishing the activity.
     */
    private void handleDismiss() {
        HwShareLog.logDetail(TAG, "handleDismiss: " + previewSessionId + " timeout:" + keepRecord);
        // Every path except persistAndDismiss leaves keepRecord false, so the cached entry is
        // removed and the notification cancelled.
        if (!keepRecord) {
            fileCache.removeSelectApk(previewSessionId);
            recordStore.cancelNotify(previewSessionId);
        }

        saveAsStarted = false;
        goToSaveFile = false;
        skipPauseHandling = false;
        keepRecord = false;
        finish();
    }

    private class PreviewDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logWarn(TAG, "PreviewDialog on Dismiss");
            handleDismiss();
        }
    }

    /**
     * Posted by createAppListView to run 60000 ms later; it takes the same path as onPause.
     */
    private final Runnable dismissTimeoutRunnable = () -> persistAndDismiss();

    /**
     * With isApkItemOrNon false, only the package equal to apkName is added; with true, every
     * other package is. If apkName is null or matches none, the first pass adds nothing and the
     * second adds all.
     */
    private void addAppItems(List<ResolveInfo> apps, LinearLayout fillSpace, boolean isApkItemOrNon) {
        for (final ResolveInfo app : apps) {
            String name = app.activityInfo.packageName;
            if (isApkItemOrNon) {
                if (name.equals(apkName)) {
                    continue;
                }
            } else {
                if (!name.equals(apkName)) {
                    continue;
                }
            }

            View item = LayoutInflater.from(this).inflate(R.layout.app_item, null);
            item.setLayoutParams(createItemLayoutParams());

            // Opens the file with the chosen app and closes the dialog; the dismissal runs
            // handleDismiss with keepRecord as it currently stands.
            item.findViewById(R.id.app_layout).setOnClickListener(v -> {
                ShareAppUtils.openWithApp(getApplicationContext(), app, filePath, fileMimeType);
                dismissDialog();
                finish();
            });

            ImageView icon = (ImageView) item.findViewById(R.id.app_icon);
            icon.setImageDrawable(app.activityInfo.loadIcon(getPackageManager()));
            TextView textView = (TextView) item.findViewById(R.id.app_name);
            textView.setText(app.loadLabel(getPackageManager()).toString());
            fillSpace.addView(item);
        }
    }

    private class GoToSaveListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // skipPauseHandling keeps the pause caused by leaving for the file screen from storing
            // the record, and keepRecord false lets handleDismiss drop it.
            goToSaveFile = true;
            saveAsStarted = false;
            skipPauseHandling = true;
            keepRecord = false;
            ShareUiUtils.jumpToHidisk(null);
            dismissDialog();
        }
    }

    private class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            goToSaveFile = false;
            saveAsStarted = false;
            // Same flags as going to save, but nothing is opened before dismissing.
            skipPauseHandling = true;
            keepRecord = false;
            dismissDialog();
        }
    }

    class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = IntentUtils.getStringExtraOrNull(intent, "reason");
                if (reason != null) {
                    // Only the home and recent-apps reasons dismiss the dialog; other reasons and
                    // a missing reason are ignored.
                    if ("homekey".equals(reason)
                            || "recentapps".equals(reason)) { // home键、多任务键
                        dismissDialog();
                    } else {
                        HwShareLog.logDetail(TAG, "Nothing To Do");
                    }
                }
            }
        }
    }
}
