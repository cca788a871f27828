// Stand-in for the vendor OS's power-kit service: the foreground app is the top running task's
// package, and a package's type is 5 (game) when its ApplicationInfo says it is a game, else 0.
package com.huawei.android.pgmng.plug;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.List;

public class PowerKit {
    private static final PowerKit INSTANCE = new PowerKit();

    public static PowerKit getInstance() {
        return INSTANCE;
    }

    public String getTopFrontApp(Context context) throws RemoteException {
        List<ActivityManager.RunningTaskInfo> tasks =
            context.getSystemService(ActivityManager.class).getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }

    public int getPkgType(Context context, String pkg) throws RemoteException {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return info.category == ApplicationInfo.CATEGORY_GAME ? 5 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
