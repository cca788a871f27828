package com.huawei.android.hwshare.ui.toggle;

/**
 * The state of one toggle as its screen sets and observes it: targets 1/-1 (on/off) or 2/-2
 * (locked on/off), and the states the feature reports.
 */
public class ToggleController {
    private int state = -1;

    public boolean isTakenOver() {
        return false;
    }

    public boolean isChecked() {
        return state > 0;
    }

    public boolean isEnabled() {
        return state == 1;
    }

    public void setTargetState(int target) {
        state = target;
    }

    public void onStateChanged(int newState) {
        state = newState;
    }

    public void refresh() {
    }
}
