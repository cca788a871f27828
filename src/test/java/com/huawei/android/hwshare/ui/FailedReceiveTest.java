/*
 * Accepts a 4 MiB offer, runs one main-looper task and cancels from the sender's side. It then
 * checks that FailResultActivity is started with error code 2004 and shows the sender-cancel text.
 * reason opens FailResultActivity for any intent and reads the text of its fail view. An intent
 * built with code 2003 therefore checks a second message without a transfer.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.android.instantshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FailedReceiveTest {
    private static String reason(Intent failed) {
        assertEquals(FailResultActivity.class.getName(), failed.getComponent().getClassName());
        Robolectric.buildActivity(FailResultActivity.class, failed).setup();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fail)).getText().toString();
    }

    @Test
    public void aSenderCancelDuringTheReceiveShowsItsReason() throws Exception {
        Peer peer = Peer.find();
        Robolectric.buildActivity(PreviewInfoActivity.class, peer.offerFile("big.bin", new byte[4 << 20])).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one task runs, so the receive has started but not finished when the cancel is sent.
        shadowOf(Looper.getMainLooper()).runOneTask();
        peer.service.cancel(peer.device);
        Peer.idle();

        Intent failed = shadowOf(peer.app).getNextStartedActivity();
        // The default of 0 makes a missing extra fail this check instead of matching.
        assertEquals(2004, failed.getIntExtra("acceptErrorCode", 0));
        assertEquals("The sender cancelled", reason(failed));
        assertEquals("Couldn't receive the files",
            reason(new Intent(peer.app, FailResultActivity.class).putExtra("acceptErrorCode", 2003)));
    }
}
