/*
 * Shows a titled password tip dialog with positive and negative buttons, and finishes the activity
 * when the dialog is dismissed or the activity is paused. A static shown flag, readable through
 * isShown, is set when the dialog is built and cleared in onDestroy. Other code can use it to tell
 * whether an instance currently holds the dialog.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

public class PasswordTipsActivity extends Activity {

    /**
     * The flag is static, so every instance in the process shares it. markShown lets callers set
     * it before any dialog exists, and only onDestroy with a live dialog clears it.
     */
    private static boolean shown = false;

    private AlertDialog dialog;

    private DialogInterface.OnDismissListener dismissListener = new PasswordDismissFinisher();

    /**
     * Both button listeners receive this activity at field initialization. Their behaviour is
     * defined in their own classes.
     */
    private DialogInterface.OnClickListener positiveListener = new PasswordTipsOpenNameListener(
            this);

    private DialogInterface.OnClickListener negativeListener = new PasswordTipsCancelListener(this);

    public static boolean isShown() {
        return shown;
    }

    public static void markShown() {
        shown = true;
    }

    private static void clearShown() {
        shown = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        showDialog();

        HwShareLog.logDetail("PasswordTipsActivity", "onCreate");
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            // clearShown sits inside the null check, so the flag is reset only when this instance
            // had built a dialog.
            clearShown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HwShareLog.logDetail("PasswordTipsActivity", " onPause");
        finish();
    }

    private class PasswordDismissFinisher implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface arg0) {
            HwShareLog.logDetail("PasswordTipsActivity", " OnDismiss");
            finish();
        }
    }

    private void showDialog() {
        if (null == dialog) {
            View dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.password_tip_dialog, null);
            // The flag is set as soon as the layout is inflated, before show(), and stays set even
            // if show() is then skipped.
            shown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.password_tip_title);
            builder.setPositiveButton(
                    getResources().getString(R.string.password_tip_positive),
                    positiveListener);
            builder.setNegativeButton(
                    getResources().getString(R.string.password_tip_negative),
                    negativeListener);
            builder.setOnDismissListener(dismissListener);

            dialog = builder.create();
            dialog.setView(dialogView, 0, 0, 0, 0);
            if (!isFinishing() && !isDestroyed() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
