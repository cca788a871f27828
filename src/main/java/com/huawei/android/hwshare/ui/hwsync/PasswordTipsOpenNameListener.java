/*
 * Dialog button listener that opens ComputerNameActivity from PasswordTipsActivity on any click.
 * The button index is ignored, and the tips activity is not finished here.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.DialogInterface;
import android.content.Intent;

class PasswordTipsOpenNameListener implements DialogInterface.OnClickListener
{

    final PasswordTipsActivity activity;

    PasswordTipsOpenNameListener(PasswordTipsActivity activity)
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
        Intent rename = new Intent(activity, ComputerNameActivity.class);
        activity.startActivity(rename);
    }
}
