/*
 * Reacts to panel callbacks for ThirdShareActivity. When the panel's new state is COLLAPSED, it
 * finishes the activity. While the panel slides, it sets a mask color on the activity's
 * backgroundLayout, or color value 0 once the offset falls below 0.01.
 */
package com.huawei.android.hwshare.ui;

import android.view.View;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;
import com.huawei.uikit.hwbottomsheet.widget.a_2;

class ThirdShareActivityPanelListener implements a_2.b_2 {
    final ThirdShareActivity activity;

    ThirdShareActivityPanelListener(ThirdShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(View panel, a_2.c_2 previousState, a_2.c_2 newState) {
        if (newState == a_2.c_2.COLLAPSED) {
            this.activity.finish();
        }
    }

    @Override
    public void a(View panel, float slideOffset) {
        HwShareLog.logDetail("ThirdShareActivity", "panel:", panel, "slideOffset:", Float.valueOf(slideOffset));
        // A null layout is only logged and no color changes.
        if (this.activity.backgroundLayout == null) {
            HwShareLog.logWarn("ThirdShareActivity", "mBottomSheetView null ");
        } else if (slideOffset < 0.01f) {
            this.activity.backgroundLayout.setBackgroundColor(0);
        } else {
            this.activity.backgroundLayout.setBackgroundColor(this.activity.getApplicationContext().getColor(R.color.emui_mask_thin));
        }
    }
}
