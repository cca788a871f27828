/*
 * Checks the fake-device tip end to end: ShareUtils.jumpToFakeDeviceTip starts an activity, the
 * test builds that activity from the captured intent, and then reads its dialog. The dialog must
 * name the device, and its neutral button must finish the activity.
 */
package com.huawei.android.hwshare.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.instantshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FakeDeviceTipActivityTest {
    @Test
    public void tipNamesTheDeviceAndOkCloses() {
        Application app = Device.boot();
        ShareUtils.jumpToFakeDeviceTip(app, "Tablet A");
        // The captured intent carries the device name, so the activity built from it is the one
        // the app would open.
        Intent start = shadowOf(app).getNextStartedActivity();
        FakeDeviceTipActivity activity = Robolectric.buildActivity(FakeDeviceTipActivity.class, start).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tip)).getText().toString().contains("Tablet A"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The click's effect is posted, so the main looper runs before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
