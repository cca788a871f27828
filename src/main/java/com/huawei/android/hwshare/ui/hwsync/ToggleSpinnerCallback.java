/*
 * Connects a ToggleItem to HwShareSettingsFragment. It maps raw state integers to item indexes,
 * turns a toggle into setHwShareState with the fragment's current share mode, and on resume
 * reconciles the fragment's pending state with the controller.
 */
package com.huawei.android.hwshare.ui.hwsync;

import com.huawei.android.hwshare.ui.widget.ToggleItem;

class ToggleSpinnerCallback implements ToggleItem.Callback
{
    final HwShareSettingsFragment owner;

    ToggleSpinnerCallback(HwShareSettingsFragment owner)
    {
        this.owner = owner;
    }

    /**
     * fillItemData
     *
     * @param data data
     * @return int
     */
    @Override
    public int fillItemData(Object data)
    {
        // 2 and -2 both map to 2, while any non-Integer, or an integer outside the listed cases,
        // falls back to 3.
        if (data instanceof Integer)
        {
            switch ((int) data)
            {
                case -2:
                case 2:
                    return 2;
                case 1:
                    return 1;
                case -1:
                    return 0;
                default:
                    return 3;
            }
        }
        return 3;
    }

    /**
     * onAddDatasToList
     *
     * @param selected selected
     */
    @Override
    public void onAddDatasToList(boolean selected)
    {
        owner.setHwShareState(selected ? 1 : -1, owner.shareMode);
    }

    /**
     * onResumeRefresh
     */
    @Override
    public void onResumeRefresh()
    {
        // pendingState counts as enabled only when it equals 1, so a reset happens when that
        // disagrees with the controller. For example, pendingState 0 with an enabled controller
        // redraws as -1. The controller is refreshed either way.
        boolean isNeedReset = (owner.pendingState == 1) != owner.shareController
                .isEnabled();
        if (isNeedReset)
        {
            owner.updateUi(owner.pendingState == 1
                            ? 1
                            : -1, owner.shareMode);
        }
        owner.shareController.refresh();
    }
}
