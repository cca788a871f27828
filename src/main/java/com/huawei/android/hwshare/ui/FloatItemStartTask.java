/*
 * Timer task that starts the tick drawable of a floating users item view. The drawable must
 * already be set when the task fires.
 */
package com.huawei.android.hwshare.ui;

import java.util.TimerTask;

class FloatItemStartTask extends TimerTask {
    FloatItemStartTask(FloatContentUsersItemView holderView) {
        this.itemView = holderView;
    }

    @Override
    public void run() {
        itemView.mTickDrawable.start();
    }

    final FloatContentUsersItemView itemView;
}
