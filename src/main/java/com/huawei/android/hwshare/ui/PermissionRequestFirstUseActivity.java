/*
 * Hosts a first-use privacy dialog whose text comes from ShareUiUtils.getPrivacyDesc and which
 * carries a checkbox. onCreate reads share_state, share_mode and skip_dialog_prompt from the
 * launching intent. Agreeing saves the consent flags, the checkbox choice and a timestamp, then
 * opens discoverability with those values and starts Bluetooth. Both buttons and the dismiss
 * listener reset the global share_window_mode setting to 0 and finish the activity. The
 * positiveClicked flag tells the dismiss listener whether the original share state must be written
 * back.
 */
package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.hwshare.common.ShareSessionHelper;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.LocaleUtil;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import java.text.SimpleDateFormat;

public class PermissionRequestFirstUseActivity extends Activity {
    private AlertDialog dialog;
    private CheckBox checkBox;
    /**
     * shareState and shareMode are -1 when the intent or extra is missing, and they are passed on
     * unchanged to the settings and discoverability helpers.
     */
    private int shareState;
    private int shareMode;
    private DialogInterface.OnDismissListener dismissListener = new FirstUseDismissListener();
    private DialogInterface.OnClickListener negativeListener = new FirstUseNegativeClickListener();
    /**
     * AlertDialog dismisses itself after a button handler returns, so this flag is already true
     * when FirstUseDismissListener runs after an agree click.
     */
    private boolean positiveClicked = false;
    private DialogInterface.OnClickListener positiveListener = new FirstUsePositiveClickListener();
    private boolean skipDialogPrompt;

    private class FirstUseDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", " OnDismiss");
            Settings.Global.putInt(PermissionRequestFirstUseActivity.this.getContentResolver(), "share_window_mode", 0);
            // Cancel, back or any dismissal without agreeing writes the launch-time shareState
            // back. After agreeing, this write is skipped.
            if (!PermissionRequestFirstUseActivity.this.positiveClicked) {
                ShareUtils.putHwShareSettingsState(PermissionRequestFirstUseActivity.this.getApplicationContext(), PermissionRequestFirstUseActivity.this.shareState);
            }
            PermissionRequestFirstUseActivity.this.finish();
        }
    }

    private class FirstUseNegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", "click PermissionNegativeButton");
            Settings.Global.putInt(PermissionRequestFirstUseActivity.this.getContentResolver(), "share_window_mode", 0);
            PermissionRequestFirstUseActivity.this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fullscreen flag 1024 stays only on a landscape phone whose fold screen is not
        // expanded. Every other configuration clears it, matching the rule in onCreate.
        if (!UiUtil.isPhoneLandscape(this) || UiUtil.isFoldScreenExpanded()) {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", "onConfigurationChanged to set port screen");
            getWindow().clearFlags(1024);
            return;
        }
        HwShareLog.logDetail("PermissionRequestFirstUseActivity", "onConfigurationChanged to set landscape screen");
        getWindow().addFlags(1024);
    }

    private class FirstUsePositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean isShouldGetHicloudOwnerInfo = false;
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", "OnClickPositiveButton");
            // The checkbox state is stored as should_get_huawei_info.
            if (PermissionRequestFirstUseActivity.this.checkBox.isChecked()) {
                isShouldGetHicloudOwnerInfo = true;
            }
            SharedPreferences.Editor editor = PermissionRequestFirstUseActivity.this.getSharedPreferences("instantshare_pref", 0).edit();
            editor.putBoolean("should_show_dialogue_first_use", false);
            editor.putBoolean("agree_notice_in_nfc_version", true);
            editor.putBoolean("should_get_huawei_info", isShouldGetHicloudOwnerInfo);
            // The time is stored as text in yyyy-MM-dd HH:mm:ss form, using the default locale and
            // time zone.
            editor.putString("should_get_huawei_info_operate_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(System.currentTimeMillis())));
            // commit() writes synchronously, so the flags are stored before discoverability is
            // opened and the activity finishes.
            editor.commit();
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", "saved SharedPreferences data.");
            UiUtil.openDiscoverableWithState(PermissionRequestFirstUseActivity.this.getApplicationContext(), PermissionRequestFirstUseActivity.this.shareMode, true, PermissionRequestFirstUseActivity.this.skipDialogPrompt, PermissionRequestFirstUseActivity.this.shareState);
            ShareSessionHelper.startBluetooth();
            Settings.Global.putInt(PermissionRequestFirstUseActivity.this.getContentResolver(), "share_window_mode", 0);
            // Set before finish so that the dismissal that follows does not restore shareState.
            PermissionRequestFirstUseActivity.this.positiveClicked = true;
            PermissionRequestFirstUseActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content exists. A landscape phone also goes
        // fullscreen here.
        if (UiUtil.isPhoneLandscape(this) && !UiUtil.isFoldScreenExpanded()) {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", "to set landscape screen");
            requestWindowFeature(1);
            // 1024: fullscreen window flag
            getWindow().setFlags(1024, 1024);
        }
        // Requested for every orientation, so portrait also has no title bar.
        requestWindowFeature(1);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        Intent intent = getIntent();
        if (intent != null) {
            // The defaults are used when an extra is absent, and the same values are set below
            // when there is no intent at all.
            this.shareState = intent.getIntExtra("share_state", -1);
            this.shareMode = intent.getIntExtra("share_mode", -1);
            this.skipDialogPrompt = intent.getBooleanExtra("skip_dialog_prompt", false);
        } else {
            this.shareState = -1;
            this.shareMode = -1;
            this.skipDialogPrompt = false;
        }
        showPermissionDialog();
        HwShareLog.logDetail("PermissionRequestFirstUseActivity", "onCreate");
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog fires FirstUseDismissListener. Leaving through onStop
        // therefore also resets share_window_mode and, unless the user agreed, restores
        // shareState.
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            this.dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        HwShareLog.logDetail("PermissionRequestFirstUseActivity", "onStop");
        // Stopping finishes the activity, which leads through onDestroy to the dismissal cleanup.
        finish();
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.agree_btn), this.positiveListener);
        builder.setNegativeButton(getResources().getString(R.string.cancel), this.negativeListener);
        builder.setOnDismissListener(this.dismissListener);
        this.dialog = builder.create();
        Window window = this.dialog.getWindow();
        if (window != null) {
            // The dialog window gets the fullscreen flag in every orientation, unlike the activity
            // window.
            window.setFlags(1024, 1024);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.layout_permission_request_first_use, null);
        ((TextView) view.findViewById(R.id.permission_main)).setText(ShareUiUtils.getPrivacyDesc(getApplicationContext(), "Dialog"));
        this.dialog.setView(view, 0, 0, 0, 0);
        // checkBox is assigned here, before show, so the positive listener can read it once a
        // button is clicked.
        this.checkBox = (CheckBox) view.findViewById(R.id.first_use_checkbox_get_id_head_picture);
        // Only a Chinese locale starts with the box checked; otherwise it keeps its layout
        // default.
        if (LocaleUtil.isChineseLocale()) {
            this.checkBox.setChecked(true);
        }
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

}
