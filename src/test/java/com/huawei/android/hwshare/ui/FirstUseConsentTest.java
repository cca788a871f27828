/*
 * Tests the first-use consent dialog of the sharing screen under Robolectric. A shared start
 * helper boots the test device and launches the activity with a requested share state and mode.
 * Each dialog outcome is then checked through shared preferences, the global settings table and
 * the service the activity starts. A third test renders the settings row for the privacy
 * permission and checks that its description text is not empty.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.android.hwshare.Device;
import com.huawei.android.instantshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstUseConsentTest {
    /**
     * Device.boot runs before the activity is built, so the activity starts on a booted device.
     * The extras ask for share state 2 and mode 1, and the agree test expects those same two
     * numbers on the started service intent.
     */
    private PermissionRequestFirstUseActivity start() {
        Device.boot();
        Intent intent = new Intent().putExtra("share_state", 2).putExtra("share_mode", 1)
            .putExtra("skip_dialog_prompt", true);
        PermissionRequestFirstUseActivity activity =
            Robolectric.buildActivity(PermissionRequestFirstUseActivity.class, intent).setup().get();
        // Written after setup, so any value setup stored is overwritten with 1; a later reading of
        // 0 can then only come from answering the dialog.
        Settings.Global.putInt(activity.getContentResolver(), "share_window_mode", 1);
        return activity;
    }

    @Test
    public void agreeingStoresConsentAndOpensSharingWithTheGivenState() {
        PermissionRequestFirstUseActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.first_use_checkbox_get_id_head_picture)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the click posted, so the preference writes, the service start
        // and the finish are all done before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = activity.getSharedPreferences("instantshare_pref", 0);
        assertFalse(prefs.getBoolean("should_show_dialogue_first_use", true));
        assertTrue(prefs.getBoolean("agree_notice_in_nfc_version", false));
        assertTrue(prefs.getBoolean("should_get_huawei_info", false));
        // Takes the first started service not yet consumed; it must be the discoverable-status
        // change carrying mode 1 and state 2 from start.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS", service.getAction());
        assertEquals(1, service.getIntExtra("share_mode", 0));
        assertEquals(2, service.getIntExtra("share_state", 0));
        assertEquals(0, Settings.Global.getInt(activity.getContentResolver(), "share_window_mode", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingWritesTheStateBackAndOpensNothing() {
        PermissionRequestFirstUseActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling starts no service at all, so the queue of started services is empty.
        assertEquals(null, shadowOf(activity).getNextStartedService());
        assertEquals(0, Settings.Global.getInt(activity.getContentResolver(), "share_window_mode", -1));
        // The requested state 2 is written back to the global UI state setting, even though no
        // service is started.
        assertEquals(2, Settings.Global.getInt(activity.getContentResolver(), "instantshare_ui_state", -1));
        // The flag still reads its default of true, so the first-use dialog would show again next
        // time.
        assertTrue(activity.getSharedPreferences("instantshare_pref", 0).getBoolean("should_show_dialogue_first_use", true));
    }

    @Test
    public void settingsRowShowsThePrivacyDescription() {
        Device.boot();
        // The row is built from the application context alone, with no activity; getView with a
        // null convert view has to inflate a fresh row.
        HuaweiSharePreferencePermission row = new HuaweiSharePreferencePermission(org.robolectric.RuntimeEnvironment.getApplication());
        TextView text = row.getView(null, new FrameLayout(row.getContext())).findViewById(R.id.desc_text);
        assertTrue(text.getText().length() > 0);
    }
}
