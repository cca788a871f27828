// Stand-in for the nearby-devices SDK's log helper: the message parts are joined and logged.
package com.huawei.nearbysdk;

import android.util.Log;

public class HwLog {
    public static void e(String tag, Object... msg) {
        StringBuilder text = new StringBuilder();
        for (Object part : msg) {
            text.append(part);
        }
        Log.e(tag, text.toString());
    }
}
