/*
 * Runs one asynchronous permission check per instance through AccessManager and sends the outcome
 * to every registered PermissionCallback. requestPermission checks its input, stores the package,
 * uid and type, creates the AccessManager with bind and permission listeners, and sets a 3-second
 * timeout. onRejected with code 0 leads to initApp, and the bind callback then tests the
 * permission string for the FA or DA type. notifyResult is reached on success, failure or timeout.
 * It cancels the timeout, reports the uid and result to every listener in the static set, and
 * releases the AccessManager.
 */
package com.huawei.android.hwshare.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.access.AccessManager;

import com.huawei.android.hwshare.common.ShareType;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HmsPermissionChecker implements AccessManager.PermissionListener {

    private static final String TAG = "HmsPermission";

    public interface PermissionCallback {
        void onPermissionResult(int uid, boolean hasPermission);
    }

    private volatile AccessManager assistant;

    /**
     * Shared by all instances, so each result for any uid reaches every registered callback; add,
     * remove and the loop in notifyResult all hold the class lock.
     */
    private static Set<PermissionCallback> pendingCallbacks = Collections.newSetFromMap(
                            new ConcurrentHashMap<>(8, 0.9f, 1));

    private String packageName;

    /**
     * Package-visible so TimeoutTask can report the timeout for the uid under check.
     */
    int uid;

    private int authType;

    /**
     * Bound to the main looper, so the timeout fires on the main thread whichever thread started
     * the request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable timeoutTask = new TimeoutTask(this);

    public HmsPermissionChecker() {
        assistant = null;
    }

    private void onAppBindFinish(int uid, int retCode) {
        HwShareLog.logInfo(TAG, "onAppBindFinish: " + uid + " retCode: " + retCode);
        boolean result = false;
        // Only a bind code of 0 leads to a real permission query; any other code is reported as a
        // denial.
        if (retCode == 0) {
            result = checkPermission(uid);
            HwShareLog.logInfo(TAG, "isPermission hicall: " + result);
        }
        notifyResult(uid, result);
    }

    private boolean checkPermission(int uid) {
        // Before initAssistant or after release the manager is null, so a query at that point
        // returns false.
        if (assistant == null) {
            return false;
        }
        boolean hasPermission = false;
        HwShareLog.logDetail(TAG, "mType: ", authType);
        if (authType == ShareType.TYPE_FA.getValue()) {
            hasPermission = assistant.checkPermission(uid,
                                "com.huawei.instantshare.permission.sharingfa");
        } else if (authType == ShareType.TYPE_DA.getValue()) {
            hasPermission = assistant.checkPermission(uid,
                                "com.huawei.instantshare.permission.sharingda");
        } else {
            HwShareLog.logError(TAG, "The authentication type is incorrect.");
            hasPermission = false;
        }
        return hasPermission;
    }

    private void initAssistant(Context context) {
        HwShareLog.logInfo(TAG, "initHwKitAssistant.");
        assistant = new AccessManager(context, null,
                                      "com.huawei.instantshare.permission");
        assistant.setAppBindListener((int uid, int retCode) -> {
            onAppBindFinish(uid, retCode);
        });
        assistant.setPermissionListener(this);
    }

    private void releaseAssistant() {
        HwShareLog.logInfo(TAG, "releaseHwKitAssistant: ");
        if (assistant != null) {
            assistant.close();
            assistant.reset();
            assistant = null;
        }
    }

    final void notifyResult(int uid, boolean hasPermission) {
        HwShareLog.logInfo(TAG, "hasPermission: " + hasPermission);
        if (handler != null) {
            // The timeout is cancelled first, so a normal result is not followed 3 seconds later
            // by a false report.
            handler.removeCallbacks(timeoutTask);
        }

        synchronized (HmsPermissionChecker.class) {
            for (PermissionCallback callback : pendingCallbacks) {
                callback.onPermissionResult(uid, hasPermission);
            }
        }
        // Every completion path ends here, so each AccessManager serves a single request.
        releaseAssistant();
    }

    @Override
    public void onGranted(int errorCode) {
        HwShareLog.logInfo(TAG, "onLoadCompatibleDataFinish.");
    }

    @Override
    public void onRejected(int rejectErrorCode) {
        HwShareLog.logInfo(TAG, "onInitFinish result: " + rejectErrorCode);
        // Code 0 is taken as a successful init and continues with the app bind; any other code
        // ends the request as denied.
        if (rejectErrorCode == 0) {
            bindHmsApp();
        } else {
            notifyResult(uid, false);
        }
    }

    public static synchronized void addPendingCallback(PermissionCallback callback) {
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
    }

    public static synchronized void removePendingCallback(PermissionCallback callback) {
        if (callback != null) {
            pendingCallbacks.remove(callback);
        }
    }

    public void requestPermission(Context context, String appId, int uid, int authenticationType) {
        HwShareLog.logInfo(TAG, "getPermissionResult.");
        // Uid 0, or an appId that does not fit its type (numeric for FA, a valid app id for DA),
        // fails at once without creating an AccessManager. A type that is neither passes here and
        // ends as false, from checkPermission or from the timeout.
        if (context == null
            || uid == 0
            || ((authenticationType == ShareType.TYPE_FA.getValue()) && !FaUtils.isNumeric(appId))
            || ((authenticationType == ShareType.TYPE_DA.getValue()) && !ShareAppUtils.isValidAppId(appId))) {
            notifyResult(uid, false);
            return;
        }
        packageName = appId;
        this.uid = uid;
        authType = authenticationType;
        initAssistant(context);
        // Set after both listeners are in place; if no result arrives within 3000 ms, TimeoutTask
        // reports false.
        handler.postDelayed(timeoutTask, 3000L);
    }

    private void bindHmsApp() {
        // Guards against a callback that arrives after release or without a stored request; in
        // that case nothing is bound and the timeout settles the result.
        if (packageName == null || uid == 0 || assistant == null) {
            HwShareLog.logError(TAG, "appBindHms para is null");
            return;
        }
        assistant.initApp(packageName, uid);
    }

}
