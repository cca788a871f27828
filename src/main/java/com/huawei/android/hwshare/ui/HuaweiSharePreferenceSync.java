package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Row that describes sharing with a computer; the settings screen shows it while that sharing is
 * off.
 */
public class HuaweiSharePreferenceSync extends Preference {
    public HuaweiSharePreferenceSync(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
