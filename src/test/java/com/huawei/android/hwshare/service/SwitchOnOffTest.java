/*
 * Follows the sharing switch through its first-use consent. With Wi-Fi mode set, NFC present and
 * enabled, and the NFC-version notice preference stored, the first switch intent must start
 * PermissionRequestActivity. Its positive button leads to a new switch intent, which the test
 * finds among the started services and runs itself. The test then checks the global setting, the
 * preference, isEnabled, the static NFC field, discovery and an incoming preview. switchTo(0) must
 * reverse each of these, and a send afterwards records "4:-1".
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.ui.PermissionRequestActivity;
import com.huawei.android.hwshare.ui.PreviewInfoActivity;
import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.nfc.NfcAdapterEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SwitchOnOffTest {
    @Test
    public void onAfterConsentTakesOffersAndOffRefusesThem() throws Exception {
        Application app = Device.boot();
        WifiManagerEx.setWifiMode(app, 1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        app.getSharedPreferences("instantshare_pref", 0).edit().putBoolean("agree_notice_in_nfc_version", true).commit();
        PanelClient panel = PanelClient.bind(app);

        Intent first = new Intent(PanelClient.SWITCH).setPackage(app.getPackageName()).putExtra("new_status", 1);
        Robolectric.buildIntentService(SwitcherService.class, first).create().handleIntent();
        // This intent is handled without first storing should_show_permission_dialogue as false,
        // unlike in PanelClient.switchTo. The next started activity must be the consent screen.
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), consent.getComponent().getClassName());
        Robolectric.buildActivity(PermissionRequestActivity.class, consent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PanelClient.idle();
        // Started services are taken off the queue until one carries the switch action. If none
        // does, getNextStartedService returns null and getAction throws, which ends the test.
        Intent agreed = shadowOf(app).getNextStartedService();
        while (!PanelClient.SWITCH.equals(agreed.getAction())) {
            agreed = shadowOf(app).getNextStartedService();
        }
        // Robolectric only records startService calls, so the test runs SwitcherService on the
        // recorded intent itself.
        Robolectric.buildIntentService(SwitcherService.class, agreed).create().handleIntent();
        PanelClient.idle();

        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "instantshare_state"));
        assertTrue(app.getSharedPreferences("instantshare_pref", 0).getBoolean("discoverable_by_user", false));
        assertTrue(panel.service.isEnabled());
        // Read by reflection as a static field of NfcAdapterEx.
        assertTrue((Boolean) ReflectionHelpers.getStaticField(NfcAdapterEx.class, "sAirlinkOpen"));
        panel.service.startDiscovery();
        PanelClient.idle();
        assertEquals(1, panel.found.size());
        panel.service.send(panel.found.get(0), new SendBean(null, "hello", -1, 0L, 0L), app.getPackageName());
        PanelClient.idle();
        assertEquals(PreviewInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // switchTo idles by itself, so the checks can follow directly.
        PanelClient.switchTo(app, 0);
        assertEquals(-1, Settings.Global.getInt(app.getContentResolver(), "instantshare_state"));
        assertFalse(app.getSharedPreferences("instantshare_pref", 0).getBoolean("discoverable_by_user", true));
        assertFalse(panel.service.isEnabled());
        assertFalse((Boolean) ReflectionHelpers.getStaticField(NfcAdapterEx.class, "sAirlinkOpen"));
        panel.service.send(panel.found.get(0), new SendBean(null, "hello", -1, 0L, 0L), app.getPackageName());
        PanelClient.idle();
        // The send made while sharing is off must be reported to the panel as "4:-1".
        assertTrue(panel.states.toString(), panel.states.contains("4:-1"));
    }
}
