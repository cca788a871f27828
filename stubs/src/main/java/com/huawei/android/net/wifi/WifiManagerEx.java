// Stand-in for the vendor OS's Wi-Fi extension: keeps the Wi-Fi mode it is given and, as the
// OS does, broadcasts each change of it ("huawei.wifi.WIFI_MODE_STATE", extra wifi_mode_state);
// the hotspot state comes from the platform's WifiManager. The mode is kept per application, so
// each start of the app on this host begins in mode 0.
package com.huawei.android.net.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.Map;
import java.util.WeakHashMap;

public class WifiManagerEx {
    private static final Map<Context, Integer> MODES = new WeakHashMap<>();

    public static synchronized int getWifiMode(Context context) {
        return MODES.getOrDefault(context.getApplicationContext(), 0);
    }

    public static void setWifiMode(Context context, int mode) {
        synchronized (WifiManagerEx.class) {
            Integer old = MODES.put(context.getApplicationContext(), mode);
            if ((old == null ? 0 : old) == mode) {
                return;
            }
        }
        context.sendBroadcast(new Intent("huawei.wifi.WIFI_MODE_STATE").putExtra("wifi_mode_state", mode));
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiApEnabled();
    }
}
