/*
 * Checks that discovery through PanelClient returns the peer named in the nearby_peer_name global
 * setting only after sharing is switched on. Discovery run before the switch finds nothing.
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.huawei.android.hwshare.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    @Test
    public void thePanelFindsThePeerOnlyWhileSharingIsOn() throws Exception {
        Application app = Device.boot();
        // The peer's name is taken from this setting, which the later assertion on getBtName
        // checks.
        Settings.Global.putString(app.getContentResolver(), "nearby_peer_name", "Kitchen tablet");
        PanelClient panel = PanelClient.bind(app);
        panel.service.startDiscovery();
        PanelClient.idle();
        assertTrue(panel.found.isEmpty());

        PanelClient.switchTo(app, 1);
        // The switch must have reached the panel as at least one enable change before discovery is
        // tried again.
        assertTrue(panel.enableChanges > 0);
        panel.service.startDiscovery();
        PanelClient.idle();
        assertEquals(1, panel.found.size());
        assertEquals("Kitchen tablet", panel.found.get(0).getNearbyDevice().getBtName());
        panel.service.stopDiscovery();
    }
}
