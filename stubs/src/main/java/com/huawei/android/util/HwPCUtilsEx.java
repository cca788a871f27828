// Stand-in for the vendor OS's PC-mode helper: PC cast mode is on while the system property
// hw.pc.casting.displayid names a display.
package com.huawei.android.util;

import android.os.SystemProperties;

public class HwPCUtilsEx {
    public static boolean isPcCastMode() {
        return SystemProperties.getInt("hw.pc.casting.displayid", -1) != -1;
    }
}
