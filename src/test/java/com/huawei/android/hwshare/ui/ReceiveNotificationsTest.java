/*
 * Checks that while a game is in the foreground an incoming offer is handled through notifications
 * and not through a screen. A game package is installed and made the top task. The loopback peer
 * then sends a large file, which is accepted and then cancelled from notification buttons, and a
 * small file, which is accepted and opened from its result notification. withButton steps the main
 * looper one task at a time until a notification with a button of the given title shows.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.huawei.android.hwshare.common.ShareUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiveNotificationsTest {
    /**
     * Every notification posted so far, as the Robolectric notification manager records them.
     */
    private List<Notification> shown(Peer peer) {
        return shadowOf(peer.app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The shown notification with a button of this title, found while the main thread runs step by step. */
    private Notification withButton(Peer peer, String button) {
        // Gives up after 200 main-thread tasks and fails, naming the button title.
        for (int step = 0; step < 200; step++) {
            for (Notification notification : shown(peer)) {
                // A notification without actions counts as having an empty list of buttons.
                for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                    // contentEquals is used because an action title is a CharSequence, not always
                    // a String.
                    if (button.contentEquals(action.title)) {
                        return notification;
                    }
                }
            }
            // Only one queued task runs per step, so the search can stop as soon as the
            // notification appears, before later tasks replace it.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        throw new AssertionError("no notification with " + button);
    }

    private static void tap(Notification notification, int button) throws Exception {
        // Fires the PendingIntent of the action at that index, as a tap on the button would.
        notification.actions[button].actionIntent.send();
    }

    @Test
    public void duringAGameTheOfferProgressAndResultAreNotificationsThatDoWhatTheySay() throws Exception {
        Peer peer = Peer.find();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.racing";
        game.applicationInfo = new ApplicationInfo();
        // The game category plus the package's activity on top of the task list make the app see a
        // game running.
        game.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        shadowOf(peer.app.getPackageManager()).installPackage(game);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(game.packageName, "Race");
        shadowOf(peer.app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

        // 4 << 20 is 4,194,304 zero bytes. A null result means the offer started no activity while
        // the game runs.
        assertEquals(null, peer.offerFile("movie.bin", new byte[4 << 20]));
        Notification offer = withButton(peer, "Accept");
        assertEquals("Incoming files", offer.extras.getString(Notification.EXTRA_TITLE));
        // Index 1 is taken to be the Accept action of the offer notification.
        tap(offer, 1);
        Notification progress = withButton(peer, "Cancel");
        assertTrue(progress.extras.getString(Notification.EXTRA_TITLE).startsWith("Receiving movie.bin"));
        // Index 0 of the progress notification is Cancel; afterwards the cancelled file must not
        // exist in the save directory.
        tap(progress, 0);
        Peer.idle();
        assertFalse(new File(ShareUtils.getFileSavedDir(), "movie.bin").exists());

        peer.offerFile("note.txt", "hi".getBytes());
        tap(withButton(peer, "Accept"), 1);
        Peer.idle();
        // Only one notification is expected now, the result for note.txt.
        Notification result = shown(peer).get(0);
        assertEquals("Received note.txt", result.extras.getString(Notification.EXTRA_TITLE));
        result.contentIntent.send();
        Peer.idle();
        assertEquals("com.huawei.hidisk.notify.jump", shadowOf(peer.app).getNextStartedActivity().getAction());
        // Opening the result starts the file-manager jump action and clears every notification.
        assertTrue(shown(peer).isEmpty());
    }
}
