/*
 * Validates the password field of ComputerAuthActivity as the user types, showing an error for
 * overlong input and enabling the save button only when both fields qualify. It records
 * passwordFilled in the activity, and UserNameWatcher reads that flag too, so the two watchers
 * share that state.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.text.Editable;
import android.text.TextWatcher;

import com.huawei.android.instantshare.R;

class PasswordWatcher implements TextWatcher {
    final ComputerAuthActivity activity;

    PasswordWatcher(ComputerAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence source, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence source, int start, int before, int count) {
        // passwordFilled comes from the field's current text rather than from source, and it is
        // set before the length checks, so UserNameWatcher sees an up-to-date value even when save
        // stays disabled.
        activity.passwordFilled = activity.passwordField.getText().toString().length() == 0 ? false : true;
        if (source == null) {
            UiUtil.clearError(activity.passwordLayout);
            activity.saveButton.setEnabled(false);
        } else if (source.length() > 63) {
            UiUtil.setError(activity.passwordLayout, activity.getString(R.string.prompt_long));
            activity.saveButton.setEnabled(false);
        } else if (source.length() < 8) {
            UiUtil.clearError(activity.passwordLayout);
            activity.saveButton.setEnabled(false);
        } else {
            UiUtil.clearError(activity.passwordLayout);
            activity.saveButton.setEnabled(activity.userNameFilled && activity.passwordFilled);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }
}
