/*
 * Keeps the transfer progress dialog, and the per-device state behind it, in one lazily created
 * singleton. Devices enter pendingDevices through addDevice and move into finishedDevices, keyed
 * by device id, through updateDeviceResult. These collections and the cached file count and size
 * outlive the dialog, so startProgress and showFailedDialog can rebuild a fresh dialog from them.
 * The dialog's views are held only while it exists, and every UI update is skipped when they are
 * null. updateFinishStatus chooses between resetting everything, swapping to the neutral button,
 * or closing the dialog after three seconds.
 */
package com.huawei.android.hwshare.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FloatProgressManager {

    /**
     * Guards pendingDevices and the checks that move a device between the two collections; some
     * reads and writes of finishedDevices happen outside this lock.
     */
    private final Object lock = new Object();

    /**
     * Keyed by ShareUtils.getDeviceId, so a later object for the same device replaces the stored
     * one.
     */
    private ConcurrentHashMap<String, NearByDeviceEx> finishedDevices = new ConcurrentHashMap<String, NearByDeviceEx>();

    /**
     * Devices still sending, in arrival order; a LinkedList, so every access holds lock.
     */
    private List<NearByDeviceEx> pendingDevices = new LinkedList<>();

    /**
     * Incremented only by updateDeviceResult with status 107 and needCount true; it is only logged
     * and is cleared by resetState.
     */
    private int successDeviceCount = 0;

    private boolean finished = false;

    /**
     * When the dialog is not showing, handleFinishWhenShowing dismisses and resets only if this is
     * true.
     */
    private boolean waitingConfirm = false;

    int uiMode = 0;

    /**
     * Cached by updateFileInfo even while no dialog exists, so a newly built dialog shows the last
     * count and size.
     */
    private int fileNum = 0;

    private long fileSizeBytes = 0L;

    /**
     * Registered in showProgressDialog and unregistered in dismissProgressDialog, so it listens
     * only while a dialog exists.
     */
    private BroadcastReceiver configReceiver = new ConfigChangeReceiver(this);

    private FloatProgressManager() {
    }

    /**
     * Null after dismissProgressDialog; showRetryButton dereferences it without a check.
     */
    AlertDialog progressDialog = null;

    /**
     * Both views belong to the current dialog and are nulled on dismiss, so later updates change
     * only stored data.
     */
    private TextView sendingInfoText = null;

    private FloatContentUsersListView userListView = null;

    private IInstantshareWidgetService service;

    /**
     * Bound by the first startProgress or showFailedDialog call with a non-null context, and kept
     * until resetState.
     */
    Context context = null;

    /**
     * Neutral button handler: updateFinishStatus(false, false) dismisses the dialog and resets all
     * stored transfer state.
     */
    private class FinishClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            updateFinishStatus(false, false);
            DataReport.reportClick("ok");
        }
    }

    /**
     * Keeps references to the dialog's text and user list. Returns null when no inflater or layout
     * is available, which showProgressDialog treats as failure.
     */
    private View createProgressView(Context context) {
        HwShareLog.logDetail("FloatProgress", "initProgressView.");
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            HwShareLog.logWarn("FloatProgress", "inflater is null.");
            return null;
        }
        View progressView = inflater.inflate(R.layout.float_layout_progress_dialog, null);
        if (progressView == null) {
            HwShareLog.logWarn("FloatProgress", "cannot inflate progressView.");
            return progressView;
        }

        sendingInfoText = progressView.findViewById(R.id.hw_share_sending_files_info);
        userListView = progressView.findViewById(R.id.float_listview_content_user_list);
        TextView titleText = progressView.findViewById(R.id.float_progress_title);
        titleText.setText(context.getResources().getString(R.string.default_content_disabled_title_1));

        uiMode = context.getResources().getConfiguration().uiMode;
        return progressView;
    }

    /**
     * Swaps to the neutral button and schedules a close after 3000 ms. The lambda captures the
     * dialog shown now and closes it only if that dialog is still current and showing, so a dialog
     * rebuilt meanwhile is not closed by the old timer.
     */
    private void showSuccessDialog() {
        HwShareLog.logDetail("FloatProgress",
                "Create succss dialog, mSuccessDeviceCount=" + successDeviceCount);
        if (context == null) {
            HwShareLog.logError("FloatProgress", "Context is null.");
            return;
        }
        showRetryButton();
        Handler handler = new Handler(Looper.getMainLooper());
        AlertDialog shownDialog = progressDialog;
        handler.postDelayed(() -> {
            if (progressDialog == shownDialog && isDialogShowing()) {
                dismissProgressDialog();
            }
        }, 3000);
    }

    /**
     * Reached when finishFlag is true. A showing dialog only swaps to the neutral button.
     * Otherwise state is reset only if waitingConfirm is set; if not, it is kept so
     * showFailedDialog can later rebuild the list from it.
     */
    private void handleFinishWhenShowing() {
        if (isDialogShowing()) {
            showRetryButton();
        } else {
            if (waitingConfirm) {
                dismissProgressDialog();
                resetState();
            } else {
                HwShareLog.logDetail("FloatProgress", "Failed, waiting confirmed.");
            }
        }
    }

    /**
     * Reached when finishFlag is false: an open dialog gets the neutral button and closes itself
     * after three seconds, and with no open dialog everything is reset at once.
     */
    private void handleFinishWhenHidden() {
        if (isDialogShowing()) {
            showSuccessDialog();
        } else {
            dismissProgressDialog();
            resetState();
        }
    }

    /**
     * Pending devices are added under lock, then each finished device is added with its saved
     * status and value replayed; 107 or 105 is shown as a success. needCount is false, so a
     * rebuild never adds to successDeviceCount.
     */
    private void refreshUserList() {
        if (userListView == null) {
            HwShareLog.logWarn("FloatProgress", "mUserListLayout is null, cannot init user data.");
            return;
        }

        synchronized (lock) {
            for (NearByDeviceEx device : pendingDevices) {
                userListView.addUser(device, service);
            }
        }

        // updateDeviceResult re-puts each device under its own key during this loop;
        // ConcurrentHashMap iterators are weakly consistent, so this does not throw.
        for (NearByDeviceEx device : finishedDevices.values()) {
            if (device == null) {
                continue;
            }
            userListView.addUser(device, service);
            int status = device.getStatus();
            updateDeviceProgress(device,status, device.getStatusValue());
            if (status == 107 || status == 105) {
                updateDeviceResult(device, status, true, false);
            } else {
                updateDeviceResult(device, status, false, false);
            }
        }
    }

    /**
     * The permission argument limits delivery to senders holding it, and the null handler delivers
     * on the main thread.
     */
    private void registerConfigReceiver() {
        if (context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(configReceiver,
                filter, "com.huawei.instantshare.permission.HUAWEI_INSTANTSHARE", null);
    }

    /**
     * Leaves the dialog alone, so callers dismiss first; dismissing after this would skip
     * unregistering the receiver, which needs context.
     */
    private void resetState() {
        synchronized (lock) {
            pendingDevices.clear();
        }
        finishedDevices.clear();
        fileSizeBytes = 0L;
        fileNum = 0;
        successDeviceCount = 0;
        finished = false;
        context = null;
        setFinishedAndFailed(false);
    }

    /**
     * Hides the positive hide button and shows the neutral one; buttons exist only after show, and
     * progressDialog must be non-null.
     */
    private void showRetryButton() {
        progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered; it is caught
     * and logged so dismissal continues.
     */
    private void unregisterConfigReceiver() {
        if (context == null) {
            return;
        }
        try {
            context.unregisterReceiver(configReceiver);
        } catch (IllegalArgumentException e) {
            HwShareLog.logError("FloatProgress", "unregisterReceiver error.");
        }
    }

    /**
     * Class initialization creates the single instance on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final FloatProgressManager INSTANCE = new FloatProgressManager();
    }

    public static FloatProgressManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Later contexts are ignored until resetState clears the bound one; a null argument leaves
     * context null.
     */
    private void bindContext(Context appContext) {
        if (context == null) {
            if (appContext == null) {
                HwShareLog.logError("FloatProgress", "Context is null.");
                return;
            }
            context = appContext;
        }
    }

    /**
     * TYPE_APPLICATION_OVERLAY lets the dialog appear without an activity window. If the view
     * cannot be built, progressDialog is left unchanged, so callers check it afterwards.
     */
    private void showProgressDialog(Context appContext) {
        View progressView = createProgressView(appContext);
        if (progressView == null) {
            HwShareLog.logWarn("FloatProgress", "progressView is null, cannot create dialog");
            return;
        }

        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(appContext, R.style.Theme_Emui_Dialog);
        progressDialogBuilder.setView(progressView);
        progressDialogBuilder.setPositiveButton(appContext.getResources()
                        .getString(R.string.accept_info_hide),
                new HideDialogListener(this));
        progressDialogBuilder.setNeutralButton(appContext.getResources()
                        .getString(R.string.preview_printer_busy_know),
                new FinishClickListener());
        progressDialog = progressDialogBuilder.create();
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        progressDialog.show();

        // Starts in sending mode: hide button visible, neutral button gone.
        progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);

        registerConfigReceiver();
    }

    public void startProgress(Context appContext, NearByDeviceEx device, int curProgress, int status) {
        bindContext(appContext);
        if (context == null) {
            return;
        }
        // 确保progress弹窗的单实例
        dismissProgressDialog();
        showProgressDialog(context);
        if (progressDialog == null) {
            return;
        }
        refreshUserList();
        updateFileInfo(fileNum, fileSizeBytes);
        // 刷新用可界面
        updateDeviceProgress(device, 1, curProgress);
        // Progress travels under status 1, then the device's own status with value 0; for example,
        // progress 40 and status 103 give updateStatus(device, 1, 40) then updateStatus(device,
        // 103, 0).
        updateDeviceProgress(device, status, 0);
    }

    /**
     * Can be called with no dialog; view references are nulled in every case.
     */
    public void dismissProgressDialog() {
        HwShareLog.logDetail("FloatProgress", "Remove progressDialog");
        if (progressDialog != null) {
            unregisterConfigReceiver();
            progressDialog.dismiss();
            progressDialog = null;
        }
        userListView = null;
        sendingInfoText = null;
    }

    /**
     * Reuses an open dialog, otherwise builds and fills a new one; in both cases it shows the
     * neutral button.
     */
    public void showFailedDialog(Context appContext) {
        HwShareLog.logDetail("FloatProgress", "Create failed dialog.");

        bindContext(appContext);
        if (context == null) {
            return;
        }

        if (progressDialog == null) {
            showProgressDialog(context);
            if (progressDialog == null) {
                return;
            }
            refreshUserList();
            updateFileInfo(fileNum, fileSizeBytes);
        }
        showRetryButton();
    }

    /**
     * Removes only a pending device; a finished device stays listed.
     */
    public void removeDevice(NearByDeviceEx device) {
        if (device == null) {
            return;
        }
        synchronized (lock) {
            if (!pendingDevices.contains(device)) {
                return;
            }
            pendingDevices.remove(device);
        }
        if (userListView == null) {
            return;
        }
        userListView.removeUser(device);
    }

    /**
     * fileNum picks the plural form and is also the first format argument;
     * Formatter.formatFileSize supplies the readable size as the second.
     */
    public void updateFileInfo(int fileNum, long fileSize) {
        HwShareLog.logInfo("FloatProgress", "updateShareFileInfo: fileNum="
                + fileNum + ", fileSizeBytes=" + fileSize);
        fileSizeBytes = fileSize;
        this.fileNum = fileNum;
        if (sendingInfoText == null) {
            return;
        }
        if (context == null) {
            return;
        }
        String message = context.getResources().getQuantityString(R.plurals.hw_share_sending_files_info,
                fileNum, fileNum, Formatter.formatFileSize(context, fileSize));
        sendingInfoText.setText(message);
    }

    public boolean isDialogShowing() {
        return (progressDialog != null) && progressDialog.isShowing();
    }

    /**
     * A device id found in finishedDevices moves the device back to the end of pendingDevices.
     * Otherwise an equal pending entry is replaced in place, keeping its position, or the device
     * is appended.
     */
    public void addDevice(NearByDeviceEx device) {
        if (device == null || TextUtils.isEmpty(ShareUtils.getDeviceId(device))) {
            HwShareLog.logError("FloatProgress", "addDevice, device is null");
            return;
        }
        String deviceId = ShareUtils.getDeviceId(device);

        synchronized (lock) {
            if (finishedDevices.keySet().contains(deviceId)) {
                finishedDevices.remove(deviceId);
                pendingDevices.add(device);
            } else {
                if (pendingDevices.contains(device)) {
                    pendingDevices.set(pendingDevices.indexOf(device), device);
                } else {
                    pendingDevices.add(device);
                }
            }
        }

        if (userListView == null) {
            return;
        }
        userListView.addUser(device, service);
    }

    /**
     * A finished device takes the stored status and value, and a pending one replaces its equal
     * entry. A device in neither collection is ignored, including by the list view.
     */
    public void refreshDevice(NearByDeviceEx device, int status) {
        HwShareLog.logInfo("FloatProgress", "color changed, refreshDevice " + status);
        if (device == null) {
            HwShareLog.logError("FloatProgress", "refreshDevice, device is null");
            return;
        }
        String deviceId = ShareUtils.getDeviceId(device);
        if (TextUtils.isEmpty(deviceId)) {
            HwShareLog.logWarn("FloatProgress", "deviceId is empty");
            return;
        }

        synchronized (lock) {
            if (finishedDevices.keySet().contains(deviceId)) {
                NearByDeviceEx finishedDevice = finishedDevices.get(deviceId);
                if (finishedDevice == null) {
                    HwShareLog.logWarn("FloatProgress",
                            "deviceId is in finished list, but device is null");
                    return;
                }
                device.setStatus(finishedDevice.getStatus(), finishedDevice.getStatusValue());
                finishedDevices.put(deviceId, device);
            } else {
                if (pendingDevices.contains(device)) {
                    pendingDevices.set(pendingDevices.indexOf(device), device);
                } else {
                    // 既不在等待列表也不在完成列表，异常情况
                    HwShareLog.logDetail("FloatProgress",
                            "device is not in sending or finished list");
                    return;
                }
            }
        }
        if (userListView == null) {
            return;
        }
        userListView.refreshDevice(device, status);
    }

    /**
     * Nothing is stored here, so progress sent while no dialog exists is not replayed later.
     */
    public void updateDeviceProgress(NearByDeviceEx device, int status, int updateValue) {
        if (userListView == null) {
            return;
        }
        userListView.updateStatus(device, status, updateValue);
    }

    public void setService(IInstantshareWidgetService service) {
        this.service = service;
    }

    /**
     * With show false, everything is dismissed and reset. With show true, finishFlag true goes to
     * handleFinishWhenShowing and false goes to handleFinishWhenHidden.
     */
    public void updateFinishStatus(boolean show, boolean finishFlag) {
        HwShareLog.logInfo("FloatProgress", "Update finish status:" + show + finishFlag);
        finished = finishFlag;

        if (!show) {
            dismissProgressDialog();
            setFinishedAndFailed(false);
            resetState();
        } else {
            if (finished) {
                handleFinishWhenShowing();
            } else {
                handleFinishWhenHidden();
            }
        }
    }

    /**
     * result only sets how the list view marks the device; success counting depends on status and
     * needCount.
     */
    public void updateDeviceResult(NearByDeviceEx device, int status, boolean result, boolean needCount) {
        HwShareLog.logInfo("FloatProgress", "updateDevRes:status="
                + status + ",res=" + result + ",ref=" + needCount);

        if (device == null) {
            return;
        }
        String deviceId = ShareUtils.getDeviceId(device);
        if (TextUtils.isEmpty(deviceId)) {
            HwShareLog.logWarn("FloatProgress", "deviceId is empty");
            return;
        }
        moveToFinished(deviceId, device);
        if (status == 107 && needCount) { // 计算成功完成的设备个数，根据status属性判断成功、失败
            successDeviceCount++;
        }
        if (userListView == null) {
            return;
        }
        userListView.updateFinishedStatus(device, result);
    }

    /**
     * Checks pending first, then finished, copies the stored color and small icon color onto the
     * incoming object, and stores that object under deviceId. An unknown device is still stored,
     * keeping its own colors.
     */
    private void moveToFinished(String deviceId, NearByDeviceEx device) {
        NearByDeviceEx finishedDevice = null;
        synchronized (lock) {
            if (pendingDevices.contains(device)) {
                int index = pendingDevices.indexOf(device);
                if (index >= 0 && index <= pendingDevices.size() - 1) {
                    finishedDevice = pendingDevices.get(index);
                }
                pendingDevices.remove(device);
            } else if (finishedDevices.keySet().contains(deviceId)) {
                finishedDevice = finishedDevices.get(deviceId);
            } else {
                HwShareLog.logWarn("FloatProgress",
                        "finishedDevice is not in sending or finished list");
            }
        }

        if (finishedDevice != null) {
            device.setColor(finishedDevice.getColor());
            device.setSmallIconColor(finishedDevice.getSmallIconColor());
        }
        finishedDevices.put(deviceId, device);
    }

    /**
     * Sets waitingConfirm; FloatWindowManager sets it true when the ball is removed while the
     * dialog is showing.
     */
    public void setFinishedAndFailed(boolean finished) {
        this.waitingConfirm = finished;
    }
}
