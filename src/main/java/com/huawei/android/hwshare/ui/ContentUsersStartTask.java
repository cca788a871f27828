/*
 * Timer task that starts the tick drawable of a users-list item view when it fires, and does
 * nothing if the item has no drawable.
 */
package com.huawei.android.hwshare.ui;

import java.util.TimerTask;

class ContentUsersStartTask extends TimerTask {
    ContentUsersStartTask(ContentUsersItemView holderView) {
        this.itemView = holderView;
    }

    @Override
    public void run() {
        if (itemView.mTickDrawable != null) {
            itemView.mTickDrawable.start();
        }
    }

    final ContentUsersItemView itemView;
}
