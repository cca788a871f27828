/*
 * Handler callback that reports a bind timeout to its owning ResolutionActivity when a message
 * with what equal to 2 arrives.
 */
package c.b.e.c.entity;

import android.os.Handler;
import android.os.Message;

import kit.log.KitLogger;

class  BindingTimeoutCallback implements Handler.Callback {

    final ResolutionActivity owner;

    BindingTimeoutCallback(ResolutionActivity activity) {
        this.owner = activity;
    }

    @Override
    public boolean handleMessage(Message message) {
        // what == 2 signals that binding did not finish in time
        if (message != null && message.what == 2) {
            KitLogger.logError("KitBindingFailedResolution",
                    "In connect, bind core try timeout");
            ResolutionActivity.onBindTimeout(this.owner, false);
            return true;
        } else {
            return false;
        }
    }
}
