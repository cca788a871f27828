/*
 * Handles the save click of ComputerNameActivity: it reads the typed name as is, logs it, reports
 * event 25, passes it to activity.saveComputerName and finishes the activity.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.view.View;

import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;

class SaveNameClickListener implements View.OnClickListener {
    final ComputerNameActivity activity;

    SaveNameClickListener(ComputerNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String newComputerName = activity.computerNameField.getText().toString();
        HwShareLog.logDetail("ComputerNameActivity", "setDiscoveryName: ", newComputerName);
        DataReport.reportMsg(25);
        // The name is not checked here, so an empty field is passed on as an empty string.
        activity.saveComputerName(newComputerName);
        activity.finish();
    }
}
