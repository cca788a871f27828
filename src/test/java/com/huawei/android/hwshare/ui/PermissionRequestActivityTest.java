/*
 * Checks that agreeing to the permission dialog records consent in preferences, starts the
 * discoverable-status service inside this package with new status 1, and finishes the activity.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.huawei.android.hwshare.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestActivityTest {
    @Test
    public void agreeingTurnsSharingOn() {
        Device.boot();
        // The start intent carries only the new-task flag; no extras are needed for the dialog to
        // show.
        Intent start = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PermissionRequestActivity activity = Robolectric.buildActivity(PermissionRequestActivity.class, start).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the preference write and the service start have
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.getSharedPreferences("instantshare_pref", 0).getBoolean("should_show_permission_dialogue", true));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS", service.getAction());
        // The service intent must name this app's package, not only its action.
        assertEquals(activity.getPackageName(), service.getPackage());
        assertEquals(1, service.getIntExtra("new_status", 0));
        assertTrue(activity.isFinishing());
    }
}
