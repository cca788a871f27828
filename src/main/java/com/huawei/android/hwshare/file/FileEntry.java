/*
 * Holds one file's path, display name, thumbnail string, MIME type and size as values set once by
 * the constructor and read back through getters.
 */
package com.huawei.android.hwshare.file;

public class FileEntry {
    private String mimeType;
    private String name;
    private String path;
    private Long size;
    private String thumbnail;

    public FileEntry(String pathStr, String name, String thumbStr, String mimeTypeStr, Long size) {
        this.path = pathStr;
        this.name = name;
        this.thumbnail = thumbStr;
        this.mimeType = mimeTypeStr;
        this.size = size;
    }

    /**
     * Returns the thumbStr constructor argument, since that is the only field this getter reads.
     */
    public String getApkName() {
        return this.thumbnail;
    }

    public String getFileName() {
        return this.name;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getFilePath() {
        return this.path;
    }

    /**
     * Unboxes the stored Long, so a null size passed to the constructor throws
     * NullPointerException here.
     */
    public long getFileSize() {
        return this.size.longValue();
    }
}
