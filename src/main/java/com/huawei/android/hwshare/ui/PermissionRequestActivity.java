/*
 * Shows a consent dialog. If the user agrees, it records that the dialog need not appear again and
 * asks a service in the same package to change discoverable status. The activity exists only to
 * host the dialog, so agree, cancel, dismissal and pause all end in finish().
 */
package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

public class PermissionRequestActivity extends Activity {
    /**
     * The listeners are built once per activity instance and handed to the dialog builder in
     * showPermissionDialog.
     */
    private DialogInterface.OnClickListener positiveListener = new PositiveClickListener();

    private DialogInterface.OnClickListener negativeListener = new NegativeClickListener();

    private DialogInterface.OnDismissListener dismissListener = new PermissionDismissListener();

    /**
     * Sends the status-change intent with new_status 1 to this package only. A failing
     * startService, including a SecurityException, is only logged, so the caller goes on to finish
     * either way.
     */
    private void openDiscoverable() {
        HwShareLog.logDetail("PermissionRequestActivity", "doOpenDiscoverable");
        Intent intent = new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS");
        intent.putExtra("new_status", 1);
        intent.setPackage(getPackageName());
        try {
            startService(intent);
        } catch (SecurityException exception) {
            HwShareLog.logError("PermissionRequestActivity", "startService occur SecurityException:" + exception.getLocalizedMessage());
        } catch (Exception e) {
            HwShareLog.logError("PermissionRequestActivity", "startService occur some exception Exception");
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Feature id 1 removes the title bar, and it must be requested before any content is
        // added.
        requestWindowFeature(1);
        showPermissionDialog();
        HwShareLog.logDetail("PermissionRequestActivity", "onCreate");
    }

    @Override
    protected void onPause() {
        super.onPause();
        HwShareLog.logDetail("PermissionRequestActivity", "onPause");
        // Finishing on pause means the dialog does not outlive the user switching away; showing it
        // again needs a new launch.
        finish();
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.permission_alart_dialogue_agree_1), this.positiveListener);
        builder.setNegativeButton(getResources().getString(R.string.permission_alart_dialogue_cancel_1), this.negativeListener);
        builder.setOnDismissListener(this.dismissListener);
        AlertDialog dialog = builder.create();
        dialog.setView(LayoutInflater.from(this).inflate(R.layout.layout_isntantshare_dialog_content, null), 0, 0, 0, 0);
        // The dialog is not shown on a finishing or destroyed activity, which then has nothing
        // left to display.
        if (!isFinishing() && !isDestroyed() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Mode 0 is private. The flag goes to false in instantshare_pref, and apply() writes
            // it in the background while the activity goes on to finish.
            SharedPreferences.Editor editor = PermissionRequestActivity.this.getSharedPreferences("instantshare_pref", 0).edit();
            editor.putBoolean("should_show_permission_dialogue", false);
            editor.apply();
            PermissionRequestActivity.this.openDiscoverable();
            PermissionRequestActivity.this.finish();
        }
    }

    private class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionRequestActivity.this.finish();
        }
    }

    private class PermissionDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logDetail("PermissionRequestActivity", "OnDismiss");
            // AlertDialog buttons also dismiss the dialog, so finish() can be reached twice, from
            // the click and from here.
            PermissionRequestActivity.this.finish();
        }
    }
}
