/*
 * Handles the save click of ComputerAuthActivity: it compares the typed name and password with
 * activity.userInfo, marks which part changed, writes both values into userInfo and hands it to
 * hwSyncAdapter before finishing.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.view.View;

import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;

class SaveAuthClickListener implements View.OnClickListener {
    final ComputerAuthActivity activity;

    SaveAuthClickListener(ComputerAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg) {
        String userNameString = activity.userNameField.getText().toString();
        String passwordString = activity.passwordField.getText().toString();
        // When both match, nothing is reported or sent; the activity just finishes.
        if (userNameString.equals(activity.userInfo.getName())
                && passwordString.equals(activity.userInfo.getPassword())) {
            HwShareLog.logDetail("ComputerAuthActivity", "UserInfo not changed, do nothing!");
            activity.finish();
            return;
        }
        // Only the password changed gives state 3, and only the name changed gives
        // state 2. When both change, the state is left as it is.
        if (userNameString.equals(activity.userInfo.getName())) {
            activity.userInfo.setState(3);
        } else if (passwordString.equals(activity.userInfo.getPassword())) {
            activity.userInfo.setState(2);
        } else {
            HwShareLog.logDetail("ComputerAuthActivity", "userName and password are changed!");
        }

        // Reached only when at least one field differs. Both values are stored, even the unchanged
        // one, and then the whole userInfo goes to hwSyncAdapter.
        DataReport.reportMsg(26);
        activity.userInfo.setName(userNameString);
        activity.userInfo.setPassword(passwordString);
        activity.hwSyncAdapter.setUserInfo(activity.userInfo);
        HwShareLog.logDetail("ComputerAuthActivity", "HwSyncAdapter finished to setUserInfo");
        activity.finish();
    }
}
