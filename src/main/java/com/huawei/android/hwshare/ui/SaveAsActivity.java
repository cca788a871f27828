/*
 * Collects the files named by its launching intents, shows a progress dialog with Hide and Cancel
 * buttons, and opens an external folder picker. The picker's result is posted through a handler
 * that holds this activity weakly; once the result for the last queued file arrives, the chosen
 * location is checked for free space and for a save already running before SaveAsManager.saveAs
 * starts. Progress and completion come back through the SaveAsCallback methods, which update or
 * dismiss the dialog, and dismissing the dialog finishes the activity through the dismiss
 * listener. When the intent carries a "previewProgress" extra, the activity instead reattaches to
 * a running save, showing the dialog at that progress without the picker. fileNames, filePaths and
 * totalSize accumulate across onCreate and onNewIntent.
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
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.MemoryMonitor;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.FileTransferInfo;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.android.view.WindowManagerEx;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Shows the progress dialog of the save process and starts the folder picker.
 */
public class SaveAsActivity extends Activity implements SaveAsManager.SaveAsCallback {
    private static final String TAG = "SaveAsActivity";

    /**
     * Request code for the picker launch; handleActivityResult finishes the activity on any other
     * code.
     */
    private static final int PICK_REQUEST_CODE = 2000;

    private SaveAsManager shareManager;

    /**
     * Delivers delayed picker results (what 0) to handleActivityResult, holding the activity only
     * through a weak reference so a queued message does not keep a destroyed activity reachable.
     */
    private Handler resultHandler = new ActivityHandler(this);

    private AlertDialog dialog;

    private EclipseProgressBar progressBar;

    private TextView progressValue;

    private DialogInterface.OnDismissListener dismissListener;

    private View contentView;

    private CloseDialogReceiver closeDialogReceiver;

    private LayoutInflater layoutInflater;

    private String sessionId;

    // the list of names of file will be saved
    private ArrayList<String> fileNames = new ArrayList<>();

    // the list of source paths of file will be saved
    private ArrayList<String> filePaths = new ArrayList<>();

    // the total size of files will be saved
    private Long totalSize = 0L;

    /**
     * Taken from the intent when resuming a save, or from the first Uri the picker returns; it
     * goes into the FileTransferInfo passed to saveAs.
     */
    private String firstPath;

    /**
     * Counts picker results received so far; handleActivityResult acts only when it reaches
     * fileNames.size().
     */
    private int resultCount = 0;

    /**
     * Set by either dialog button; once true, onPause no longer dismisses the dialog.
     */
    private boolean userCancelled = false;

    /**
     * Read once in onCreate and reused by showSaveDialog to put the window into wide color mode.
     */
    private boolean wideColorGamut;

    // set when the user cancels the save process
    private boolean cancelWithDelete = false;

    /**
     * Created in onCreate, so updateProgress always touches the views on that thread, whichever
     * thread calls onProgress.
     */
    private Handler mHandler;

    private static class ActivityHandler extends Handler {
        private WeakReference<SaveAsActivity> activityRef;

        ActivityHandler(SaveAsActivity saveAsActivity) {
            this.activityRef = new WeakReference<>(saveAsActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            SaveAsActivity saveAsActivity = activityRef.get();
            if (saveAsActivity == null) {
                HwShareLog.logError(TAG, "Null saveAsActivity in handle message.");
            } else if (msg.what == 0) {
                // A message object that is not an Intent is passed on as null, which
                // handleActivityResult treats as a result without data.
                saveAsActivity.handleActivityResult(msg.arg1, msg.arg2, msg.obj instanceof Intent ? (Intent) msg.obj : null);
            }
        }
    }

