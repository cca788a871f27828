/*
 * Shows a dialog asking whether account info may be gathered and stores the choice in the
 * instantshare_pref preferences. Allowing stores true, reports result 1 and refreshes the info
 * through the shared HwIdInfoGetter when shouldUpdate says so. Forbidding stores false, records
 * the checkbox state, reports 0 and clears stored account info. Any dismissal, and any pause,
 * finishes the activity, and onDestroy dismisses the dialog.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import java.text.SimpleDateFormat;

import hwid.info.HwIdInfoGetter;

/**
 * privacy dialog for data input's second using to confirm whether allow privacy verification
 */
public class PermissionRequestSecondUseActivity extends Activity {
    private static final String TAG = "PermissionRequestSecondUseActivity";

    private CheckBox checkBoxHeadPicture;

    private AlertDialog dialog;

    private DialogInterface.OnClickListener positiveListener = new PositiveClickListener();

    private DialogInterface.OnClickListener negativeListener = new NegativeClickListener();

    private DialogInterface.OnDismissListener dismissListener = new OnDismissFinisher();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A phone in landscape whose fold screen is not expanded hides the status bar; any other
        // configuration brings it back, matching the choice onCreate makes.
        if (UiUtil.isPhoneLandscape(this) && !UiUtil.isFoldScreenExpanded()) {
            HwShareLog.logDetail(TAG, "onConfigurationChanged " + "to set landscape screen");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            HwShareLog.logDetail(TAG, "onConfigurationChanged " + "to set port screen");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and flags are requested here, before showDialog runs, using the same
        // landscape test as onConfigurationChanged.
        if (UiUtil.isPhoneLandscape(this) && !UiUtil.isFoldScreenExpanded()) {
            HwShareLog.logDetail(TAG, "to set landscape screen");
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        showDialog();
        HwShareLog.logDetail(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so the activity keeps no reference to the dismissed dialog.
            dialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HwShareLog.logDetail(TAG, "PermissionRequestSecondUseActivity", " onPause");
        // Leaving the screen ends the prompt; the dialog is torn down in onDestroy and no choice
        // is saved.
        finish();
    }

    private void showDialog() {
        if (dialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_settings_dialog_second_use, null);
            // Kept in a field so NegativeClickListener can read the box when the user forbids.
            checkBoxHeadPicture = (CheckBox) view.findViewById(R.id.second_use_checkbox_get_id_head_picture);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(
                    getResources().getString(R.string.click_to_always_allow), positiveListener);
            builder.setNegativeButton(getResources().getString(R.string.click_to_forbid), negativeListener);
            builder.setOnDismissListener(dismissListener);
            dialog = builder.create();
            // Zero spacing lets the custom layout fill the dialog without extra padding.
            dialog.setView(view, 0, 0, 0, 0);
            // The show is skipped when the activity is finishing or destroyed, since a dialog
            // cannot be shown on a window that is going away.
            if (!isFinishing() && !isDestroyed()) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    private void saveSetting(String key, boolean value) {
        SharedPreferences pref =
                getSharedPreferences("instantshare_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // Only the key that records the allow-or-forbid choice also gets a timestamp, formatted
        // with the pattern yyyy-MM-dd HH:mm:ss.
        if ("should_get_huawei_info".equals(key)) {
            editor.putString(
                    "should_get_huawei_info_operate_time",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        }

        // commit writes synchronously, so the value is stored before the listener finishes the
        // activity.
        editor.commit();
    }

    private class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            HwShareLog.logDetail(TAG, " OnClickPositiveButton");
            saveSetting("should_get_huawei_info", true);
            DataReport.reportGetHwIdInfoResult(1);
            HwIdInfoGetter getter = HwIdInfoGetter.getInstance(getApplicationContext());
            // Info is fetched only when shouldUpdate returns true; otherwise only the preference
            // and the report change.
            if (getter.shouldUpdate()) {
                getter.updateHwIdInfo();
            }
            finish();
        }
    }

    private class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            HwShareLog.logDetail(TAG, " OnClickNegativeButton");
            // A ticked box stores false under the second-use key, and an unticked box stores true;
            // only this path writes that key.
            boolean isChecked = checkBoxHeadPicture.isChecked();
            saveSetting("should_show_dialogue_second_use", !isChecked);
            saveSetting("should_get_huawei_info", false);
            DataReport.reportGetHwIdInfoResult(0);
            // Clears account info already held by the shared getter, in line with the false just
            // stored.
            HwIdInfoGetter.getInstance(getApplicationContext()).clearAccountInfo();

            finish();
        }
    }

    private class OnDismissFinisher implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.logDetail(TAG, " OnDismiss");
            finish();
        }
    }
}
