package com.huawei.uikit.phone.hwbottomsheet.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.uikit.hwbottomsheet.widget.a_2;

/**
 * Stand-in for the vendor UI kit's phone-styled bottom sheet: the kit's base sheet as it is.
 */
public class HwBottomSheet extends a_2 {
    public HwBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
