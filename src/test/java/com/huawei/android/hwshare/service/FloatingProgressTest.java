/*
 * Checks the floating progress window: a send that goes on while the panel is in the background
 * shows it, and cancelling the send hides it. The FloatingService started here must then stop
 * itself. Each panel call is followed by PanelClient.idle so that its posted work has run before
 * the window is checked.
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.ui.FloatWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingProgressTest {
    @Test
    public void aSendGoingOnBehindThePanelShowsTheWindowUntilItEnds() throws Exception {
        Application app = Device.boot();
        PanelClient panel = PanelClient.withPeer(app);
        FloatingService floating = Robolectric.buildService(FloatingService.class, new Intent(app, FloatingService.class))
                .create().startCommand(0, 1).get();
        PanelClient.idle();

        // A text send with no file, sent to the panel's peer on behalf of the given package.
        panel.service.send(panel.peer, new SendBean(null, "on my way", -1, 0L, 0L), "com.example.notes");
        PanelClient.idle();
        // With the first flag true and the second false, the window is shown for the send in
        // progress.
        panel.service.setBackGround(true, false, false);
        PanelClient.idle();
        assertTrue(FloatWindowManager.getInstance().isShowing());

        // The second flag turns true before the cancel, and once the send ends the window goes and
        // the service stops itself.
        panel.service.setBackGround(true, true, false);
        panel.service.cancel(panel.peer);
        PanelClient.idle();
        assertFalse(FloatWindowManager.getInstance().isShowing());
        assertTrue(shadowOf(floating).isStoppedBySelf());
    }
}
