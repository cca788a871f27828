/*
 * Asks the system media scanner to rescan a moved file or folder tree. It walks the new location
 * and pairs each file with the path it had under the old location, so both paths are scanned
 * together.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.huawei.android.hwshare.file.FileUtils;
import com.huawei.android.hwshare.utils.HwShareLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SyncMediaScanner
{

    private static final String TAG = "HwSyncMediaScanner";

    private Context mCtx = null;

    public SyncMediaScanner(Context ctx)
    {
        mCtx = ctx;

    }

    public void scanDirectory(String dirPath, String oldDirPath)
    {
        HwShareLog.logDebug(TAG, "scanFile ,dirPath = ", dirPath, " oldDirPath = ", oldDirPath);
        List<String> scanList = new ArrayList<String>();
        File file = new File(dirPath);

        // For a file, passes its canonical path and oldDirPath to one scanFile call with no MIME
        // types and no callback.
        if (file.isFile())
        {
            String newPath = FileUtils.getCanonicalPath(file);
            if (newPath == null) {
                return;
            }
            //扫描newPath和oldDirPath。
            scanList.add(newPath);
            scanList.add(oldDirPath);
            //类似系统的MediaScanner扫描文件
            MediaScannerConnection.scanFile(mCtx,
                    scanList.toArray(new String[scanList.size()]), null, null);

        }
        else
        {
            // A null listing, as for a missing path, ends the call. For folder /a with child x.jpg
            // and old folder /b, the recursion scans the canonical forms of /a/x.jpg and /b/x.jpg.
            File[] subFile = file.listFiles();

            if (subFile == null)
            {
                return;
            }
            // 如果是文件夹，则递归其子文件/目录
            for (int i = 0; i < subFile.length; i++)
            {
                File subItem = subFile[i];
                if (subItem.isFile() || subItem.isDirectory())
                {
                    String subFileName = subItem.getName();
                    File oldPath = new File(oldDirPath, subFileName);
                    String srcPath = FileUtils.getCanonicalPath(subItem);
                    String dstPath = FileUtils.getCanonicalPath(oldPath);
                    // A child whose canonical path cannot be resolved ends the whole loop, so its
                    // later siblings are not scanned.
                    if (srcPath == null || dstPath == null) {
                        return;
                    }
                    scanDirectory(srcPath, dstPath);
                }
            }
        }
    }
}
