/*
 * Handles taps on the floating ball using the shared FloatWindowManager flags. A
 * finished-and-failed transfer opens the failed dialog and removes the ball. An unfinished one
 * opens the progress dialog with the ball's device, progress and status. A finished successful one
 * is only logged.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.view.View;

import com.huawei.android.hwshare.utils.HwShareLog;

class FloatBallClickListener implements View.OnClickListener {
    final FloatWindowManager floatWindow;

    final Context context;

    FloatBallClickListener(FloatWindowManager window, Context context) {
        this.floatWindow = window;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // when failed, show the failed dialog and remove the ball
        if (floatWindow.finishedAndFailed) {
            FloatProgressManager.getInstance().showFailedDialog(context);
            floatWindow.removeSmallWindow(context);
            // Returning here keeps a failed tap from also reopening the progress dialog.
            return;
        }
        if (!floatWindow.finished) {
            // when sending, click to show progress dialog
            FloatProgressManager.getInstance().startProgress(context, floatWindow.device, floatWindow.progress,
                    floatWindow.status);
        } else {
            HwShareLog.logDetail("FloatWindowManager", "task is finished.");
        }
    }
}
