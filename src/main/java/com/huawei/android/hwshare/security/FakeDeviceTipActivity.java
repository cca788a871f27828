/*
 * Shows one title-less alert dialog whose message is a formatted string built around the
 * DeviceName extra of the launching intent. The activity lives only as long as that dialog: the OK
 * button, any dismissal and onPause all call finish. onDestroy dismisses and drops the dialog so
 * it closes together with the activity.
 */
package com.huawei.android.hwshare.security;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.ui.InsetsAwareActivity;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

public class FakeDeviceTipActivity extends InsetsAwareActivity {
    private static final String TAG = "FakeDeviceTipActivity";

    /**
     * Built once in onCreate and cleared in onDestroy; the null check in onCreate keeps a second
     * dialog from being built on the same instance.
     */
    private AlertDialog mDialog;

    private DialogInterface.OnClickListener mClickNeutralListener = new NeutralClickListener();
    private DialogInterface.OnDismissListener mDismissListener = new DismissListener();

    private class NeutralClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwShareLog.logDetail(TAG, "OnClickNeutralButton");
            finish();
        }
    }

    private class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            HwShareLog.logDetail(TAG, "OnDismiss");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail(TAG, "onCreate");
        // Value 1 is Window.FEATURE_NO_TITLE, which must be requested before any content is added
        // to the window.
        requestWindowFeature(1);
        if (getResources().getConfiguration().isScreenWideColorGamut()) {
            ShareUiUtils.setWideColorMode(getWindow());
        }
        ShareUiUtils.setImmersiveWindow(getWindow());
        LayoutInflater inflater = LayoutInflater.from(this);
        if (inflater == null) {
            HwShareLog.logError(TAG, "inflater is null");
            finish();
            return;
        }
        if (this.mDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.alert_note_title);
            alertDialogBuilder.setNeutralButton(getResources().getString(R.string.error_dialogue_button_ok),
                    this.mClickNeutralListener);
            alertDialogBuilder.setOnDismissListener(this.mDismissListener);
            this.mDialog = alertDialogBuilder.create();
            View view = inflater.inflate(R.layout.fake_device_tip_dialog, null);
            TextView tv = (TextView) view.findViewById(R.id.tip);
            // The name is passed as the format argument of the tip string.
            String deviceName = IntentUtils.getStringExtraOrNull(getIntent(), "DeviceName");
            tv.setText(getResources().getString(R.string.unsafe_device_tip, deviceName));
            this.mDialog.setView(view, 0, 0, 0, 0);
            // show is skipped when the activity is already finishing or destroyed, since the
            // window the dialog would attach to is going away.
            if (!isFinishing() && !isDestroyed() && !this.mDialog.isShowing()) {
                this.mDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        HwShareLog.logDetail(TAG, "onDestroy");
        if (this.mDialog != null) {
            // Dismissing a showing dialog here also fires mDismissListener, which calls finish
            // again.
            this.mDialog.dismiss();
            this.mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HwShareLog.logDetail(TAG, "onPause");
        // Once the activity pauses, for example when another screen comes to the front, the tip is
        // closed rather than kept for later.
        finish();
    }
}
