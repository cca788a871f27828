/*
 * Shows a system-level confirmation dialog and turns the user's answer into a call to
 * UiUtil.openDiscoverableWithState, passing the share_state extra the activity was started with.
 * Confirming passes 1, and any other dismissal passes 0 unless stateChanged is already set. A
 * settings observer on instantshare_state feeds PromptHandler, which dismisses the dialog with
 * stateChanged set, so an outside state change closes the prompt without a call. Each path ends in
 * finish, and onDestroy unregisters the observer.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

import java.lang.ref.WeakReference;

public class PermissionRequestPromptActivity extends Activity {
    private static final String TAG = "PermissionRequestPromptActivity";

    private AlertDialog dialog;

    private DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();

    private DialogInterface.OnClickListener cancelListener = new CancelClickListener();

    private DialogInterface.OnDismissListener dismissListener = new OnDismissHandler();

    /**
     * Guards showDialog against building a second dialog; it is reset when the dialog is
     * dismissed.
     */
    private boolean dialogShown = false;

    /**
     * Set once a result has been applied or the state changed elsewhere; the dismiss handler then
     * skips its fallback call with 0.
     */
    private boolean stateChanged = false;

    private InstantShareStateObserver stateObserver;

    private int shareState;

    /**
     * Receives messages from the state observer; it holds the activity only weakly.
     */
    private Handler handler = new PromptHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HwShareLog.logDetail(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        showDialog();

        // Defaults to -1 when the extra is absent. It is read after showDialog, but still within
        // onCreate, so it is set before any button click can be handled.
        shareState = IntentUtils.getIntExtraSafe(getIntent(), "share_state", -1);

        // Registers once per instance; onDestroy unregisters the observer and clears the field.
        if (stateObserver == null) {
            stateObserver = new InstantShareStateObserver(this, handler);
            UiUtil.registerObserver(
                    this, stateObserver, Settings.Global.getUriFor("instantshare_state"));
        }
    }

    @Override
    protected void onDestroy() {
        HwShareLog.logDetail(TAG, "onDestroy");
        if (dialog != null) {
            dialog.dismiss();
        }

        UiUtil.unregisterObserver(this, stateObserver);
        stateObserver = null;
        super.onDestroy();
    }

    private void showDialog() {
        if (!dialogShown) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_settings_dialog_prompt, null);
            // The dialog is built on the application context, so its window is given
            // TYPE_SYSTEM_ALERT below instead of attaching to the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(getApplication(), R.style.Theme_PcSync_Dialog);
            builder.setTitle(R.string.alert_note_title);
            builder.setView(view);
            builder.setPositiveButton(getResources().getString(R.string.hwsync_btn_confirm), confirmListener);
            // The negative button has no listener, but the dialog still dismisses on click, so
            // OnDismissHandler runs with stateChanged false and passes 0.
            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
            builder.setOnDismissListener(dismissListener);
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            dialogShown = true;
        }
    }

    private void dismissDialog() {
        // Set before dismissing so the dismiss handler sees it and skips its call with 0.
        stateChanged = true;

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * With a weak reference, a message that arrives after the activity is gone is simply ignored.
     */
    private static class PromptHandler extends Handler {
        private final WeakReference<PermissionRequestPromptActivity> activityRef;

        PromptHandler(PermissionRequestPromptActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PermissionRequestPromptActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // What value 1 is a share-state change; arg1 is only logged, and the dialog is
                // closed.
                case 1:
                    HwShareLog.logDetail(TAG, "MSG_SHARE_STATE_CHANGE: " + msg.arg1);
                    activity.dismissDialog();
                    return;
                default:
                    HwShareLog.logError(TAG, "Exception case during handleMessage");
            }
        }
    }

    private class OnDismissHandler implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logDetail(TAG, "OnDismiss");
            if (!stateChanged) {
                UiUtil.openDiscoverableWithState(
                        getApplicationContext(), 0, true, true, shareState);
            }

            dialogShown = false;
            finish();
        }
    }

    private class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            UiUtil.openDiscoverableWithState(
                    getApplicationContext(), 1, true, true, shareState);

            // Set after the call so the dismissal that follows the click skips the fallback call
            // with 0.
            stateChanged = true;
            finish();
        }
    }

    private class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            finish();
        }
    }
}
