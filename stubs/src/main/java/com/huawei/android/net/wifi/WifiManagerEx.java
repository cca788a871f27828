// Stand-in for the vendor OS's Wi-Fi extension: keeps the Wi-Fi mode it is given; the hotspot
// state comes from the platform's WifiManager.
package com.huawei.android.net.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiManagerEx {
    private static int sWifiMode;

    public static int getWifiMode(Context context) {
        return sWifiMode;
    }

    public static void setWifiMode(Context context, int mode) {
        sWifiMode = mode;
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiApEnabled();
    }
}
