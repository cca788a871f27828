/*
 * Bundles a list of file entries and a list of directory entries with a path and a millisecond
 * time value, all fixed at construction.
 */
package com.huawei.android.hwshare.file;

import java.util.ArrayList;

public class FileTransferInfo {
    private ArrayList<String> dirs;
    private ArrayList<String> files;
    private String path;
    private Long time;

    /**
     * The lists are kept by reference, so later changes the caller makes to them show through
     * getFiles and getDirs.
     */
    public FileTransferInfo(ArrayList<String> files, ArrayList<String> dirs, String path, Long millis) {
        this.files = files;
        this.dirs = dirs;
        this.path = path;
        this.time = millis;
    }

    public ArrayList<String> getFiles() {
        return this.files;
    }

    public ArrayList<String> getDirs() {
        return this.dirs;
    }

    /**
     * Unboxing throws NullPointerException if millis was null.
     */
    public long getTime() {
        return this.time.longValue();
    }

    public String getPath() {
        return this.path;
    }
}
