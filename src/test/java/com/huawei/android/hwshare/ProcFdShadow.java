package com.huawei.android.hwshare;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * The device's part that Robolectric leaves out: readlink, which the OS answers for
 * /proc/self/fd/N with the path of an open file (ParcelFileDescriptor.getFile).
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ProcFdShadow extends ShadowLinux {
    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (IOException | UnsupportedOperationException e) {
            throw new ErrnoException("readlink", OsConstants.ENOENT);
        }
    }
}
