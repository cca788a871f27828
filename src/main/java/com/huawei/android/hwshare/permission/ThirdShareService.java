/*
 * Bound service that allows a third-party FA share only after a permission check. A client calls
 * startAuth through the binder. That call stores its callback by uid, links to the callback's
 * binder death, and then reports a cached result, grants Hm apps directly, or starts an
 * HmsPermissionChecker request for the FA type. Results go through onPermissionResult onto the
 * handler's looper, where they are cached in authResults and reported through the callback, which
 * is then removed. launchShareActivity starts ThirdShareFaActivity only for a caller that is not
 * in the background and whose cached result is true. The service adds itself to the checker's
 * listeners on create, and on destroy it removes itself and clears its caches.
 */
package com.huawei.android.hwshare.permission;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import hwshare.ipc.HwShareCallback;
import hwshare.ipc.HwShareService;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.android.hwshare.common.ShareType;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.ui.ThirdShareFaActivity;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.util.NoExtAPIException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThirdShareService extends Service implements HmsPermissionChecker.PermissionCallback {

    private static final String TAG = "ThirdShareService";

    /**
     * Callback waiting for a result, per calling uid; while an entry exists, a repeat startAuth
     * starts no new check, and notifyState removes the entry after reporting.
     */
    private volatile Map<Integer, HwShareCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Last permission result per uid; startAuth replays it instead of checking again until a
     * binder death or onDestroy clears it.
     */
    private volatile Map<Integer, Boolean> authResults = new ConcurrentHashMap<>();

    /**
     * The single death recipient linked per uid, with the binder it is linked to.
     */
    private final Map<Integer, IBinder.DeathRecipient> deathRecipients = new ConcurrentHashMap<>();

    private final Map<Integer, IBinder> linkedBinders = new ConcurrentHashMap<>();

    /**
     * Created on the thread that constructs the service and bound to that thread's looper; all
     * results are cached and reported there.
     */
    private Handler handler = new Handler();

    private final HwShareService.Stub binder = new ThirdShareBinder(this);

    /**
     * Resolves a uid that several packages may share to one package: the only one, else the
     * foreground one, else the first listed. Example: {a, b} with b in the foreground gives b;
     * with no foreground package it gives a.
     */
    private String getCallerPackage(int appUid) {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            HwShareLog.logError(TAG, "getPackageManager is null.");
            return null;
        }
        String[] packages = packageManager.getPackagesForUid(appUid);
        if (packages == null || packages.length == 0) {
            return null;
        }
        if (packages.length == 1) {
            return packages[0];
        }
        String foregroundPkg = FaUtils.getForegroundPackageName(this);
        if (foregroundPkg == null) {
            return packages[0];
        }
        for (String pkg : packages) {
            if (foregroundPkg.equals(pkg)) {
                return pkg;
            }
        }
        return packages[0];
    }

    private void notifyState(int uid, boolean hasPermission) {
        HwShareLog.logInfo(TAG, "notifyState appUid:" + uid + " result:" + hasPermission);
        HwShareCallback callback = callbacks.get(uid);
        try {
            if (callback != null) {
                // 0 reports success, 1000 reports failure
                callback.reportStatus(hasPermission ? 0 : 1000);
            }
        } catch (RemoteException error) {
            HwShareLog.logError(TAG, "notifyState error.");
        }
        // The conditional remove keeps a callback that a newer startAuth stored while this report
        // was being sent.
        callbacks.remove(uid, callback);
    }

    @Override
    public IBinder onBind(Intent intent) {
        HwShareLog.logInfo(TAG, "onBind.");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HwShareLog.logInfo(TAG, "onCreate.");
        // The checker sends every result to all registered listeners, so this service receives
        // results for any uid a checker reports.
        HmsPermissionChecker.addPendingCallback(this);
    }

    @Override
    public void onDestroy() {
        HwShareLog.logInfo(TAG, "onDestroy.");
        clearCache();
        HmsPermissionChecker.removePendingCallback(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwShareLog.logInfo(TAG, "onStartCommand.");
        // On API 26 and later the service is briefly made foreground with a silent channel before
        // stopSelf; stopSelf ends only the started state, so bound clients keep it running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                                                "channelId",
                                                "channelName",
                                                NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                                                        Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            startForeground(1,
                            new Notification.Builder(getApplicationContext(),
                                                     "channelId").build());
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPermissionResult(int uid, boolean hasPermission) {
        // Posting to the handler orders caching and reporting on one looper; the value is stored
        // before notifyState so that later startAuth calls can replay it.
        handler.post(() -> {
            authResults.put(uid, hasPermission);
            notifyState(uid, hasPermission);
        });
    }

    final void startAuth(int appUid, String appId, HwShareCallback callback) {
        // FA app ids must be numeric, and a null callback is rejected; the binder still returns 0,
        // so the client receives no status.
        if (!FaUtils.isNumeric(appId) || callback == null) {
            HwShareLog.logError(TAG, "startAuth parm error.");
            return;
        }
        if (isBackApp(appUid)) {
            HwShareLog.logError(TAG, "is back app.");
            return;
        }
        // Read before registerCallback overwrites the entry. Example: a second call during a
        // running check replaces the first callback, returns here, and the one result goes to the
        // second callback.
        boolean pending = callbacks.containsKey(appUid);
        registerCallback(appUid, callback);
        Boolean cachedResult = authResults.get(appUid);
        // A cached value is sent immediately, even while a check for the same uid is still
        // running.
        if (cachedResult != null) {
            notifyState(appUid, cachedResult);
            return;
        }
        if (pending) {
            HwShareLog.logError(TAG, "has startAuth.");
            return;
        } else if (isHmsApp(this, appUid)) {
            HwShareLog.logInfo(TAG, "Hm App.");
            // Hm apps skip the external check; going through onPermissionResult still caches the
            // grant and reports it on the handler like a checker result.
            onPermissionResult(appUid, true);
            return;
        } else {
            HwShareLog.logInfo(TAG, "start auth uid:" + appUid);
            HmsPermissionChecker checker = new HmsPermissionChecker();
            // The checker reaches this service only through the static listener set, so nothing
            // here holds a reference to it.
            checker.requestPermission(this, appId, appUid, ShareType.TYPE_FA.getValue());
        }
    }

    private boolean isBackApp(int appUid) {
        return FaUtils.isAppInBackground(this, getCallerPackage(appUid));
    }

    private void registerCallback(int uid, HwShareCallback callback) {
        // Unlinking the old recipient first keeps at most one death link per uid when a client
        // registers again.
        IBinder oldBinder = linkedBinders.remove(uid);
        IBinder.DeathRecipient oldRecipient = deathRecipients.remove(uid);
        if (oldBinder != null && oldRecipient != null) {
            oldBinder.unlinkToDeath(oldRecipient, 0);
        }
        try {
            ThirdShareDeathRecipient recipient = new ThirdShareDeathRecipient(this, uid);
            IBinder callbackBinder = callback.asBinder();
            // If linking throws, the callback is still stored, but no death cleanup is set up for
            // it.
            callbackBinder.linkToDeath(recipient, 0);
            linkedBinders.put(uid, callbackBinder);
            deathRecipients.put(uid, recipient);
        } catch (RemoteException error) {
            HwShareLog.logError(TAG, "linkToDeath exception.");
        }
        callbacks.put(uid, callback);
    }

    final void launchShareActivity(int appUid, Bundle bundle) {
        if (isBackApp(appUid)) {
            HwShareLog.logError(TAG, "is back app.");
            return;
        }
        if (bundle == null) {
            HwShareLog.logError(TAG, "bundle is null.");
            return;
        }
        // A uid with no cached value counts as denied, so params sent before a granted startAuth
        // are dropped with only a log line.
        if (!authResults.getOrDefault(appUid, false)) {
            HwShareLog.logError(TAG, "no permission.");
            return;
        }
        HwShareLog.logInfo(TAG, "start ThirdShareFaActivity.");
        Intent intent = new Intent(getApplicationContext(), ThirdShareFaActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK is required because the activity is started from a Service context, which has
        // no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    final void clearAppCacheByUid(int uid) {
        HwShareLog.logInfo(TAG, "clearAppCacheByUid: " + uid);
        // Reached from binderDied, so the dead binder is only forgotten, not unlinked; dropping
        // the result makes the app authenticate again after a restart.
        linkedBinders.remove(uid);
        deathRecipients.remove(uid);
        authResults.remove(uid);
        callbacks.remove(uid);
    }

    private void clearCache() {
        // Death links are left in place here; only the cached results and pending callbacks are
        // cleared.
        authResults.clear();
        callbacks.clear();
    }

    /**
     * Resolves the uid to one package through getCallerPackage and tests one bit of its extended
     * application flags. A null context, an unknown package, a failed lookup or a missing
     * extension API all give false.
     */
    private boolean isHmsApp(Context context, int uid) {
        if (context == null) {
            return false;
        }
        String callerPackage = getCallerPackage(uid);
        if (callerPackage == null) {
            HwShareLog.logError(TAG, "callerPackageName is null");
            return false;
        }
        boolean isHmsApp = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                                            .getApplicationInfo(callerPackage, 0);
            ApplicationInfoEx appInfoEx = new ApplicationInfoEx(appInfo);
            // hwFlags bit that marks the caller as an Hm app
            isHmsApp = (appInfoEx.getHwFlags() & 0x100000) != 0;
        } catch (PackageManager.NameNotFoundException | NoExtAPIException e) {
            HwShareLog.logError(TAG, "get applicationInfo failed.");
        }
        return isHmsApp;
    }

}
