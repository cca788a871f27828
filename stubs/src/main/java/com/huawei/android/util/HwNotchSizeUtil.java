// Stand-in for the vendor OS's notch query: the screen has a notch when this host's framework
// configures a display cutout for the built-in display.
package com.huawei.android.util;

import android.content.res.Resources;
import android.text.TextUtils;

public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id != 0 && !TextUtils.isEmpty(res.getString(id));
    }
}
