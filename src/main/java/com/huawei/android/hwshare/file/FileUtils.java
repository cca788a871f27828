/*
 * Resolves a File to its canonical path string. It returns null when the file is null, and also
 * when resolution throws IOException, which is logged rather than propagated.
 */
package com.huawei.android.hwshare.file;

import com.huawei.android.hwshare.utils.HwShareLog;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static String getCanonicalPath(File file) {
        String path = null;
        if (file == null) {
            return null;
        }
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            HwShareLog.logError("FileUtils", "getCanonicalPath fail has IOException");
        }
        return path;
    }
}
