/*
 * Bound service that allows a third-party app's direct-arrival share only after a permission
 * check. A client first calls startAuth through the binder. That call stores its callback by uid,
 * links to the callback's binder death, and then either reports a cached result or starts an
 * HmsPermissionChecker request. Results come back through onPermissionResult, are cached in
 * authResults on the handler's looper, and are reported through the callback, which is then
 * removed. launchShareActivity starts ThirdShareDirectArrivalActivity only for a caller that is
 * not in the background and whose cached result is true. The service adds itself to the checker's
 * listener set on create, and on destroy it clears its caches and removes itself.
 */
package com.huawei.android.hwshare.permission;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import hwshare.ipc.HwShareCallback;
import hwshare.ipc.HwShareDirectArrivalService;

import com.huawei.android.hwshare.common.ShareType;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.ui.ThirdShareDirectArrivalActivity;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DirectArrivalService extends Service implements HmsPermissionChecker.PermissionCallback {

    private static final String TAG = "DirectArrivalService";

    /**
     * Callback waiting for a result, per calling uid; while an entry exists, a repeat startAuth
     * treats the check as already running, and notifyState removes the entry after reporting.
     */
    private volatile Map<Integer, HwShareCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Last permission result per uid; once present, startAuth answers from it without a new check
     * until clearAppCacheByUid or clearCache removes it.
     */
    private volatile Map<Integer, Boolean> authResults = new ConcurrentHashMap<>();

    /**
     * The single death recipient linked per uid, with the binder it is linked to.
     */
    private final Map<Integer, IBinder.DeathRecipient> deathRecipients = new ConcurrentHashMap<>();

    private final Map<Integer, IBinder> linkedBinders = new ConcurrentHashMap<>();

    /**
     * The no-argument Handler attaches to the looper of the thread that constructs the service,
     * and onPermissionResult moves every result onto that looper.
     */
    private Handler handler = new Handler();

    private final HwShareDirectArrivalService.Stub binder = new DirectArrivalBinder(this);

    /**
     * Picks one package for a uid that several packages may share: the only one, else the one
     * matching the foreground package, else the first listed. Returns null if the package manager
     * or the uid's package list is missing. Example: packages {a, b} with b in the foreground
     * gives b.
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

    private void notifyState(int appUid, boolean result) {
        HwShareLog.logInfo(TAG, "notifyState appUid:" + appUid + " result:" + result);
        HwShareCallback callback = callbacks.get(appUid);
        try {
            if (callback != null) {
                // 0 reports success, 1000 reports failure
                callback.reportStatus(result ? 0 : 1000);
            }
        } catch (RemoteException error) {
            HwShareLog.logError(TAG, "notifyState error.");
        }
        // The two-argument remove deletes the entry only if it still maps to this callback, so a
        // callback swapped in by a newer startAuth during the report is kept.
        callbacks.remove(appUid, callback);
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
        // Registration puts this service in the checker's static set, so the result of every
        // checker request, for any uid, reaches onPermissionResult.
        HmsPermissionChecker.addPendingCallback(this);
    }

    @Override
    public void onDestroy() {
        HwShareLog.logInfo(TAG, "onDestroy.");
        // Cached results and pending callbacks are dropped before the service leaves the checker's
        // listener set.
        clearCache();
        HmsPermissionChecker.removePendingCallback(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwShareLog.logInfo(TAG, "onStartCommand.");
        // On API 26 and later the started service goes to the foreground with a silent channel and
        // then calls stopSelf at once; stopSelf ends only the started state, so clients that are
        // bound keep the service alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Object obj = getSystemService(Context.NOTIFICATION_SERVICE);
            if (obj instanceof NotificationManager) {
                NotificationChannel channel = new NotificationChannel(
                                                "channelId",
                                                "channelName",
                                                NotificationManager.IMPORTANCE_NONE);
                ((NotificationManager) obj).createNotificationChannel(channel);
                startForeground(2,
                                new Notification.Builder(getApplicationContext(), "channelId")
                                                .build());
            }
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPermissionResult(int uid, boolean hasPermission) {
        // Results can arrive on any thread. Posting puts them on the handler's looper, and the
        // result is cached before it is reported, so a later startAuth finds either the waiting
        // callback or the stored value.
        handler.post(() -> {
            authResults.put(uid, hasPermission);
            notifyState(uid, hasPermission);
        });
    }

    final void startAuth(int appUid, String appId, HwShareCallback callback) {
        // An invalid appId or a null callback is dropped with only a log line; the binder still
        // returns 0, so the caller receives no status.
        if (!ShareAppUtils.isValidAppId(appId) || callback == null) {
            HwShareLog.logError(TAG, "startAuth parm error.");
            return;
        }
        if (isBackApp(appUid)) {
            HwShareLog.logError(TAG, "back app.");
            return;
        }
        // pending is read before registerCallback replaces the entry. Example: a second call
        // during a running check swaps in its own callback, which later gets the result, and no
        // second check is started.
        boolean pending = callbacks.containsKey(appUid);
        registerCallback(appUid, callback);
        Boolean cachedResult = authResults.get(appUid);
        // A cached result is reported at once, even if a check for this uid is still running.
        if (cachedResult != null) {
            notifyState(appUid, cachedResult);
            return;
        }
        if (pending) {
            HwShareLog.logError(TAG, "has startAuth.");
            return;
        }
        // A new checker is used for each request; its result reaches this service through the
        // static listener set, not through a reference kept here.
        HmsPermissionChecker checker = new HmsPermissionChecker();
        checker.requestPermission(this, appId, appUid, ShareType.TYPE_DA.getValue());
    }

    private boolean isBackApp(int appUid) {
        return FaUtils.isAppInBackground(this, getCallerPackage(appUid));
    }

    private void registerCallback(int uid, HwShareCallback callback) {
        // The previous link for this uid is removed first, so at most one death recipient per uid
        // stays linked after a callback is replaced.
        IBinder oldBinder = linkedBinders.remove(uid);
        IBinder.DeathRecipient oldRecipient = deathRecipients.remove(uid);
        if (oldBinder != null && oldRecipient != null) {
            oldBinder.unlinkToDeath(oldRecipient, 0);
        }
        try {
            AppDeathRecipient recipient = new AppDeathRecipient(this, uid);
            IBinder callbackBinder = callback.asBinder();
            // If linking throws, the callback is still stored below, but no death cleanup is
            // registered for it.
            callbackBinder.linkToDeath(recipient, 0);
            linkedBinders.put(uid, callbackBinder);
            deathRecipients.put(uid, recipient);
        } catch (RemoteException error) {
            HwShareLog.logError(TAG, "linkToDeath exception.");
        }
        callbacks.put(uid, callback);
    }

    final void clearAppCacheByUid(int uid) {
        HwShareLog.logInfo(TAG, "clearAppCacheByUid: " + uid);
        // Reached from binderDied, so the dead binder is only forgotten, not unlinked. Removing
        // the cached result makes a restarted app authenticate again.
        linkedBinders.remove(uid);
        deathRecipients.remove(uid);
        authResults.remove(uid);
        callbacks.remove(uid);
    }

    final void launchShareActivity(int appUid, Bundle bundle) {
        if (isBackApp(appUid)) {
            HwShareLog.logError(TAG, "startDirectArrivalShareActivity fail because of back app.");
            return;
        }
        if (bundle == null) {
            HwShareLog.logError(TAG, "bundle is null.");
            return;
        }
        // getOrDefault treats a uid with no cached result as denied, so a startAuth must have
        // finished with a grant before the params are accepted.
        if (!authResults.getOrDefault(appUid, false)) {
            try {
                HwShareLog.logDetail(TAG, "certify fail");
                // The denial toast is shown on the main thread because this method runs on a
                // binder thread.
                ShareUiUtils.showToastOnMainThread(this, getResources().
                                                 getString(R.string.unsupport_fa_tip));
            } catch (Resources.NotFoundException e) {
                HwShareLog.logError(TAG, "certification fail and toast fail");
            }
            HwShareLog.logError(TAG, "no permission.");
            return;
        }

        HwShareLog.logInfo(TAG, "start ThirdShareDirectArrivalActivity");
        Intent intent = new Intent(getApplicationContext(), ThirdShareDirectArrivalActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK is required because a Service context has no task of its own to start an
        // activity into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException error) {
            HwShareLog.logError(TAG, "start activity fail");
        }
    }

    private void clearCache() {
        authResults.clear();
        callbacks.clear();
    }

}
