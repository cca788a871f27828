/*
 * Reacts to a_2.b_2 callbacks for a ThirdShareFaActivity. Each reported offset switches the
 * activity's backgroundLayout between transparent and the thin mask color. Reaching the COLLAPSED
 * state finishes the activity.
 */
package com.huawei.android.hwshare.ui;

import android.view.View;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;
import com.huawei.uikit.hwbottomsheet.widget.a_2;

class BottomSheetStateListener implements a_2.b_2 {
    final ThirdShareFaActivity activity;

    BottomSheetStateListener(ThirdShareFaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(View panel, float height) {
        HwShareLog.logDetail("ThirdShareFaActivity", "panel:", panel, "slideOffset:", Float.valueOf(height));
        if (this.activity.backgroundLayout == null) {
            HwShareLog.logWarn("ThirdShareFaActivity", "mBottomSheetView null ");
        } else if (height < 0.01f) {
            this.activity.backgroundLayout.setBackgroundColor(0);
        } else {
            this.activity.backgroundLayout.setBackgroundColor(this.activity.getApplicationContext().getColor(R.color.emui_mask_thin));
        }
    }

    @Override
    public void a(View view, a_2.c_2 from, a_2.c_2 newState) {
        if (newState == a_2.c_2.COLLAPSED) {
            this.activity.finish();
        }
    }
}
