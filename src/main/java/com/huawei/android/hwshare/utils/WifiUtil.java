/*
 * Reports whether the Wi-Fi hotspot is on by passing the platform WifiManager to an extension
 * helper; a null context logs and returns false.
 */
package com.huawei.android.hwshare.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.huawei.android.net.wifi.WifiManagerEx;

public class WifiUtil {
    public static boolean isWifiApEnabled(Context context) {
        if (context == null) {
            HwShareLog.logDetail("WifiUtil", "context null");
            return false;
        }
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        return WifiManagerEx.isWifiApEnabled(wifiManager);
    }
}
