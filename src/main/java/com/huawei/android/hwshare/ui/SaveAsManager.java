/*
 * Copies received files to content URIs on a background thread per request, and reports progress
 * and completion through an optional callback or through receive notifications. saveAs checks its
 * arguments and starts a SaveAsTask. The task validates the transfer info and copies each source
 * path to its matching URI in order. It then deletes saved sources and finishes by updating
 * notifications and cleaning up. The callback and the cancel flag live on the shared singleton,
 * each guarded by its own lock, so the running copy sees a cancel from another thread between
 * chunks.
 */
package com.huawei.android.hwshare.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.hwshare.common.MemoryMonitor;
import com.huawei.android.hwshare.file.FileTransferInfo;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SaveAsManager {
    /**
     * Created once from the application context by getInstance and shared by all callers and
     * tasks.
     */
    private static SaveAsManager instance = null;

    /**
     * Guards callback: every read of the callback and every call into it happen under this lock.
     */
    private final static Object saveAsLock = new Object();

    /**
     * Guards cancelled: the copy loop, result recording, finishing and notification all read it
     * under this lock.
     */
    private final static Object cancelLock = new Object();

    private Context context;

    private KeyguardManager keyguardManager;

    private SaveAsCallback callback = null;

    /**
     * Shared by all tasks. setCancelled sets it, and finishSaveAs clears it after a cancelled run.
     */
    private boolean cancelled = false;

    private SaveAsManager(Context myContext) {
        context = myContext;
        keyguardManager = context.getSystemService(KeyguardManager.class);

    }

    /**
     * Without a KeyguardManager the device is treated as unlocked.
     */
    private boolean isKeyguardLocked() {
        if (keyguardManager == null) {
            return false;
        } else {
            return keyguardManager.isKeyguardLocked();
        }
    }

    /**
     * get instance
     *
     */
    public static synchronized SaveAsManager getInstance(Context myContext) {
        // Returns null when first called with a null context. Later calls ignore their argument
        // and return the existing instance.
        if (instance == null && myContext != null) {
            instance = new SaveAsManager(myContext.getApplicationContext());
        }
        return instance;
    }

    public void setCallback(SaveAsCallback saveAsCallback) {
        synchronized (saveAsLock) {
            HwShareLog.logDetail("SaveAsManager", "set mSaveAsCallback");
            callback = saveAsCallback;
        }
    }

    /**
     * Missing URIs or transfer info are reported through onError without starting a thread. Any
     * other input starts a new SaveAsTask, so deeper validation errors arrive on that thread.
     */
    public void saveAs(ArrayList<Uri> uris, FileTransferInfo infoHolder, String destPath) {
        if (uris == null || uris.isEmpty() || infoHolder == null) {
            HwShareLog.logError("SaveAsManager", "save as params wrong");
            synchronized (saveAsLock) {
                if (callback != null) {
                    callback.onError();
                }
            }
            return;
        }
        SaveAsTask task = new SaveAsTask(uris, infoHolder, destPath);
        task.start();
    }

    public void setCancelled(boolean isCancel) {
        synchronized (cancelLock) {
            cancelled = isCancel;
        }
    }

    /**
     * Runs one save request on its own thread. lastProgress, savedCount and savedPaths belong to
     * this task, while the cancel flag and callback come from the outer instance.
     */
    private class SaveAsTask extends Thread {
        ArrayList<Uri> uris;

        ArrayList<String> savedPaths = new ArrayList<String>();

        int lastProgress = 0;

        int savedCount = 0;

        FileTransferInfo infoHolder;

        String destPath;

        SaveAsTask(ArrayList<Uri> myUris, FileTransferInfo myInfoHolder, String myDestPath) {
            uris = myUris;
            infoHolder = myInfoHolder;
            destPath = myDestPath;
        }

        /**
         * need to computer progress
         */
        private void copyFiles() {
            // Checks every field of the transfer info and the destination before touching any
            // file. getDirs supplies the source path for each URI by index, so the two lists must
            // be the same size. The value from getTime serves as the total byte count for
            // progress.
            int fileAmount = uris.size();

            ArrayList<String> fileKeys = infoHolder.getFiles();

            ArrayList<String> filepathList = infoHolder.getDirs();

            String hiShareFilePath = infoHolder.getPath();

            long fileTotalBytes = infoHolder.getTime();

            if (fileKeys == null || fileKeys.isEmpty() || filepathList == null || filepathList.isEmpty()
                    || TextUtils.isEmpty(hiShareFilePath) || "null".equalsIgnoreCase(hiShareFilePath)
                    || fileTotalBytes <= 0 || TextUtils.isEmpty(destPath) || "null".equalsIgnoreCase(destPath)) {
                HwShareLog.logError("SaveAsManager", "content carried by saveInfoHolder wrong");
                synchronized (saveAsLock) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
                return;
            }
            if (fileAmount != filepathList.size()) {
                HwShareLog.logError("SaveAsManager", "filePathNumber");
                synchronized (saveAsLock) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
                return;
            }
            // Chunk counter carried across all files, so progress covers the whole batch rather
            // than one file.
            Long tmpTotalCount = Long.valueOf(0);

            MemoryMonitor.getInstance().setSavingActive();
            // Cancellation is checked before each file here and before each chunk inside copyFile.
            // A break leaves the remaining files uncopied, but deletion and finishSaveAs still
            // run.
            for (int i = 0; i < fileAmount; i++) {
                synchronized (cancelLock) {
                    if (cancelled) {
                        break;
                    }
                }
                Uri uri = uris.get(i);
                String fromPath = filepathList.get(i);
                tmpTotalCount = copyFile(uri, fromPath, fileTotalBytes, tmpTotalCount);
            }
            // After a cancel seen by recordResult, this list holds only the display path of the
            // last target URI, so that path is what gets deleted.
            for (String saveSuccesPath : savedPaths) {
                // Delete source after saving
                deleteSource(saveSuccesPath);
            }
            // Validation failures above return before setSavingActive, so on every normal path the
            // active and clear calls pair up, with finishSaveAs in between.
            finishSaveAs(hiShareFilePath);
            MemoryMonitor.getInstance().clearSavingActive();
        }

        /**
         * Always removes the save notification for destPath first. A cancelled run deletes
         * hiShareFilePath if at least one file was saved, and otherwise calls jumpToHidisk(null).
         * It then clears the flag so the next run starts uncancelled, and returns without
         * completion. An uncancelled run with no callback goes straight to notifyAndScan. With a
         * callback it calls onComplete, then shows the saved notification if the keyguard is
         * locked, or deletes hiShareFilePath if it is not.
         */
        private void finishSaveAs(String hiShareFilePath) {
            HwShareLog.logInfo("SaveAsManager", "mIsCancel" + cancelled);
            ReceiverNotificationManager.getInstance(context).removeNotification(destPath);
            synchronized (cancelLock) {
                if (cancelled) {
                    if (savedCount > 0) {
                        ShareAppUtils.deleteFile(hiShareFilePath);
                    } else {
                        ShareUiUtils.jumpToHidisk(null);
                    }
                    cancelled = false;
                    return;
                }
            }
            synchronized (saveAsLock) {
                if (callback == null) {
                    notifyAndScan();
                    return;
                }
                callback.onComplete();
                if (isKeyguardLocked()) {
                    notifyAndScan();
                } else {
                    ShareAppUtils.deleteFile(hiShareFilePath);
                }
            }
        }

        @Override
        public void run() {
            copyFiles();
            // reset progress
            lastProgress = 0;
        }

        /**
         * Skipped if the run was cancelled or sharing is off.
         */
        private void notifyAndScan() {
            synchronized (cancelLock) {
                if (cancelled || !ShareAppUtils.isShareEnable(context)) {
                    return;
                }
                // Both steps run under cancelLock, so a cancel cannot land between the check and
                // the notification.
                ReceiveInfoManager.getInstance(context).addSaveInfo(destPath, infoHolder);
                ReceiverNotificationManager.getInstance(context).showPreviewReceiveSave(destPath, infoHolder);
            }
        }

        /**
         * Copies fromPath into the URI's output stream in reads of up to 1024 bytes, and returns
         * the chunk counter advanced by one per read, whatever the read's length. Every 2000
         * chunks it computes counter × 1024 × 100 / fileTotalBytes in long arithmetic; with
         * 10,240,000 total bytes, chunk 2000 gives 20. A null output stream returns before
         * recordResult, so that file is neither counted nor deleted.
         */
        private Long copyFile(Uri uri, String fromPath, Long fileTotalBytes, Long tmpTotalCount) {
            FileInputStream inputStream = null;
            OutputStream outputStream = null;
            boolean success = false;
            try {
                inputStream = new FileInputStream(fromPath);
                outputStream = context.getContentResolver().openOutputStream(uri);
                if (outputStream == null) {
                    HwShareLog.logError("SaveAsManager", "outputStream is null");
                    return tmpTotalCount;
                }
                byte[] cache = new byte[1024];
                int length = inputStream.read(cache);
                while (length != -1) {
                    // A cancel breaks out here; flush still runs and success becomes true, but
                    // recordResult then treats the file as cancelled.
                    synchronized (cancelLock) {
                        if (cancelled) {
                            break;
                        }
                    }
                    outputStream.write(cache, 0, length);
                    // report progress
                    tmpTotalCount++;
                    if (0L == tmpTotalCount % 2000) {
                        int totalProgress = (int) (tmpTotalCount * 1024L * 100 / fileTotalBytes);
                        // Progress is reported only when it rises and stays at or below 100.
                        if (totalProgress > lastProgress && totalProgress <= 100) {
                            HwShareLog.logDetail("SaveAsManager", totalProgress, totalProgress);
                            lastProgress = totalProgress;
                            reportProgress(totalProgress);
                        }
                    }
                    length = inputStream.read(cache);
                }
                outputStream.flush();
                success = true;
            } catch (IOException ex) {
                HwShareLog.logError("SaveAsManager", "FileNotFoundException error");
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    // A failure to close either stream marks the file unsaved even if every write
                    // succeeded.
                    success = false;
                    HwShareLog.logError("SaveAsManager", "close IOException error");
                }
            }
            recordResult(fromPath, success, ShareAppUtils.getDisplayPath(uri.getPath()));
            return tmpTotalCount;
        }

        /**
         * A file counts as saved only if it succeeded and no cancel is set. Once cancelled,
         * savedPaths is replaced with just displayPath whatever the result, so the delete loop in
         * copyFiles removes that path and no source files.
         */
        private void recordResult(String fromPath, boolean success, String displayPath) {
            synchronized (cancelLock) {
                if (success && !cancelled) {
                    savedCount++;
                    // Save saved path, delete origin paths when save success
                    savedPaths.add(fromPath);
                }
                // After cancelled, we need delete the last file. If the last
                // file is success, record the path.
                // But if it fails we still need to delete it.
                if (cancelled) {
                    savedPaths.clear();
                    savedPaths.add(displayPath);
                }
            }
        }

        /**
         * delete the source after save as
         *
         */
        private void deleteSource(String fromPath) {
            File file = new File(fromPath);
            // A failed delete is logged and otherwise ignored.
            if (!file.delete()) {
                HwShareLog.logError("SaveAsManager", "delete source file fail");
            }
        }

        /**
         * With no callback, the notification shows progress and follows the lock state. With a
         * callback, a locked screen forces the notification and an unlocked screen cancels it, and
         * onProgress is called in both cases.
         */
        private void reportProgress(int progress) {
            synchronized (saveAsLock) {
                if (callback == null) {
                    ReceiverNotificationManager.getInstance(context).showSaveProgress(destPath, infoHolder,
                            progress, isKeyguardLocked());
                } else {
                    if (isKeyguardLocked()) {
                        ReceiverNotificationManager.getInstance(context).showSaveProgress(destPath, infoHolder,
                                progress, true);
                    } else {
                        ReceiverNotificationManager.getInstance(context).cancelNotify(destPath);
                    }
                    callback.onProgress(progress);
                }
            }
        }
    }

    /**
     * Every call is made while holding saveAsLock and on the SaveAsTask thread, except onError
     * from saveAs, which runs on the caller's thread.
     */
    public interface SaveAsCallback {
        /**
         * on progress
         *
         */
        void onProgress(int progress);

        /**
         * on complete
         */
        void onComplete();

        /**
         * on error
         */
        void onError();
    }
}
