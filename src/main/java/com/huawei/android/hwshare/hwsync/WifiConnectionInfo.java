/*
 * Captures the BSSID and SSID of the current Wi-Fi connection as a value object whose equality and
 * hash depend on both fields. fromCurrentConnection fills it from the system WifiManager. Because
 * the setters are private, any instance built another way keeps null fields.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Objects;

public class WifiConnectionInfo {
    private String bssid = null;
    private String ssid = null;

    private void setBssid(String bssid) {
        this.bssid = bssid;
    }

    private void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WifiConnectionInfo)) {
            return false;
        }
        WifiConnectionInfo info = (WifiConnectionInfo) obj;
        // Objects.equals treats two nulls as equal, so two instances with both fields null compare
        // equal.
        if (!Objects.equals(this.bssid, info.getBssid()) || !Objects.equals(this.ssid, info.getSsid())) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int i = 0;
        int code = this.bssid != null ? this.bssid.hashCode() : 0;
        if (this.ssid != null) {
            i = this.ssid.hashCode();
        }
        // For example, bssid null and ssid "a" gives 0 + 97 * 31 = 3007. Equal objects always
        // produce the same value because both fields feed the sum.
        return code + (i * 31);
    }

    public String getBssid() {
        return this.bssid;
    }

    public String getSsid() {
        return this.ssid;
    }

    public static WifiConnectionInfo fromCurrentConnection(Context context, boolean isWifiConnected) {
        // Null is returned only for a missing context or when the caller reports no Wi-Fi
        // connection.
        if (context == null || !isWifiConnected) {
            return null;
        }
        WifiConnectionInfo connInfo = new WifiConnectionInfo();
        Object wifi = context.getSystemService("wifi");
        // If the service is missing or getConnectionInfo returns null, an instance with null
        // fields is still returned rather than null.
        if (wifi != null && (wifi instanceof WifiManager)) {
            WifiInfo info = ((WifiManager) wifi).getConnectionInfo();
            if (info != null) {
                connInfo.setBssid(info.getBSSID());
                connInfo.setSsid(info.getSSID());
            }
        }
        return connInfo;
    }
}
