/*
 * Turns screen-on and screen-off broadcasts into the state machine's shared mScreenOn flag and a
 * message 21 carrying 1 for on or -1 for off.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.utils.HwShareLog;

class ScreenStateReceiver extends BroadcastReceiver
{
    final SyncStateMachine stateMachine;

    ScreenStateReceiver(SyncStateMachine state)
    {
        stateMachine = state;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        int extra = 0;
        String action = intent.getAction();

        if (action == null)
        {
            HwShareLog.logWarn("SyncStateMachine", "action is null, return");
            return;
        }
        // The flag is set before the message is posted, so it already holds the new state when
        // message 21 is handled. Any other action is logged and posts nothing.
        if (action.equals(Intent.ACTION_SCREEN_ON))
        {
            HwShareLog.logDetail("SyncStateMachine", "ACTION_SCREEN_ON");
            extra = 1;
            stateMachine.mScreenOn = true;
        }
        else if (action.equals(Intent.ACTION_SCREEN_OFF))
        {
            HwShareLog.logDetail("SyncStateMachine", "ACTION_SCREEN_OFF");
            extra = -1;
            stateMachine.mScreenOn = false;
        }
        else
        {
            HwShareLog.logError("SyncStateMachine", "Wrong screen status");
            return;
        }
        stateMachine.sendMessage(21, extra);
    }
}
