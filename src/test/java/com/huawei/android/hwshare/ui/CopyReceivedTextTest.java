package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CopyReceivedTextTest {
    @Test
    public void tappingTheReceivedTextNotificationOffersToCopyItToTheClipboard() throws Exception {
        android.app.Application app = Peer.find().app;
        ReceiveInfoManager.getInstance(app).addReplicationInfo("s1", "meet at 8", "Nearby phone");
        ReceiverNotificationManager.getInstance(app).showPreviewReceiveDirectArrivalReplication("s1", "meet at 8");
        Notification text = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Text received", text.extras.getString(Notification.EXTRA_TITLE));
        text.contentIntent.send();
        Peer.idle();

        Intent open = shadowOf(app).getNextStartedActivity();
        ReplicationActivity activity = Robolectric.buildActivity(ReplicationActivity.class, open).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Peer.idle();
        assertEquals("meet at 8", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(activity.isFinishing());
        assertEquals(null, ReceiveInfoManager.getInstance(app).getReplicationSender("s1"));
    }
}
