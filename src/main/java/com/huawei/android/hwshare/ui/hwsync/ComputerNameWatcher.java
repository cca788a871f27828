/*
 * Validates the computer-name field live. Each edit upper-cases the text and asks
 * ComputerNameActivity.validateName for a status code. The confirm button is enabled only for code
 * 0, and the matching error on the activity's error layout is shown or cleared. The upper-cased
 * text is then written back into the input. It reads and changes the activity's fields directly,
 * so it must be attached to that activity's nameInput.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.text.Editable;
import android.text.TextWatcher;

import com.huawei.android.hwshare.utils.HwShareLog;

import java.util.Locale;

class ComputerNameWatcher implements TextWatcher
{
    final ComputerNameActivity activity;

    ComputerNameWatcher(ComputerNameActivity activity)
    {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * onTextChanged
     *
     * @param s       CharSequence
     * @param start   start
     * @param before  before
     * @param count   count
     */
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Locale.ENGLISH keeps the upper-casing independent of the device locale, so a lowercase i
        // always becomes I.
        String resultString = s.toString().toUpperCase(Locale.ENGLISH);
        int validityResult = activity.validateName(resultString);
        switch (validityResult)
        {
            case 0:
                activity.confirmButton.setEnabled(true);
                UiUtil.clearError(activity.errorLayout);
                break;
            case -1:
                activity.confirmButton.setEnabled(false);
                UiUtil.setError(activity.errorLayout, activity.tooLongError);
                break;
            case -2:
                activity.confirmButton.setEnabled(false);
                UiUtil.setError(activity.errorLayout, activity.invalidCharError);
                break;
            case -4:
                activity.confirmButton.setEnabled(false);
                UiUtil.setError(activity.errorLayout, activity.emptyNameError);
                break;
            case -3:
                activity.confirmButton.setEnabled(false);
                UiUtil.clearError(activity.errorLayout);
                break;
            // Any other code leaves the button and error display as they were and only logs.
            default:
                HwShareLog.logError("ComputerNameActivity", "Exception case during displayNameValidityCheck");
                break;
        }

        // rewrite the text upper-cased without retriggering this watcher
        activity.nameInput.removeTextChangedListener(this);
        activity.nameInput.setText(resultString);
        // The caret goes to the end of the inserted text: typing one character at index 3 gives
        // start 3, count 1 and caret 4.
        activity.nameInput.setSelection(start + count);
        activity.nameInput.addTextChangedListener(this);
    }

    public void afterTextChanged(Editable s)
    {
    }
}
