package com.huawei.android.hwshare.ui.toggle;

/**
 * Hands out controllers for quick-settings toggles. No toggle is taken over by another owner on
 * this device, so no id is supported and each screen drives its feature itself.
 */
public class ToggleManager {
    public ToggleController createController(int id, ToggleEvents.Callback callback, int timeoutMs) {
        return new ToggleController();
    }

    public boolean isSupported(int id) {
        return false;
    }
}
