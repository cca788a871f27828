/*
 * Declares a fixed, package-visible array of three folder names.
 */
package com.huawei.android.hwshare.hwsync;

public class SyncFolderNames {
    static final String[] folderNames = new String[]{"Screenshots", "Recover", ".Gallery2"};
}
