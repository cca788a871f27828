/*
 * Drives the settings screens for sharing and computer sharing: the switch preferences on the
 * settings fragment, the computer-name editor and the user-and-password editor. Switch changes are
 * checked through the service intents the shadow application records. The two editors are checked
 * through what they save to the SyncAdapter singleton.
 */
package com.huawei.android.hwshare.ui.hwsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.EditText;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.hwsync.SyncAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PcSharingSettingsTest {
    @Test
    public void switchesTurnSharingAndPcSharingOnAndOff() {
        Application app = Device.boot();
        // With both sharing states at 1 and share mode and connected device at 0, the sharing
        // switch starts checked and the computer-sharing switch enabled.
        for (String name : new String[] {"instantshare_state", "instantshare_ui_state"}) {
            Settings.Global.putInt(app.getContentResolver(), name, 1);
        }
        for (String name : new String[] {"huaweishare_mode", "huaweishare_device_connected"}) {
            Settings.Global.putInt(app.getContentResolver(), name, 0);
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up in content_frame, where SettingsActivity places it.
        HwShareSettingsFragment fragment =
            (HwShareSettingsFragment) activity.getFragmentManager().findFragmentById(com.huawei.android.instantshare.R.id.content_frame);
        SwitchPreference share = (SwitchPreference) fragment.findPreference("hwshare");
        SwitchPreference sync = (SwitchPreference) fragment.findPreference("hwsync");
        assertTrue(share.isChecked());
        assertNotNull(fragment.findPreference("settings_help"));

        assertTrue(sync.isEnabled());
        // The change listener is called directly instead of tapping the switch. Turning computer
        // sharing on must start the switcher with new_status 1 and share_mode 1.
        sync.getOnPreferenceChangeListener().onPreferenceChange(sync, true);
        Intent on = shadowOf(app).getNextStartedService();
        assertEquals(1, on.getIntExtra("new_status", -1));
        assertEquals(1, on.getIntExtra("share_mode", -1));

        // Turning sharing off must send new_status 0. The earlier intent has already been removed
        // from the recorded queue.
        share.getOnPreferenceChangeListener().onPreferenceChange(share, false);
        assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("new_status", -1));
    }

    @Test
    public void renamingTheComputerRefusesAnEmptyNameAndReachesTheEngine() {
        Application app = Device.boot();
        ComputerNameActivity activity = Robolectric.buildActivity(ComputerNameActivity.class).setup().get();
        EditText input = activity.nameInput;
        // An empty name keeps confirm disabled.
        input.setText("");
        assertFalse(activity.confirmButton.isEnabled());
        // Input is upper-cased as it is typed, so my-pc reads back as MY-PC.
        input.setText("my-pc");
        assertEquals("MY-PC", input.getText().toString());
        assertTrue(activity.confirmButton.isEnabled());
        // Confirming saves the name as the discovery name and closes the screen.
        activity.confirmButton.performClick();
        assertEquals("MY-PC", SyncAdapter.getInstance(app).getDiscoveryName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingUserAndPasswordRefusesAShortPasswordAndReachesTheEngine() {
        Application app = Device.boot();
        ComputerAuthActivity activity = Robolectric.buildActivity(ComputerAuthActivity.class).setup().get();
        activity.userNameField.setText("anna");
        // A five-character password keeps save disabled, and the longer one enables it.
        activity.passwordField.setText("short");
        assertFalse(activity.saveButton.isEnabled());
        activity.passwordField.setText("longer-secret");
        assertTrue(activity.saveButton.isEnabled());
        // Saving writes the user name and password through to SyncAdapter's user info.
        activity.saveButton.performClick();
        assertEquals("anna", SyncAdapter.getInstance(app).getUserInfo().getName());
        assertEquals("longer-secret", SyncAdapter.getInstance(app).getUserInfo().getPassword());
    }
}
