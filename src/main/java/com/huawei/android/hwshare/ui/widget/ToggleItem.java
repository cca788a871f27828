package com.huawei.android.hwshare.ui.widget;

import com.huawei.android.hwshare.ui.toggle.ToggleEvents;

/**
 * A toggle row; its callback is the toggle's event callback.
 */
public class ToggleItem {
    public interface Callback extends ToggleEvents.Callback {
    }
}
