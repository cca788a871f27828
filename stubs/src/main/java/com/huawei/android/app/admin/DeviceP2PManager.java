// Stand-in for the vendor OS's device-admin Wi-Fi P2P policy: no admin restricts this host, so
// Wi-Fi P2P is allowed.
package com.huawei.android.app.admin;

import android.content.ComponentName;

public class DeviceP2PManager {
    public boolean isWifiP2PDisabled(ComponentName admin) {
        return false;
    }
}
