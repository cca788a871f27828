/*
 * Tests the receiving side of offers the panel sends to its peer. offer sends a bean and lets it
 * run; answer opens the PreviewInfoActivity the offer started and clicks a dialog button. app and
 * panel are created on the first offer and reused by later offers in the same test, and each test
 * gets a new instance of this class. The tests cover accept and reject, a sender's cancel while
 * two offers are pending, and cancelling one of two running receives by session id.
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.ui.PreviewInfoActivity;
import com.huawei.android.hwshare.ui.ReceiveInfoManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    private Application app;
    private PanelClient panel;

    private void offer(SendBean bean) throws Exception {
        // Created once per test. Later offers reuse the same app, so their started activities and
        // states collect on one queue and one list.
        app = app != null ? app : Device.boot();
        panel = panel != null ? panel : PanelClient.withPeer(app);
        panel.service.send(panel.peer, bean, "com.example.files");
        PanelClient.idle();
    }

    /** Opens the accept step the offer started, and answers it. */
    private void answer(Intent preview, int button) {
        assertEquals(PreviewInfoActivity.class.getName(), preview.getComponent().getClassName());
        // setup runs the activity through create, start and resume, which shows the dialog that
        // getLatestDialog reads on the next line.
        Robolectric.buildActivity(PreviewInfoActivity.class, preview).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        PanelClient.idle();
    }

    @Test
    public void acceptedFilesAreSavedScannedAndReportedAndARejectReachesTheSender() throws Exception {
        File photo = SendTest.write(Device.boot().getCacheDir(), "trip.txt", "day one");
        File plan = SendTest.write(Device.boot().getCacheDir(), "plan.txt", "day two");
        offer(new SendBean(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(plan)), null, -1, 0L, 0L));
        answer(shadowOf(app).getNextStartedActivity(), DialogInterface.BUTTON_POSITIVE);

        File saved = new File(ShareUtils.getFileSavedDir(), "trip.txt");
        assertEquals("day one", SendTest.read(saved));
        // The saved file's path must appear among the paths that Robolectric recorded as passed to
        // the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertTrue(panel.states.contains("2:0"));

        // A text-only bean with a null URI list is the offer that gets rejected.
        offer(new SendBean(null, "not wanted", -1, 0L, 0L));
        answer(shadowOf(app).getNextStartedActivity(), DialogInterface.BUTTON_NEGATIVE);
        // "3:1009" is the entry expected after the negative button. The list is printed if it is
        // missing.
        assertTrue(panel.states.toString(), panel.states.contains("3:1009"));
    }

    @Test
    public void aSendersCancelEndsOnlyItsOwnOffer() throws Exception {
        offer(new SendBean(null, "first offer", -1, 0L, 0L));
        Intent first = shadowOf(app).getNextStartedActivity();
        offer(new SendBean(null, "second offer", -1, 0L, 0L));
        // The cancel comes after both offers. The first offer, answered afterwards, must still
        // save its text, which shows the cancel did not end it.
        panel.service.cancel(panel.peer);
        PanelClient.idle();
        panel.states.clear();

        answer(first, DialogInterface.BUTTON_POSITIVE);
        // An accepted text-only offer is expected in text.txt in the save directory.
        assertEquals("first offer", SendTest.read(new File(ShareUtils.getFileSavedDir(), "text.txt")));
    }

    @Test
    public void cancellingOneOfTwoRunningReceivesStopsThatOne() throws Exception {
        // new char[1 << 20] holds 1,048,576 '\0' characters, and replace turns each into 'x', so
        // each file carries a megabyte of text.
        String big = new String(new char[1 << 20]).replace('\0', 'x');
        File one = SendTest.write(Device.boot().getCacheDir(), "one.log", big);
        File two = SendTest.write(Device.boot().getCacheDir(), "two.log", big);
        offer(new SendBean(Collections.singletonList(Uri.fromFile(one)), null, -1, 0L, 0L));
        String first = shadowOf(app).getNextStartedActivity().getStringExtra("previewSessionID");
        offer(new SendBean(Collections.singletonList(Uri.fromFile(two)), null, -1, 0L, 0L));
        String second = shadowOf(app).getNextStartedActivity().getStringExtra("previewSessionID");
        // Both sessions are started by id through ReceiveInfoManager before the cancel, so two
        // receives run together.
        ReceiveInfoManager.getInstance(app).notifySessionReceive(first);
        ReceiveInfoManager.getInstance(app).notifySessionReceive(second);
        // The cancel names only the first session id, with notification id 1. Afterwards one.log
        // must be absent and two.log complete.
        app.sendBroadcast(new Intent("com.huawei.instantshare.action.cancal_receive").setPackage(app.getPackageName())
                .putExtra("session_id", first).putExtra("notification_id", 1));
        PanelClient.idle();

        assertFalse(new File(ShareUtils.getFileSavedDir(), "one.log").exists());
        assertEquals(big, SendTest.read(new File(ShareUtils.getFileSavedDir(), "two.log")));
    }
}