    /**
     * The isShowing check keeps repeated calls harmless; each real dismiss fires DismissListener,
     * which finishes the activity.
     */
    private void dismissDialog() {
        HwShareLog.logDetail(TAG, "dialogDismiss.");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Passes the collected names and total size to the picker; the request code lets the delayed
     * result be matched in handleActivityResult.
     */
    private void openFolderPicker() {
        Intent intent = new Intent("com.huawei.hidisk.action.PICK_PATH");
        intent.putStringArrayListExtra("key_pick_file_name", fileNames);
        intent.putExtra("key_pick_total_size", totalSize);
        intent.putExtra("key_pick_folder_types", new int[] {0});
        intent.putExtra("key_pick_package_name", "com.huawei.android.instantshare");
        intent.setType("*/*");
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    private void onDismissed() {
        HwShareLog.logDetail(TAG, "handleDismiss");
        finish();
    }

    private void dismissDialogIfShowing() {
        if (dialog != null) {
            dismissDialog();
        }
    }

    /**
     * Reapplies the dialog window's current attributes after a configuration change, returning
     * quietly if no dialog or window exists yet.
     */
    private void updateDialogWindow() {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams windowManager = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(windowManager);
    }

    /**
     * Builds the dialog at most once; later calls return at the top, so onNewIntent only refreshes
     * the content view of the existing dialog.
     */
    private void showSaveDialog() {
        if (dialog != null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener hideClickListener = new HideClickListener();
        DialogInterface.OnClickListener cancelClickListener = new CancelClickListener();
        builder.setPositiveButton(this.getResources().getString(R.string.accept_info_hide), hideClickListener);
        builder.setNegativeButton(this.getResources().getString(R.string.accept_info_cancel), cancelClickListener);
        builder.setOnDismissListener(dismissListener);
        Window window = this.getWindow();
        // The dialog is stored before the finishing checks, so a later call returns early even
        // when this one stopped without showing it.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        if (this.isFinishing() || this.isDestroyed() || dialog.isShowing()) {
            return;
        }
        if (window == null) {
            HwShareLog.logError(TAG, "window is null.");
            return;
        }
        if (this.wideColorGamut) {
            HwShareLog.logDetail(TAG, "Dialog set wide color");
            ShareUiUtils.setWideColorMode(window);
        }
        ShareUtils.collapseStatusBar(this.getApplicationContext());
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Clears one extended flag on the activity's own window params before they are written
        // back; the dialog window is not changed here.
        new WindowManagerEx.LayoutParamsEx(layoutParams).clearHwFlags(33554432);
        window.setAttributes(layoutParams);
        View contentView = createProgressView();
        dialog.setView(contentView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Inflates the layout once and reuses it, re-binding the progress views each call; the tip
     * gets the file count as quantity and a localized size string, e.g. two files of 1,500,000
     * bytes pass 2 and the formatted size of 3,000,000 bytes.
     */
    private View createProgressView() {
        if (contentView == null) {
            contentView = layoutInflater.inflate(R.layout.save_as_layout, null);
        }
        progressBar = contentView.findViewById(R.id.save_progress);
        progressValue = contentView.findViewById(R.id.save_progress_value);
        updateProgressBarSize();
        if (fileNames != null) {
            TextView tip = this.contentView.findViewById(R.id.save_tip);
            tip.setText(getResources().getQuantityString(R.plurals.save_tip, fileNames.size(), fileNames.size(), Formatter.formatFileSize(getApplicationContext(), totalSize)));
        }
        return contentView;
    }

    /**
     * After a Cancel, pending picker results are removed so a queued result cannot reach
     * handleActivityResult and start a save.
     */
    @Override
    public void finish() {
        HwShareLog.logDetail(TAG, "finish.");
        super.finish();
        if (resultHandler != null && cancelWithDelete) {
            resultHandler.removeMessages(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HwShareLog.logDetail(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The request code rides in arg1 and the result code in arg2; the message is handled 50 ms
        // later by ActivityHandler.
        Message msg = resultHandler.obtainMessage(0, requestCode, resultCode, data);
        resultHandler.sendMessageDelayed(msg, 50);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwShareLog.logDetail(TAG, "onConfigurationChanged is land screen:", Boolean.valueOf(UiUtil.isLandscape(this)));
        updateDialogWindow();
        updateProgressBarSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HwShareLog.logDetail(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        this.wideColorGamut = getResources().getConfiguration().isScreenWideColorGamut();
        if (wideColorGamut) {
            ShareUiUtils.setWideColorMode(getWindow());
        }
        mHandler = new Handler();
        sessionId = null;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        this.closeDialogReceiver = new CloseDialogReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered here and unregistered in onDestroy; it dismisses the dialog when the home or
        // recent-apps key closes system dialogs.
        this.registerReceiver(closeDialogReceiver, filter);
        this.shareManager = SaveAsManager.getInstance(this);
        // The manager is shared through getInstance; onDestroy clears the callback so it no longer
        // calls into this activity.
        this.shareManager.setCallback(this);
        dismissListener = new DismissListener();
        layoutInflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        if (intent == null || layoutInflater == null || fileNames == null || filePaths == null) {
            finish();
        } else {
            // progress of a save already running, -1 when a new file is to be saved
            int fileHandle = IntentUtils.getIntExtraSafe(intent, "previewProgress", -1);
            // A value other than -1 means a save is already running and this value is its current
            // progress.
            if (fileHandle != -1) {
                sessionId = IntentUtils.getStringExtraOrNull(intent, "previewSessionID");
                fileNames = IntentUtils.getStringArrayListExtraSafe(intent, "fileList");
                filePaths = IntentUtils.getStringArrayListExtraSafe(intent, "filePathList");
                totalSize = IntentUtils.getLongExtraSafe(intent, "FileTotalSize", 0L);
                firstPath = IntentUtils.getStringExtraOrNull(intent, "FirstPath");
                // Any missing value, the literal string "null", or a total size of 0 ends the
                // activity without showing anything.
                if (TextUtils.isEmpty(sessionId) || "null".equalsIgnoreCase(sessionId) || fileNames == null
                        || fileNames.isEmpty() || filePaths == null || filePaths.isEmpty() || totalSize == null
                        || totalSize == 0 || TextUtils.isEmpty(firstPath) || "null".equalsIgnoreCase(firstPath)) {
                    HwShareLog.logError(TAG, "Failed to display the progress page because the parameter is incorrect.");
                    finish();
                    return;
                }
                showSaveDialog();
                // Shows the dialog at the passed progress, e.g. 40 appears as 40%.
                updateProgress(fileHandle);
            } else {
                // the intent describes one file to be saved
                addFileFromIntent(intent);
                // addFileFromIntent calls finish on invalid extras; this check stops the dialog
                // and picker from opening in that case.
                if (isFinishing()) {
                    return;
                }
                showSaveDialog();
                openFolderPicker();
            }
        }
    }

    @Override
    protected void onDestroy() {
        HwShareLog.logDetail(TAG, "onDestroy.");
        // Dismissing here fires the dismiss listener, which calls finish on an activity that is
        // already finishing.
        dismissDialog();
        if (closeDialogReceiver != null) {
            this.unregisterReceiver(closeDialogReceiver);
        }
        if (dialog != null) {
            dialog.dismiss();
            // Dropping the reference lets showSaveDialog build a new dialog if it is ever called
            // again.
            dialog = null;
        }
        if (shareManager != null) {
            shareManager.setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HwShareLog.logDetail(TAG, "onNewIntent.");
        // A progress intent reaching the running instance finishes it instead of switching to that
        // session.
        if (intent == null || IntentUtils.getIntExtraSafe(intent, "previewProgress", -1)
                != -1) {
            finish();
            return;
        }
        // Appends to the existing lists, so several files can be saved together; each one opens
        // the picker, and only the last result is acted on.
        addFileFromIntent(intent);
        if (isFinishing()) {
            return;
        }
        // Refreshes the tip for the new count and total size without rebuilding the dialog.
        createProgressView();
        openFolderPicker();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If one of the listed screens is now on top, the dialog is dismissed, which also finishes
        // this activity, unless the user already pressed a button.
        String topActivityName = FaUtils.getTopActivityClassName();
        if (TextUtils.isEmpty(topActivityName) || "null".equalsIgnoreCase(topActivityName)) {
            return;
        }
        if (topActivityName.equals(PreviewInfoActivity.class.getName())
                || topActivityName.equals(FailResultActivity.class.getName())
                || topActivityName.equals(PreviewInfoFaActivity.class.getName())
                || topActivityName.equals(ReplicationActivity.class.getName())
                || topActivityName.equals(PreviewInfoDirectArrivalActivity.class.getName())
                || topActivityName.equals(SelectOpenApkActivity.class.getName())) {
            if (userCancelled) {
                return;
            }
            dismissDialogIfShowing();
        }
    }

    private class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logWarn(TAG, "PreviewDialog on Dismiss");
            onDismissed();
        }
    }

    private class HideClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Hide does not cancel the manager, so a save in progress is not stopped, and finish
            // keeps any queued picker results.
            userCancelled = true;
            cancelWithDelete = false;
            dismissDialog();
        }
    }

    private class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            userCancelled = true;
            cancelWithDelete = true;
            // Tells the shared manager to stop and marks cancelWithDelete so finish drops queued
            // picker results.
            shareManager.setCancelled(true);
            dismissDialog();
        }
    }

    private void updateProgressBarSize() {
        // Only a big font scale changes the size: the large and huge scales get their own
        // dimensions, and any other big scale keeps the layout size.
        if (!ShareUiUtils.isFontScaleBig(this)) {
            return;
        }
        if (progressBar == null) {
            return;
        }
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        if (ShareUiUtils.isFontScaleLarge(this)) {
            params.width = this.getResources().getDimensionPixelSize(R.dimen.preview_info_eclipse_progress_bar_width_second);
            params.height = this.getResources().getDimensionPixelSize(R.dimen.preview_info_eclipse_progress_bar_height_second);
        } else if (ShareUiUtils.isFontScaleHuge(this)) {
            params.width = this.getResources().getDimensionPixelSize(R.dimen.preview_info_eclipse_progress_bar_width_third);
            params.height = this.getResources().getDimensionPixelSize(R.dimen.preview_info_eclipse_progress_bar_height_third);
        } else {
            HwShareLog.logDetail(TAG, "first large gear, no need to change");
        }
        progressBar.setLayoutParams(params);
    }

    class CloseDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = IntentUtils.getStringExtraOrNull(intent, "reason");
                if (reason == null) {
                    return;
                }
                // the home key or the recent apps key is clicked
                if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                    dismissDialog();
                } else {
                    HwShareLog.logDetail(TAG, "Nothing To Do");
                }
            }
        }
    }

