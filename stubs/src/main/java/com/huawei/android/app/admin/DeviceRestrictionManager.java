// Stand-in for the vendor OS's device-admin restriction policy: no admin restricts this host, so
// Bluetooth and Wi-Fi are allowed.
package com.huawei.android.app.admin;

import android.content.ComponentName;

public class DeviceRestrictionManager {
    public boolean isBluetoothDisabled(ComponentName admin) {
        return false;
    }

    public boolean isWifiDisabled(ComponentName admin) {
        return false;
    }
}
