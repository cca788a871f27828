/*
 * Click handler for the cancel control of ComputerAuthActivity: it reports event 32 through
 * DataReport and then finishes the activity without saving anything.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.view.View;

import com.huawei.android.hwshare.utils.DataReport;

class CancelAuthClickListener implements View.OnClickListener {
    final ComputerAuthActivity activity;

    CancelAuthClickListener(ComputerAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DataReport.reportMsg(32);
        activity.finish();
    }
}
