/*
 * Scroller that runs every startScroll, with or without a caller's duration, for the fixed
 * duration given to its constructor; HelpActivity passes 1500 ms.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

import android.content.Context;
import android.widget.Scroller;

/**
 * 慢速滚动器
 */
public class SlowScroller extends Scroller {
    private int mDuration = 1000;

    public SlowScroller(Context context, int duration) {
        super(context);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
