/*
 * Tests the share panel embedded in GalleryHost. Each test builds an intent of file streams, of
 * streams flagged as an album, or of text, then runs send. send switches sharing on, builds the
 * host, taps peer 1 and turns the state text shown into "sent" or "not sent". The content received
 * is then read back from the save directory: files keep their names, an album's files land under a
 * folder named after it, and text arrives as text.txt.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.instantshare.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The panel embedded in a gallery, driven through reflactCall: a tap on the peer sends the gallery's files or album. */
@RunWith(RobolectricTestRunner.class)
public class GalleryHostTest {
    /**
     * Each test gets its own fresh folder, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Two photos in a folder of the shared storage, as the gallery lists them. */
    private Intent photos(String album) throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        // The folder name is the album name that the album test expects to find again on the
        // receiving side.
        File dir = folder.newFolder(album);
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            File file = new File(dir, name);
            // Each file's content names the file, so saved can tell a.jpg and b.jpg apart.
            Files.write(file.toPath(), ("pixels of " + name).getBytes());
            // Device.storage gives the file's place in the shared storage, and that file Uri is
            // what the host hands to the panel.
            uris.add(Uri.fromFile(Device.storage(file)));
        }
        return new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    private static String send(Intent intent) {
        // Sharing is switched on before the host is built, so the panel starts with sharing
        // enabled.
        ThirdShareActivityTest.sharingOn();
        Activity gallery = Robolectric.buildActivity(GalleryHost.class, intent).setup().get();
        ThirdShareActivityTest.idle();
        int sent = R.string.userlist_user_content_state_success;
        // tapPeer returns the state text for device 1; anything other than the success string maps
        // to "not sent", so a failure shows as a readable mismatch.
        return gallery.getString(sent).equals(ThirdShareActivityTest.tapPeer(gallery, 1, sent)) ? "sent" : "not sent";
    }

    private static String saved(String path) throws IOException {
        // The peer is a loopback, so what is sent is received on this same device, in this
        // directory.
        File dir = new File(ShareUtils.getFileSavedDir());
        return new String(Files.readAllBytes(new File(dir, path).toPath()));
    }

    @Test
    public void filesAreSentThroughTheirUris() throws IOException {
        assertEquals("sent", send(photos("Picked")));
        assertEquals("pixels of a.jpg", saved("a.jpg"));
        assertEquals("pixels of b.jpg", saved("b.jpg"));
    }

    @Test
    public void anAlbumIsSentAsItsSelectionAndKeepsItsFolder() throws IOException {
        // With the album flag the host publishes the streams as a selection of its own provider,
        // and the received files keep the folder "Holiday".
        assertEquals("sent", send(photos("Holiday").putExtra("album", true)));
        assertEquals("pixels of a.jpg", saved("Holiday/a.jpg"));
        assertEquals("pixels of b.jpg", saved("Holiday/b.jpg"));
    }

    @Test
    public void textIsSentAsItsContent() throws IOException {
        assertEquals("sent", send(new Intent().putExtra(Intent.EXTRA_TEXT, "hello from the gallery")));
        // A shared text is saved as a file named text.txt that holds the text itself.
        assertEquals("hello from the gallery", saved("text.txt"));
    }
}
