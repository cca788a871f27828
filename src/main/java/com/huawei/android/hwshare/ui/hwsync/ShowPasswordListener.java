/*
 * Shows or hides the password in ComputerAuthActivity as a checkbox changes state.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

import com.huawei.android.hwshare.utils.ShareUiUtils;

class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final ComputerAuthActivity activity;

    ShowPasswordListener(ComputerAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked state is passed to setScreenSecurityFlag before the text switches, both when
        // showing and when hiding the password.
        ShareUiUtils.setScreenSecurityFlag(activity.getWindow(), isChecked);
        if (isChecked) {
            activity.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            activity.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Changing the transformation method resets the cursor, so it is moved back to the end of
        // the text.
        activity.passwordField.setSelection(activity.passwordField.getText().length());
    }
}
