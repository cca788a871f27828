/*
 * Tests the receive flow for a single file through the accept screen. receive offers a file from
 * the loopback peer, accepts it, and returns the next activity the app starts, which each test
 * then builds itself. For a PDF that is the app chooser, which leads on to a save-as copy into a
 * picked folder; for an APK it is the installer handoff. Another test shows save-as finishing at
 * once when no file name is given.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.instantshare.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ReceivedSingleFileTest {
    /** Receives one file through the accept screen and returns what the app starts for it afterwards. */
    private static Intent receive(Peer peer, String name, byte[] content) throws Exception {
        // The offer only returns the preview intent, so the activity is built here to get its
        // accept dialog.
        Robolectric.buildActivity(PreviewInfoActivity.class, peer.offerFile(name, content)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Peer.idle();
        // The activity the app starts after accepting, or null if it starts none.
        return shadowOf(peer.app).getNextStartedActivity();
    }

    @Test
    public void aFileIsOfferedToItsAppsAndSavedAsACopyElsewhere() throws Exception {
        Peer peer = Peer.find();
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.View");
        // A fake reader that handles VIEW of application/pdf content uris, so the chooser has an
        // app to list.
        shadowOf(peer.app.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter opens = new IntentFilter(Intent.ACTION_VIEW);
        opens.addDataType("application/pdf");
        opens.addDataScheme("content");
        shadowOf(peer.app.getPackageManager()).addIntentFilterForActivity(reader, opens);
        byte[] content = "%PDF report".getBytes();
        // The returned intent is the chooser screen for the received PDF.
        Intent select = receive(peer, "report.pdf", content);

        Robolectric.buildActivity(SelectOpenApkActivity.class, select).setup();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView app = chooser.findViewById(R.id.app_name);
        assertEquals("com.example.reader.View", app.getText().toString());
        // Confirming the chooser leads to SaveAsActivity, whose intent is then the next started
        // activity.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity saveAs = Robolectric.buildActivity(SaveAsActivity.class, shadowOf(peer.app).getNextStartedActivity()).setup().get();
        // Save-as asks for a target folder with a pick-path request started for a result.
        ShadowActivity.IntentForResult picker = shadowOf(saveAs).getNextStartedActivityForResult();
        assertEquals("com.huawei.hidisk.action.PICK_PATH", picker.intent.getAction());
        File copy = new File("/storage/emulated/0/Documents/report.pdf");
        // Removes any copy from an earlier run, so the byte comparison can only pass on a fresh
        // write.
        copy.delete();
        // Device.pick builds the picker's answer choosing "Documents", which puts the copy at the
        // path checked below.
        shadowOf(saveAs).receiveResult(picker.intent, Activity.RESULT_OK, Device.pick(picker.intent, "Documents"));
        Peer.idle();

        // The copy holds exactly the bytes that were sent.
        assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
        // After the copy the receive directory holds no report.pdf.
        assertFalse(new File(ShareUtils.getFileSavedDir(), "report.pdf").exists());
    }

    @Test
    public void saveAsWithoutAFileNameClosesWithoutAFolderPicker() {
        // The intent gives a session id, a path and a size of 11 bytes, but no file name.
        Intent noName = new Intent(Device.boot(), SaveAsActivity.class).putExtra("previewSessionID", "7")
                .putExtra("filePath", "/storage/emulated/0/report.pdf").putExtra("fileSize", 11L);
        Activity saveAs = Robolectric.buildActivity(SaveAsActivity.class, noName).setup().get();
        assertTrue(saveAs.isFinishing());
        // No folder picker was requested before the activity finished.
        assertNull(shadowOf(saveAs).getNextStartedActivityForResult());
    }

    @Test
    public void aReceivedAppOpensTheInstaller() throws Exception {
        // The system property is overridden before Peer.find, so it is already in place when the
        // app first runs in this test.
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
        Peer peer = Peer.find();
        // An .apk name makes the app start the install handoff after the file is accepted.
        Intent install = receive(peer, "game.apk", "apk".getBytes());
        Robolectric.buildActivity(JumpToAppInstallActivity.class, install).setup();
        Intent installer = shadowOf(peer.app).getNextStartedActivity();
        // The handoff goes to the installer package with the APK MIME type and a content uri, not
        // a file uri.
        assertEquals("com.android.packageinstaller", installer.getPackage());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
    }
}
