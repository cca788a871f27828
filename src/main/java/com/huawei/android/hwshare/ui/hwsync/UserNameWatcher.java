/*
 * Tracks whether the user-name field of ComputerAuthActivity is non-empty and updates the save
 * button from that flag and passwordFilled, which PasswordWatcher maintains.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.text.Editable;
import android.text.TextWatcher;

class UserNameWatcher implements TextWatcher {
    final ComputerAuthActivity activity;

    UserNameWatcher(ComputerAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence source, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence source, int start, int before, int count) {
        activity.userNameFilled = source != null && source.length() != 0;
        // Only the two flags are checked here; the password length is tested only in
        // PasswordWatcher.
        activity.saveButton.setEnabled(activity.userNameFilled && activity.passwordFilled);
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }
}
