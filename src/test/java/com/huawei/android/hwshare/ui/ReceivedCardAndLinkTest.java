/*
 * Tests what the receiver does with app cards and links that the loopback peer sends as bytes. A
 * card offer opens its preview activity, whose dialog shows the card's title and, when confirmed,
 * starts the named ability and finishes. A link offer opens a dialog that, when confirmed, views
 * the URL. Left alone for over a minute, the link screen finishes and a notification holds the
 * link instead.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.instantshare.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceivedCardAndLinkTest {
    @Test
    public void openingAReceivedCardStartsItsAbility() throws Exception {
        Peer peer = Peer.find();
        // "Shopping list" is the text the dialog must show, and "NoteAbility" the class name the
        // started activity must have; the one-byte arrays stand in for icon data.
        ShareFaInfo card = new ShareFaInfo("com.example.notes", 0, "NoteAbility", "Shopping list", new byte[] {1});
        card.setSenderAppIcon(new byte[] {1});
        // Tag 0 sends the card; the returned intent is the preview screen the offer started.
        Intent preview = peer.offerBytes(card, 0);
        PreviewInfoFaActivity activity = Robolectric.buildActivity(PreviewInfoFaActivity.class, preview).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Shopping list", ((TextView) dialog.findViewById(R.id.content_string)).getText().toString());

        dialog.findViewById(R.id.ok).performClick();
        Peer.idle();
        Intent ability = shadowOf(peer.app).getNextStartedActivity();
        // The started activity's component class is the ability named in the card.
        assertEquals("NoteAbility", ability.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReceivedLinkOpensOrAfterAMinuteWaitsInANotification() throws Exception {
        Peer peer = Peer.find();
        // The URL here is the data the later view intent must carry.
        DirectArrivalUriInfo link = new DirectArrivalUriInfo("com.example.browser", 1, null, "https://example.com/a", null);
        PreviewInfoDirectArrivalActivity opened =
            Robolectric.buildActivity(PreviewInfoDirectArrivalActivity.class, peer.offerBytes(link, 1)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.share_content)).getText().toString().contains("sent a link"));
        // Confirming opens the link with a plain view intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Peer.idle();
        Intent view = shadowOf(peer.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        assertTrue(opened.isFinishing());

        // A second offer of the same link, this time left unanswered.
        PreviewInfoDirectArrivalActivity waiting =
            Robolectric.buildActivity(PreviewInfoDirectArrivalActivity.class, peer.offerBytes(link, 1)).setup().get();
        // 61 seconds of device time passes the one-minute wait without any button being pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(waiting.isFinishing());
        NotificationManager notifications = peer.app.getSystemService(NotificationManager.class);
        // "android.title" is the key behind Notification.EXTRA_TITLE.
        assertEquals("Link received", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
    }
}
