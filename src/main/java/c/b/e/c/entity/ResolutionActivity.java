/*
 * Rebinds the kit service in onCreate and ends through onBindTimeout, which both a service
 * connection and the delayed message reach; onDestroy repeats the same unbind and message cleanup.
 */
package c.b.e.c.entity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import kit.client.HmsUtil;
import kit.log.KitLogger;
import mobile.services.sdk.util.PackageUtil;

/**
 * Transparent screen started after a failed bind (code 12). It binds the kit service once more and
 * finishes when the service connects or after 3 s, whichever comes first. Only one runs at a time.
 */
public class ResolutionActivity extends Activity implements ServiceConnection {
    /**
     * Runs on the main looper; BindingTimeoutCallback receives its message 2, queued with a 3000
     * ms delay in onCreate.
     */
    private Handler timeoutHandler;
    /**
     * Set before the first unbind, so onBindTimeout and onDestroy together unbind at most once.
     */
    private boolean unbound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.instance.register(this);
        this.timeoutHandler = new Handler(Looper.getMainLooper(), new BindingTimeoutCallback(this));
        Intent intent = new Intent("com.huawei.hms.kit.kitservice").setPackage(HmsUtil.getHmsPackageName());
        // The log records whether bindService accepted the request; the timeout is queued either
        // way, so a refused bind still finishes after 3 s.
        KitLogger.logInfo("KitBindingFailedResolution", "rebind result: " + bindService(intent, this, Context.BIND_AUTO_CREATE));
        this.timeoutHandler.sendEmptyMessageDelayed(2, 3000);
    }

    static void onBindTimeout(ResolutionActivity activity, boolean connected) {
        // Dropping message 2 first keeps a finish caused by a connection from being followed by
        // the timeout path.
        activity.timeoutHandler.removeMessages(2);
        if (!activity.unbound) {
            activity.unbound = true;
            PackageUtil.unbindService(activity, activity);
        }
        KitLogger.logInfo("KitBindingFailedResolution", "resolution finished, connected: " + connected);
        activity.setResult(connected ? RESULT_OK : RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        onBindTimeout(this, true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onDestroy() {
        // Covers a finish from elsewhere: no timeout message stays queued and no connection stays
        // bound after destruction.
        this.timeoutHandler.removeMessages(2);
        if (!this.unbound) {
            this.unbound = true;
            PackageUtil.unbindService(this, this);
        }
        ActivityTracker.instance.unregister(this);
        super.onDestroy();
    }
}
