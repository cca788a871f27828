/*
 * Window-insets listener that consumes the display-cutout part of incoming insets before passing
 * them on. Null insets are returned unchanged.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.view.View;
import android.view.WindowInsets;

class CutoutConsumingListener implements View.OnApplyWindowInsetsListener
{
    final HwShareSettingsFragment owner;

    CutoutConsumingListener(HwShareSettingsFragment owner)
    {
        this.owner = owner;
    }

    /**
     * onApplyWindowInsets
     *
     * @param v      View
     * @param insets WindowInsets
     * @return WindowInsets
     */
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
    {
        return insets != null ? insets.consumeDisplayCutout() : insets;
    }

}
