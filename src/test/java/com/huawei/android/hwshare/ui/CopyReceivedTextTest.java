/*
 * Receives a link-type DirectArrivalUriInfo through PreviewInfoDirectArrivalActivity while no app
 * can open it, and accepts it. It then builds the ReplicationActivity that was started and
 * confirms. The text must end up on the clipboard and the activity must be finishing.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.huawei.android.hwshare.file.DirectArrivalUriInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CopyReceivedTextTest {
    @Test
    public void aReceivedLinkThatNoAppOpensIsOfferedForCopying() throws Exception {
        Peer peer = Peer.find();
        // No app on this phone opens the link.
        shadowOf(peer.app).checkActivities(true);
        DirectArrivalUriInfo link = new DirectArrivalUriInfo("com.example.browser", 1, null, "meet at 8", null);
        Robolectric.buildActivity(PreviewInfoDirectArrivalActivity.class, peer.offerBytes(link, 1)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Peer.idle();

        // The next started activity is built as ReplicationActivity on the following line, and its
        // dialog's positive button does the copy.
        Intent open = shadowOf(peer.app).getNextStartedActivity();
        ReplicationActivity activity = Robolectric.buildActivity(ReplicationActivity.class, open).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Peer.idle();
        assertEquals("meet at 8", peer.app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(activity.isFinishing());
    }
}
