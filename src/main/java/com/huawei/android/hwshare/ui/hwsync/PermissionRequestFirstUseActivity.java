/*
 * Asks the user to enable sharing on first use, with a "do not show again" checkbox, and passes
 * the outcome on. onCreate reads share_state, share_mode and skip_dialog_prompt from the launching
 * intent. showDialog then advances the SD-card prompt state in instantshare_pref and picks the
 * message. Confirming saves the checkbox, calls UiUtil.openDiscoverableWithState, and may chain to
 * PermissionRequestSecondUseActivity. Every other exit (cancel, back, pause or destroy) reaches
 * PermissionDismissFinisher. Because positiveClicked is still false there, it writes the intent's
 * shareState back through ShareUtils.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import hwid.info.HwIdInfoGetter;

public class PermissionRequestFirstUseActivity extends Activity {

    private AlertDialog dialog;
    /**
     * Defaults to -1 when the launching intent has no share_state; shareMode uses the same
     * default.
     */
    private int shareState;
    private int shareMode;
    private boolean skipDialogPrompt;
    private CheckBox checkBox;
    private DialogInterface.OnClickListener positiveListener = new PermissionConfirmListener();

    private DialogInterface.OnClickListener negativeListener = new PermissionCancelListener();

    private DialogInterface.OnDismissListener dismissListener = new PermissionDismissFinisher();

    /**
     * The confirm listener sets this before the dialog dismisses itself after the click. The
     * dismiss listener uses it to tell a confirmation from every other exit.
     */
    private boolean positiveClicked = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (UiUtil.isLandscape(this) && UiUtil.isNotTablet()) {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity",
                    "onConfigurationChanged to set landscape screen");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity",
                    "onConfigurationChanged to set port screen");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the same landscape rule at creation, using setFlags with FLAG_FULLSCREEN as both
        // the value and the mask.
        if (UiUtil.isLandscape(this) && UiUtil.isNotTablet()) {
            HwShareLog
                    .logDetail("PermissionRequestFirstUseActivity", "to set landscape screen");
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareUiUtils.setTransparentSystemBars(getWindow());

        Intent intent = getIntent();

        shareState = IntentUtils.getIntExtraSafe(intent, "share_state", -1);
        shareMode = IntentUtils.getIntExtraSafe(intent, "share_mode", -1);
        skipDialogPrompt = IntentUtils.getBooleanExtraSafe(intent,
                "skip_dialog_prompt", false);

        showDialog();

        HwShareLog.logDetail("PermissionRequestFirstUseActivity", "onCreate");
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HwShareLog.logDetail("PermissionRequestFirstUseActivity", " onPause");
        finish();
    }

    private class PermissionDismissFinisher implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface arg0) {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", " OnDismiss");
            // shareState is written back only when the user did not confirm.
            if (!positiveClicked) {
                ShareUtils.putHwShareSettingsState(getApplicationContext(), shareState);
            }
            finish();
        }
    }

    private class PermissionConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", " OnClickPositiveButton");
            boolean checked = checkBox.isChecked();
            SharedPreferences sharedPref = getSharedPreferences(
                    "instantshare_pref",
                    Activity.MODE_PRIVATE);
            // Both flags are read before the editor commits. Their defaults are true for
            // should_show_dialogue_second_use and false for should_get_huawei_info.
            boolean shouldShowDialogueSecondUse = sharedPref.getBoolean(
                    "should_show_dialogue_second_use", true);
            boolean shouldGetHuaweiInfo = sharedPref.getBoolean(
                    "should_get_huawei_info", false);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The stored flag is the inverse of the checkbox: checked means the first-use dialog
            // is not shown again.
            editor.putBoolean("should_show_dialogue_first_use", checked ? false : true);
            editor.commit();
            UiUtil.openDiscoverableWithState(
                    getApplicationContext(), shareMode, true, skipDialogPrompt, shareState);
            positiveClicked = true;

            HwIdInfoGetter infoGetter = HwIdInfoGetter.getInstance(getApplicationContext());
            // The second-use dialog opens only when infoGetter reports an account,
            // should_show_dialogue_second_use is true and should_get_huawei_info is false. For
            // example, with no stored values and an account present, it opens.
            if (infoGetter.hasHuaweiAccount() && shouldShowDialogueSecondUse
                    && !shouldGetHuaweiInfo) {
                Intent secondUseDialogueIntent = new Intent(getApplicationContext(),
                        PermissionRequestSecondUseActivity.class);
                startActivity(secondUseDialogueIntent);
            }
            finish();
        }
    }

    private class PermissionCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            HwShareLog.logDetail("PermissionRequestFirstUseActivity", " OnClickNegativeButton");
            // Cancel only finishes. The shareState write-back happens in the dismiss listener that
            // follows.
            finish();
        }
    }

    private void showDialog() {
        if (null == dialog) {
            View dialogView = LayoutInflater.from(this).inflate(
                    R.layout.layout_settings_dialog_first_use, null);
            SharedPreferences sharedPref = getSharedPreferences(
                    "instantshare_pref",
                    Activity.MODE_PRIVATE);
            // The prompt state defaults to 0 when unset.
            int permissionPromptState = sharedPref.getInt(
                    "hwsync_sdcard_permission_prompt",
                    0);
            boolean mounted = ShareUtils.isRemovableStorageMounted(this);
            // The state moves to 2 when it is 1, or when it is 0 and removable storage is mounted.
            // So 0 with nothing mounted stays 0, 1 becomes 2 either way, and 2 or any other value
            // is left as is.
            if ((mounted && 0 == permissionPromptState)
                    || 1 == permissionPromptState) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("hwsync_sdcard_permission_prompt",
                        2);
                editor.commit();
            }
            TextView mTextView = (TextView)dialogView.findViewById(R.id.first_use_text_view);
            // The message depends only on the current mount state, not on the stored prompt state.
            if (mounted) {
                mTextView.setText(getString(R.string.ui_new_alert_content));
            } else {
                mTextView.setText(getString(R.string.ui_alert_content_start));
            }
            // The checkbox is kept in a field so that PermissionConfirmListener can read it on
            // confirm.
            checkBox = (CheckBox)dialogView
                    .findViewById(R.id.first_use_checkbox_get_id_head_picture);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notification_closed_button_open_p);
            builder.setPositiveButton(
                    getResources().getString(R.string.ui_new_enable),
                    positiveListener);
            builder.setNegativeButton(
                    getResources().getString(R.string.cancel),
                    negativeListener);
            builder.setOnDismissListener(dismissListener);

            dialog = builder.create();
            dialog.setView(dialogView, 0, 0, 0, 0);
            // show() is skipped once the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

}