    private void addFileFromIntent(Intent intent) {
        if (intent == null) {
            HwShareLog.logDetail(TAG, "intent is null");
            return;
        }
        // sessionId is overwritten on every call, so the session from the latest intent is the one
        // passed to saveAs.
        sessionId = IntentUtils.getStringExtraOrNull(intent, "previewSessionID");
        String filePath = IntentUtils.getStringExtraOrNull(intent, "filePath");
        String fileMineType = IntentUtils.getStringExtraOrNull(intent, "fileMineType");
        String fileName = IntentUtils.getStringExtraOrNull(intent, "fileName");
        long fileSize = IntentUtils.getLongExtraSafe(intent, "fileSize", 0L);
        // The literal string "null", a mime type of "no_type", or a size of zero or less rejects
        // the intent and finishes the activity.
        if (TextUtils.isEmpty(sessionId) || "null".equalsIgnoreCase(sessionId)
                || TextUtils.isEmpty(filePath) || "null".equalsIgnoreCase(filePath)
                || TextUtils.isEmpty(fileMineType) || "null".equalsIgnoreCase(fileMineType)
                || "no_type".equals(fileMineType)
                || TextUtils.isEmpty(fileName) || "null".equalsIgnoreCase(fileName)
                || fileSize <= 0 || fileNames == null || filePaths == null) {
            finish();
            return;
        }
        fileNames.add(fileName);
        filePaths.add(filePath);
        // totalSize is a boxed Long that is unboxed, added to and reboxed, e.g. 1,000 plus 2,500
        // gives 3,500.
        totalSize += fileSize;
    }

