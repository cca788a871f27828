/*
 * Sends two files and then a text to the peer and reads them back from the save directory. It then
 * sets the trusted setting to 0 and checks that a send stays in the sending list until cancel
 * removes it, reporting "3:1007". The static write and read helpers, also used by the other
 * service tests, create and read files as UTF-8 text through java.nio.
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.nearbysdk.NearbyAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * Overwrites any file of the same name. The directory must already exist, or Files.write
     * throws.
     */
    static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Decodes the whole file as UTF-8. A missing file makes readAllBytes throw, which fails the
     * calling test.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void filesAndTextReachThePeerAndACancelStopsAWaitingSend() throws Exception {
        Application app = Device.boot();
        Settings.Global.putInt(app.getContentResolver(), NearbyAdapter.TRUSTED_SETTING, 1);
        PanelClient panel = PanelClient.withPeer(app);
        NearByDeviceEx peer = panel.peer;

        File a = write(app.getCacheDir(), "notes.txt", "first file");
        File b = write(app.getCacheDir(), "list.csv", "second,file");
        panel.service.prepareSend(peer);
        panel.service.send(peer, new SendBean(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), null, -1, 0L, 0L), "com.example.gallery");
        PanelClient.idle();
        // Both entries are required in one assertion, with the full list as the failure message.
        assertTrue(panel.states.toString(), panel.states.contains("1:100") && panel.states.contains("2:0"));
        assertEquals("first file", read(new File(ShareUtils.getFileSavedDir(), "notes.txt")));
        assertEquals("second,file", read(new File(ShareUtils.getFileSavedDir(), "list.csv")));

        panel.states.clear();
        panel.service.send(peer, new SendBean(null, "see you at 8", -1, 0L, 0L), "com.example.notes");
        PanelClient.idle();
        assertTrue(panel.states.toString(), panel.states.contains("2:0"));

        // With the setting at 0, the next check expects the peer to still be in the sending list
        // after idling.
        Settings.Global.putInt(app.getContentResolver(), NearbyAdapter.TRUSTED_SETTING, 0);
        panel.states.clear();
        panel.service.send(peer, new SendBean(null, "waits for the peer", -1, 0L, 0L), "com.example.notes");
        PanelClient.idle();
        assertTrue(panel.service.getSendingUserList().contains(peer));
        panel.service.cancel(peer);
        PanelClient.idle();
        // The cancel must both report "3:1007" and leave the sending list empty.
        assertTrue(panel.states.toString(), panel.states.contains("3:1007"));
        assertTrue(panel.service.getSendingUserList().isEmpty());
    }
}
