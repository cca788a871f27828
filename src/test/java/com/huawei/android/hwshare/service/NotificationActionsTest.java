/*
 * Checks that the transfer notification's buttons drive receives while a game-category app is in
 * the foreground. The test installs a game package, puts its activity at the top of the task list
 * and binds a PanelClient that has found a peer. It then sends a file and then a text to that
 * peer, and uses tap to accept the file and to reject the text. Finally the open-directory
 * broadcast must clear every notification. Each step is followed by PanelClient.idle, so
 * background work has finished before anything is asserted.
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.ShareUtils;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
    /**
     * Scans the action buttons of every posted notification and sends the pending intent of the
     * first button whose saved action ends with the given suffix, then idles so the receiver's
     * work is done. If no button matches, the test fails with the suffix in the message.
     */
    private static void tap(Application app, String action) throws Exception {
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // A notification without buttons has a null actions array, so an empty array is used
            // in its place and the loop skips that notification instead of throwing.
            for (Notification.Action button : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                if (shadowOf(button.actionIntent).getSavedIntent().getAction().endsWith(action)) {
                    button.actionIntent.send();
                    PanelClient.idle();
                    return;
                }
            }
        }
        fail("no button " + action);
    }

    @Test
    public void duringAGameTheOfferButtonsAcceptAndRejectAndOpenFolderClearsThem() throws Exception {
        Application app = Device.boot();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.racing";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Together with the top task set below, this makes a game-category app the foreground app
        // while the offers arrive.
        game.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        shadowOf(app.getPackageManager()).installPackage(game);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(game.packageName, "com.example.racing.Race");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        PanelClient panel = PanelClient.withPeer(app);

        File doc = SendTest.write(app.getCacheDir(), "contract.txt", "signed");
        panel.service.send(panel.peer, new SendBean(Collections.singletonList(Uri.fromFile(doc)), null, -1, 0L, 0L), "com.example.files");
        PanelClient.idle();
        tap(app, ".accept_receive");
        assertEquals("signed", SendTest.read(new File(ShareUtils.getFileSavedDir(), "contract.txt")));

        panel.service.send(panel.peer, new SendBean(null, "no thanks", -1, 0L, 0L), "com.example.notes");
        PanelClient.idle();
        tap(app, ".reject_receive");
        // Entries have the form kind:value, from PanelClient.onTransStateChange. The whole list is
        // the failure message, so a missed entry shows what was recorded instead.
        assertTrue(panel.states.toString(), panel.states.contains("3:1009"));

        // Checking that notifications exist first shows that the empty result later comes from the
        // broadcast, not from nothing ever having been posted.
        assertFalse(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        app.sendBroadcast(new Intent("com.huawei.instantshare.action.open_directory").setPackage(app.getPackageName()));
        PanelClient.idle();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
