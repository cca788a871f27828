/*
 * Spot-checks small helpers used when receiving: session id creation and removal, APK detection,
 * display paths and app id validation.
 */
package com.huawei.android.hwshare.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareAppUtilsTest {
    @Test
    public void receiveHelpers() {
        String first = SessionIdUtil.createSessionId();
        // Two ids created in a row must differ. Removing an id, or null, must not throw.
        assertNotEquals(first, SessionIdUtil.createSessionId());
        SessionIdUtil.removeSessionId(first);
        SessionIdUtil.removeSessionId(null);

        // The check ignores case and looks only at the end of the path, so "apk" elsewhere in a
        // name is not enough.
        assertTrue(ShareFileUtils.isApkFile("/storage/emulated/0/Download/Game.APK"));
        assertFalse(ShareFileUtils.isApkFile("/storage/emulated/0/Download/apk.txt"));

        // A leading /root is dropped from the display path, and a path without it comes back
        // unchanged.
        assertEquals("/storage/emulated/0/Pictures/a.jpg", ShareAppUtils.getDisplayPath("/root/storage/emulated/0/Pictures/a.jpg"));
        assertEquals("/sdcard/a.jpg", ShareAppUtils.getDisplayPath("/sdcard/a.jpg"));

        assertFalse(ShareAppUtils.isValidAppId(""));
        assertTrue(ShareAppUtils.isValidAppId("101234567"));
    }
}
