/*
 * Application subclass that publishes a process-wide Context through a static getter and starts
 * data reporting in onCreate. The constructor stores the application itself, so getAppContext
 * returns it until onCreate replaces it with a theme wrapper around the application context. The
 * low-memory and terminate callbacks only log.
 */
package com.huawei.android.hwshare.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;

import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;

public class HwShareApplication extends Application {
    private static Context sContext;

    public HwShareApplication() {
        setAppContext(this);
    }

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getIdentifier yields 0 when the named style resource does not exist.
        setAppContext(new ContextThemeWrapper(getApplicationContext(), getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null)));
        DataReport.init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        HwShareLog.logInfo("HwShareApplication", "onLowMemory() ");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HwShareLog.logInfo("HwShareApplication", "onTerminate() ");
    }

    public static void setAppContext(Context context) {
        sContext = context;
    }
}
