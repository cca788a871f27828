/*
 * Sends a card, a ShareFaInfo packed by FaUtils.serialize into a SendBytesBean, to the peer while
 * the keyguard is locked. It then checks the receiving side: a PreviewInfoFaActivity is started,
 * and the card can be read back from ReceiveInfoManager by the session id in that intent. It also
 * expects exactly one notification and a "2:0" state on the panel.
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.SendBytesBean;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.hwshare.ui.PreviewInfoFaActivity;
import com.huawei.android.hwshare.ui.ReceiveInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiveBytesTest {
    @Test
    public void aCardSentToALockedPhoneIsKeptAndShownInANotification() throws Exception {
        Application app = Device.boot();
        // The lock is set before binding, so the engine sees a locked phone from the start.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        PanelClient panel = PanelClient.withPeer(app);

        ShareFaInfo card = new ShareFaInfo("com.example.notes", 0, "NoteAbility", "{\"note\":7}", null);
        panel.service.send(panel.peer, new SendBytesBean(0, FaUtils.serialize(card)), "com.example.notes");
        PanelClient.idle();

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewInfoFaActivity.class.getName(), preview.getComponent().getClassName());
        // The session id carried by the preview intent is the key under which ReceiveInfoManager
        // returns the received card.
        ShareFaInfo kept = ReceiveInfoManager.getInstance(app).getFaInfo(preview.getStringExtra("previewSessionID"));
        assertEquals("NoteAbility", kept.getSharingAbilityName());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertTrue(panel.states.toString(), panel.states.contains("2:0"));
    }
}
