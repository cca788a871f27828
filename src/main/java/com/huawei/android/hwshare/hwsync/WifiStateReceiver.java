/*
 * Watches Wi-Fi network-state broadcasts while Wi-Fi is enabled and reports each change of
 * connection to the state machine. It keeps the machine's mWifiOpen flag as the last known
 * connection state and drops repeats of that state. Each change posts message 4 through mHandler
 * with connected and isopen booleans.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.HwShareLog;

import java.io.UnsupportedEncodingException;

class WifiStateReceiver extends BroadcastReceiver
{
    final SyncStateMachine stateMachine;

    WifiStateReceiver(SyncStateMachine state)
    {
        stateMachine = state;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String action = intent.getAction();
        boolean isOpen = false;
        Object mgr = stateMachine.mContext.getSystemService(Context.WIFI_SERVICE);
        if (mgr == null || !(mgr instanceof WifiManager))
        {
            HwShareLog.logError("SyncStateMachine", "Cannot get wifi service");
            return;
        }
        WifiManager wifiMgr = (WifiManager) mgr;
        // Any other action, or this one while the adapter is not enabled, is ignored, and
        // mWifiOpen is left as it was.
        if ("android.net.wifi.STATE_CHANGE".equals(action)
                && wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        {
            NetworkInfo ni = null;

            try
            {
                // A malformed extra is logged and treated like a missing one, which ends the call.
                ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            }
            catch (BadParcelableException e)
            {
                HwShareLog.logError("SyncStateMachine", "BadParcelableException");
            }
            if (ni == null)
            {
                return;
            }
            boolean wifiConnected = ni.isConnected();
            if (wifiConnected == stateMachine.mWifiOpen)
            {
                return;
            }
            HwShareLog.logDetail("SyncStateMachine", "Wifi network state changed, current.state = ",
                    stateMachine.mWifiOpen, " closeIntent.state = ", wifiConnected);
            // Updated before the message is built, so the next identical broadcast returns early.
            stateMachine.mWifiOpen = wifiConnected;

            if (wifiConnected)
            {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo == null)
                {
                    HwShareLog.logError("SyncStateMachine", "wifiInfo == null ,return!");
                    // Rolled back so the next connected broadcast is not dropped as a repeat. No
                    // message is sent for this one.
                    stateMachine.mWifiOpen = false;
                    return;
                }
                // Quotes around the SSID are stripped, and the name is Base64-encoded only for the
                // debug log line.
                String ssid = wifiInfo.getSSID().replace("\"", "");
                int id = wifiInfo.getNetworkId();
                String name = "";
                try
                {
                    name = Base64.encodeToString(ssid.getBytes("UTF-8"), Base64.DEFAULT);
                }
                catch (UnsupportedEncodingException e)
                {
                    HwShareLog.logError("SyncStateMachine", e.getLocalizedMessage());
                }
                HwShareLog.logDebug("SyncStateMachine", "name = ", name, ", id = ", id);
                // isOpen stays false on disconnect, so a disconnect always reports isopen as
                // false.
                isOpen = ShareUtils.isOpenWifiNetwork(stateMachine.mContext, wifiInfo);
            }
            Message msg = Message.obtain();
            msg.what = 4;
            Bundle bundle = new Bundle();
            bundle.putBoolean("connected", wifiConnected);
            bundle.putBoolean("isopen", isOpen);
            msg.setData(bundle);
            // The handler receives what 4 with both flags in the data bundle.
            stateMachine.mHandler.sendMessage(msg);
        }
    }
}
