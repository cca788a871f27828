/*
 * Opens the PreviewInfoActivity for a file offered through Peer and checks its dialog. Before
 * accepting, the dialog describes one image and shows a thumbnail. After the positive button it
 * reads "Receiving 1 image", and once Peer.idle has run the transfer the activity finishes with
 * the file saved at full length. The second test rejects one offer and cancels another
 * mid-transfer, and expects neither file to be saved. tap runs only one main-looper task after a
 * click, so the state between accepting and finishing can be observed.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.instantshare.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AcceptIncomingShareTest {
    private static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64×48 ARGB bitmap encoded as PNG gives real image bytes that the dialog can
        // decode for its thumbnail.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static PreviewInfoActivity open(Intent offer) {
        assertEquals(PreviewInfoActivity.class.getName(), offer.getComponent().getClassName());
        // setup creates, starts and resumes the activity, which shows the dialog that dialog()
        // returns.
        return Robolectric.buildActivity(PreviewInfoActivity.class, offer).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog shown and runs only that tap, so the transfer it starts is still under way. */
    private static void tap(int button) {
        dialog().getButton(button).performClick();
        // runOneTask runs only the next posted task, unlike Peer.idle, which lets the whole
        // transfer run.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void acceptingShowsTheOfferThenReceivesItWithProgress() throws Exception {
        Peer peer = Peer.find();
        byte[] content = photo();
        PreviewInfoActivity activity = open(peer.offerFile("beach.png", content));
        String text = ((TextView) dialog().findViewById(R.id.preview_info)).getText().toString();
        assertTrue(text, text.contains("1 image"));
        ImageView thumbnail = dialog().findViewById(R.id.previe_image);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        tap(DialogInterface.BUTTON_POSITIVE);
        String receiving = ((TextView) dialog().findViewById(R.id.preview_info)).getText().toString();
        assertTrue(receiving, receiving.startsWith("Receiving 1 image"));
        Peer.idle();

        assertTrue(activity.isFinishing());
        assertTrue(Files.exists(new File(ShareUtils.getFileSavedDir(), "beach.png").toPath()));
        // Comparing lengths checks that all of the content arrived, not just that a file was
        // created.
        assertEquals(content.length, new File(ShareUtils.getFileSavedDir(), "beach.png").length());
    }

    @Test
    public void rejectingOrCancellingTheReceiveSavesNothing() throws Exception {
        Peer peer = Peer.find();
        PreviewInfoActivity rejected = open(peer.offerFile("a.txt", "no".getBytes()));
        // The reject is a plain click, and Peer.idle then runs everything it started.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Peer.idle();
        assertTrue(rejected.isFinishing());
        assertFalse(new File(ShareUtils.getFileSavedDir(), "a.txt").exists());

        // 4 << 20 gives 4,194,304 zero bytes. The negative tap follows the positive one with only
        // one task run between them, as tap arranges.
        PreviewInfoActivity cancelled = open(peer.offerFile("big.bin", new byte[4 << 20]));
        tap(DialogInterface.BUTTON_POSITIVE);
        tap(DialogInterface.BUTTON_NEGATIVE);
        Peer.idle();
        assertTrue(cancelled.isFinishing());
        assertFalse(new File(ShareUtils.getFileSavedDir(), "big.bin").exists());
    }
}
