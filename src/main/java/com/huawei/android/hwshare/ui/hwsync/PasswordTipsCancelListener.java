/*
 * Dialog button listener for PasswordTipsActivity. Any click, whatever its button index, logs a
 * negative-button event and finishes the activity.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.DialogInterface;

import com.huawei.android.hwshare.utils.HwShareLog;

class PasswordTipsCancelListener implements DialogInterface.OnClickListener
{

    final PasswordTipsActivity activity;

    PasswordTipsCancelListener(PasswordTipsActivity activity)
    {
        this.activity = activity;
    }

    /**
     * onClick
     *
     * @param dialog dialog
     * @param which  which
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        HwShareLog.logDetail("PasswordTipsActivity", " OnClickNegativeButton");
        activity.finish();
    }
}
