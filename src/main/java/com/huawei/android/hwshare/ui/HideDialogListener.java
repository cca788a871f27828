/*
 * Dialog button handler that dismisses the host manager's progress dialog and then reports a
 * "hide" click through DataReport.
 */
package com.huawei.android.hwshare.ui;

import android.content.DialogInterface;

import com.huawei.android.hwshare.utils.DataReport;

/**
 * 隐藏dialog对话框的监听器
 */
class HideDialogListener implements DialogInterface.OnClickListener {
    HideDialogListener(FloatProgressManager manager) {
        this.host = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.dismissProgressDialog();
        DataReport.reportClick("hide");
    }

    final FloatProgressManager host;
}
