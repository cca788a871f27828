// Stand-in for the vendor OS's activity-manager extension: the current user, the running tasks
// and the processes' PSS, as this host's ActivityManager gives them.
package com.huawei.android.app;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.os.Debug;
import android.os.RemoteException;

import java.util.List;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static List<ActivityManager.RunningTaskInfo> getTasks(int maxNum) {
        return activityManager().getRunningTasks(maxNum);
    }

    public static long[] getProcessPss(int[] pids) throws RemoteException {
        Debug.MemoryInfo[] infos;
        try {
            infos = activityManager().getProcessMemoryInfo(pids);
        } catch (RuntimeException e) {
            throw new RemoteException(String.valueOf(e));
        }
        if (infos == null) {
            throw new RemoteException("no memory info");
        }
        long[] pss = new long[infos.length];
        for (int i = 0; i < infos.length; i++) {
            pss[i] = infos[i].getTotalPss();
        }
        return pss;
    }

    private static ActivityManager activityManager() {
        return ActivityThread.currentApplication().getSystemService(ActivityManager.class);
    }
}
