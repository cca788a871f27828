/*
 * Click handler for the cancel control of ComputerNameActivity: it reports event 30 through
 * DataReport, then finishes the activity without saving the name.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.view.View;

import com.huawei.android.hwshare.utils.DataReport;

class CancelNameClickListener implements View.OnClickListener {
    final ComputerNameActivity activity;

    CancelNameClickListener(ComputerNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DataReport.reportMsg(30);
        activity.finish();
    }
}
