package com.huawei.uikit.phone.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI kit's phone-styled pager: the kit's base pager as it is.
 */
public class HwViewPager extends com.huawei.uikit.hwviewpager.widget.HwViewPager {
    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
