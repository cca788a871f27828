/*
 * Shows that discovery finds nothing while UserManager reports the user unlocked but no
 * BOOT_COMPLETED has arrived. Once that broadcast is sent, discovery finds the peer, and a BLE
 * state broadcast then raises the enable-change count.
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.UserManager;

import com.huawei.android.hwshare.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateReceiversTest {
    @Test
    public void theEngineWaitsForTheFirstUnlockAndFollowsBluetooth() throws Exception {
        Application app = Device.boot();
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
        PanelClient panel = PanelClient.bind(app);
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
        PanelClient.switchTo(app, 1);
        panel.service.startDiscovery();
        PanelClient.idle();
        // The user is already unlocked here, so the empty list shows that discovery waits for the
        // boot broadcast rather than for the unlock flag.
        assertTrue(panel.found.isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        PanelClient.idle();
        panel.service.startDiscovery();
        PanelClient.idle();
        assertEquals(1, panel.found.size());

        // The baseline is taken just before the broadcast, since earlier steps may already have
        // counted changes.
        int changes = panel.enableChanges;
        // 12 and 11 are BluetoothAdapter.STATE_ON and STATE_TURNING_ON, describing a move from
        // turning on to on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_BLE_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, 12)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 11));
        PanelClient.idle();
        assertTrue(panel.enableChanges > changes);
    }
}
