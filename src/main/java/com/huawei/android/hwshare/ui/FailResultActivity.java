/*
 * Shows one failure dialog for an incoming share and then closes itself. onCreate creates the two
 * finishing listeners before calling createFailDailog, which gives them to the dialog builder, so
 * pressing the button or dismissing the dialog both end the activity. The error code comes from
 * the launching intent. onPause finishes the activity as soon as it leaves the foreground, and
 * onDestroy dismisses the dialog.
 */
package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

public class FailResultActivity extends Activity {
    private AlertDialog mDailog = null;
    private OnClickListener mButtonListener;
    private OnDismissListener mDismissListener;

    private class FinishOnClickListener implements OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    private class FinishOnDismissListener implements OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    }

    /**
     * Builds and shows the dialog only while mDailog is null, so later calls do nothing. The
     * listener fields must already be set, because the builder takes their current values.
     */
    private void createFailDailog(int errorCode) {
        HwShareLog.logDetail("PreviewInfoActivity", "createFailDailog");
        if (mDailog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_fail_reason_display, null);
            TextView failTV = (TextView) dialogView.findViewById(R.id.fail);
            // For code 2004 the text from the layout stays; any other code, including the default
            // 0, shows the generic accept-failure string.
            if (errorCode != 2004) {
                failTV.setText(getResources().getString(R.string.result_accept_fail));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNeutralButton(getResources().getString(R.string.error_dialogue_button_ok), mButtonListener);
            builder.setOnDismissListener(mDismissListener);
            mDailog = builder.create();
            mDailog.setView(dialogView, 0, 0, 0, 0);
            // Skips showing when the activity is already finishing or destroyed, or the dialog is
            // already visible.
            if (!this.isFinishing() && !this.isDestroyed() && !mDailog.isShowing()) {
                mDailog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        // Must run before createFailDailog; a null dismiss listener there would leave the activity
        // running after the dialog closes.
        mButtonListener = new FinishOnClickListener();
        mDismissListener = new FinishOnDismissListener();
        Intent intent = getIntent();
        // A missing extra yields 0, which takes the generic-failure text path.
        int errorCode = IntentUtils.getIntExtraSafe(intent, "acceptErrorCode", 0);
        createFailDailog(errorCode);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so its window does not outlive the activity.
        if (mDailog != null) {
            mDailog.dismiss();
            mDailog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Finishing here closes the activity whenever it leaves the foreground instead of keeping
        // it in the back stack.
        super.onPause();
        finish();
    }
}
