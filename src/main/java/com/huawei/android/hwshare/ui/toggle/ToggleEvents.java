package com.huawei.android.hwshare.ui.toggle;

/**
 * Events of a quick-settings toggle that a screen shows.
 */
public class ToggleEvents {
    /**
     * Receives the toggle's items and refresh requests.
     */
    public interface Callback {
        int fillItemData(Object data);

        void onAddDatasToList(boolean selected);

        void onResumeRefresh();
    }
}