    @Override
    public void onComplete() {
        HwShareLog.logDetail(TAG, "save success");

        dismissDialog();
    }

    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
    }

    /**
     * Progress is a percentage from 0 to 100; dividing by 100 makes the fraction the percent
     * formatter expects, e.g. 37 becomes 0.37 and is shown as 37%.
     */
    private void updateProgress(int progress) {
        if (mHandler == null) {
            HwShareLog.logError(TAG, "mHandler is null");
            return;
        }
        mHandler.post(() -> {
            if (progressBar != null && progressValue != null) {
                progressBar.setProgress(progress, false, false, 0);
                progressValue.setText(NumberFormat.getPercentInstance().format((float) progress / 100));
            }
        });
    }

    @Override
    public void onError() {
        HwShareLog.logDetail(TAG, "save fail");
        // Calls ShareUiUtils.jumpToHidisk with null, then dismisses the dialog, which finishes the
        // activity.
        ShareUiUtils.jumpToHidisk(null);
        dismissDialog();
    }

    /**
     * Used by each failure branch of handleActivityResult; the toast is posted to the main thread
     * before the activity finishes.
     */
    private void showSaveFailure(String contentString) {
        ShareUiUtils.jumpToHidisk(null);
        ShareUiUtils.showToastOnMainThread(getApplicationContext(), contentString);
        finish();
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        HwShareLog.logDetail(TAG, "handActivityResult");
        // if save more than one file, only the result of the last file is handled
        if (fileNames == null || ++resultCount != fileNames.size()) {
            HwShareLog.logDetail(TAG, "save more than one file, invalid result return");
            return;
        }
        if (requestCode != PICK_REQUEST_CODE) {
            HwShareLog.logError(TAG, "requestCode wrong");
            finish();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            HwShareLog.logDetail(TAG, "do not select folder");
            finish();
            return;
        } else {
            HwShareLog.logDetail(TAG, "result is ok");
        }
        // A successful result without data returns without finishing, leaving the dialog on
        // screen.
        if (intent == null) {
            return;
        }
        try {
            // the action when finish picking the folder
            intent.setExtrasClassLoader(this.getClass().getClassLoader());
            ArrayList< Uri > tmpUriList = intent.getParcelableArrayListExtra("pick_path_return");
            if (tmpUriList == null || tmpUriList.isEmpty()) {
                HwShareLog.logDetail(TAG, "invalid path");
                showSaveFailure(getResources().getString(R.string.save_as_fail));
                return;
            }
            Uri tmpUri = tmpUriList.get(0);
            firstPath = tmpUri.getPath();
            // Free space is checked on the mount holding the chosen file's parent directory
            // against the total size of all queued files.
            if (firstPath == null
                    || !ShareAppUtils.hasEnoughSpace(ShareAppUtils.getMountPath(new File(firstPath).getParent()), totalSize)) {
                HwShareLog.logDetail(TAG, "Insufficient storage space or is saving.");
                showSaveFailure(getResources().getString(R.string.save_as_fail));
                return;
            }
            if (MemoryMonitor.getInstance().isSaving()) {
                HwShareLog.logDetail(TAG, "is saving");
                showSaveFailure(getResources().getString(R.string.save_as_later));
                return;
            }
            // Clears a cancel flag left by an earlier Cancel before the new save starts.
            shareManager.setCancelled(false);
            shareManager.saveAs(tmpUriList, new FileTransferInfo(fileNames, filePaths, firstPath, totalSize), sessionId);
        } catch (BadParcelableException | IndexOutOfBoundsException e) {
            HwShareLog.logError(TAG, "BadParcelableException");
        }
    }
}
