package com.huawei.android.hwshare.common;

/**
 * Capabilities applied to feedbackResult.
 */
public interface ReceiveResultListener {
    /**
     * OnError.
     *
     * @param status error code
     */
    void onError(int status);

    /**
     * OnImportProgress.
     *
     * @param receiveSize receSize
     */
    void onImportProgress(int receiveSize);

    /**
     * OnImportStarted
     */
    void onImportStarted();

    /**
     * OnProgress
     *
     * @param percent percent
     */
    void onProgress(int percent);

    /**
     * OnSuccess
     *
     * @param fileUris fileUris
     */
    void onSuccess(String[] fileUris);

    /**
     * onSpeed
     *
     * @param speed speed
     */
    void onSpeed(int speed);

    /**
     * on receive status callback
     *
     * @param status status
     */
    void onStatus(int status);

    /**
     * OnTotalFileLength
     *
     * @param length totalLength
     */
    void onTotalFileLength(long length);

    /**
     * File result callback
     *
     * @param sendType send type (2 = folders)
     * @param successPathList saved file paths
     * @param newDirs new directories
     */
    void onFileResult(int sendType, String[] successPathList, String[] newDirs);
}
