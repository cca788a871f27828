/*
 * Drives the share sheet for files and text from other apps, end to end. Each test boots the
 * device and turns sharing on with a peer that accepts offers. It then starts the sheet with a
 * share intent and checks what the user sees and what arrives. idle advances the main looper in
 * half-second steps and parks the test thread between steps, so threads outside the looper get
 * real time. tapPeer finds the shown peer item, taps it and polls its status text. sharingOn, idle
 * and tapPeer are package-visible, and the card and link sheet tests reuse them.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.service.SwitcherService;
import com.huawei.android.instantshare.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class ThirdShareActivityTest {
    /**
     * Each test gets a fresh folder for its photo files, removed after the test, so names such as
     * a.jpg never collide between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a small file whose bytes are "pixels of " plus its name, so a received copy can be
     * checked by content. With inStorage true, the file Uri points at whatever File Device.storage
     * returns for it. Otherwise it points at the temporary file itself, which the refusal test
     * relies on.
     */
    private Uri photo(String name, boolean inStorage) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), ("pixels of " + name).getBytes());
        return Uri.fromFile(inStorage ? Device.storage(file) : file);
    }

    /** Lets the main looper and the engine's worker threads run for ten seconds of the device's time. */
    static void idle() {
        // Twenty steps of 500 ms give the ten seconds. Each step also sleeps 20 ms of real time,
        // because idling moves only the fake clock and other threads progress only in real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            LockSupport.parkNanos(20_000_000L);
        }
    }

    /** A user who agreed before switches sharing on; the peer is one of their own devices, so it takes offers. */
    static void sharingOn() {
        Application app = Device.boot();
        // Marks the peer as trusted and records the permission dialog as already answered, so no
        // prompt stands in the way of the switch below.
        Settings.Global.putInt(app.getContentResolver(), "nearby_peer_trusted", 1);
        app.getSharedPreferences("instantshare_pref", 0).edit().putBoolean("should_show_permission_dialogue", false).commit();
        // new_status 1 asks SwitcherService to turn sharing on. The service is built and given the
        // command directly through Robolectric.
        Intent on = new Intent(app, SwitcherService.class).putExtra("new_status", 1);
        Robolectric.buildService(SwitcherService.class, on).create().startCommand(0, 1);
        idle();
    }

    /**
     * Turns sharing on first, then builds the sheet through create, start and resume, and lets it
     * settle.
     */
    private static ThirdShareActivity share(Intent intent) {
        sharingOn();
        ThirdShareActivity activity = Robolectric.buildActivity(ThirdShareActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first search of the view tree for a ContentUsersItemView. A nested match is returned
     * only if it is shown, while the view passed in is returned on its type alone. Returns null
     * when nothing matches, for example before the peer list has filled.
     */
    private static ContentUsersItemView peer(View view) {
        if (view instanceof ContentUsersItemView) {
            return (ContentUsersItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ContentUsersItemView found = peer(((ViewGroup) view).getChildAt(i));
                if (found != null && found.isShown()) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the listed peer as often as given, then waits until it shows the wanted status, and returns its status. */
    static String tapPeer(Activity activity, int taps, int wanted) {
        ContentUsersItemView peer = peer(activity.getWindow().getDecorView());
        // Retries up to ten times, each retry a ten-second idle, because the peer item can appear
        // only after discovery.
        for (int i = 0; i < 10 && peer == null; i++) {
            idle();
            peer = peer(activity.getWindow().getDecorView());
        }
        // Each tap clicks the item's click_layout. The cancel test taps twice, so the second tap
        // meets a peer that is already sending.
        for (int i = 0; i < taps; i++) {
            peer.findViewById(R.id.click_layout).performClick();
        }
        TextView status = peer.findViewById(R.id.user_content);
        // Polls for up to ten idles until the status equals the wanted string. The text is
        // returned either way, so when it never matches, the caller's assertEquals shows the
        // actual status.
        for (int i = 0; i < 10 && !activity.getString(wanted).contentEquals(status.getText()); i++) {
            idle();
        }
        return status.getText().toString();
    }

    @Test
    public void tappingThePeerSendsBothPhotos() throws IOException {
        // ACTION_SEND_MULTIPLE carries its files as an ArrayList of Uris under EXTRA_STREAM. Both
        // files here are in shared storage.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(photo("a.jpg", true), photo("b.jpg", true))));
        ThirdShareActivity activity = share(send);

        int sent = R.string.userlist_user_content_state_success;
        assertEquals(activity.getString(sent), tapPeer(activity, 1, sent));
        // The received copies must sit in the save directory and hold exactly the bytes that photo
        // wrote.
        File received = new File(ShareUtils.getFileSavedDir());
        assertEquals("pixels of a.jpg", new String(Files.readAllBytes(new File(received, "a.jpg").toPath())));
        assertEquals("pixels of b.jpg", new String(Files.readAllBytes(new File(received, "b.jpg").toPath())));
    }

    @Test
    public void tappingASendingPeerCancels() throws IOException {
        ThirdShareActivity activity = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, photo("c.jpg", true)));

        // The first tap starts the send, and the second, on the now sending peer, must leave the
        // status at cancelled.
        int cancelled = R.string.userlist_user_content_state_canceled;
        assertEquals(activity.getString(cancelled), tapPeer(activity, 2, cancelled));
    }

    @Test
    public void aFileOutsideSharedStorageIsRefused() throws IOException {
        // inStorage false leaves the Uri pointing into the temporary folder, outside shared
        // storage.
        ThirdShareActivity activity = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, photo("private.jpg", false)));

        // The sheet refuses without any tap: it shows the invalid-file toast and finishes.
        assertEquals(activity.getString(R.string.hw_share_third_invalid_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textIsSentAndTappingOutsideTheSheetClosesIt() {
        ThirdShareActivity activity = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "hello"));
        int sent = R.string.userlist_user_content_state_success;
        assertEquals(activity.getString(sent), tapPeer(activity, 1, sent));

        // third_backgroung_layout is the area around the sheet. idle lets the work posted by the
        // click run before isFinishing is checked.
        activity.findViewById(R.id.third_backgroung_layout).performClick();
        idle();

        assertTrue(activity.isFinishing());
    }
}
