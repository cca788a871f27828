/*
 * Keeps one process-wide countdown that has the alarm service start a service of this app with the
 * intent held in timeoutIntent ten minutes after it is armed. setDiscoverableAlarm arms or re-arms
 * the countdown and announces the start through a local broadcast, and cancelDiscoverableAlarm
 * disarms it and announces the stop. The alarmSet flag and alarmTime are shared by every instance
 * method, and all of them synchronize on the single instance that callers reach through
 * getInstance.
 */
package com.huawei.android.hwshare.hwsync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.hwshare.utils.HwShareLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 生成当前的闹钟以及起始时间
 *
 */
public class DiscoverableTimeout
{
    /**
     * Written once under the class lock, and volatile so the unlocked first check in getInstance
     * sees a fully built instance.
     */
    private static volatile DiscoverableTimeout mInstatnce;

    private boolean alarmSet;   // 闹钟是否设置

    private long alarmTime;     // 当前的设置闹钟的系统时间

    /**
     * Built on the first setDiscoverableAlarm and then reused, so every later
     * PendingIntent.getService call with request code 0 matches the same pending intent and can
     * cancel it.
     */
    private Intent timeoutIntent;

    private DiscoverableTimeout()
    {
        alarmSet = false;
    }

    public static DiscoverableTimeout getInstance()
    {
        if (mInstatnce == null)
        {
            synchronized (DiscoverableTimeout.class)
            {
                if (mInstatnce == null)
                {
                    mInstatnce = new DiscoverableTimeout();
                }
            }
        }
        return mInstatnce;
    }

    /**
     * Does nothing on a null context, and leaves alarmSet unchanged when no alarm service is
     * available. Calling it again cancels the earlier alarm and restarts the ten minutes from now.
     */
    public synchronized void setDiscoverableAlarm(Context ctx)
    {
        if (ctx == null)
        {
            return;
        }
        // The deadline is stored rather than the start time, and getElapsedTime and
        // getRemainingTime both derive their values from it.
        alarmTime = System.currentTimeMillis() + 60 * 1000 * 10L; // 设置10分钟以后闹钟响起来
        HwShareLog.logDetail("SyncTimeout", "setDiscoverableAlarm(): alarmTime = ", alarmTime);
        if (timeoutIntent == null)
        {
            timeoutIntent = new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS");
            timeoutIntent.putExtra("new_status", 1);
            timeoutIntent.putExtra("share_mode", 0);
            // 是否跳过第一次使用提示
            timeoutIntent.putExtra("skip_dialog_first_use", true);
            timeoutIntent.putExtra("skip_dialog_prompt", true);
            // 标识hwsync关闭是超时引起的
            timeoutIntent.putExtra("close_hwsync_by_timeout", true);
            timeoutIntent.setPackage(ctx.getPackageName());
        }
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, timeoutIntent, 0);
        Object alarmMgr = ctx.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null || !(alarmMgr instanceof AlarmManager))
        {
            HwShareLog.logError("SyncTimeout", "alarmManager == null in cancelDiscoverableAlarm, return");
            return;
        }
        AlarmManager alarmManager = (AlarmManager) alarmMgr;
        if (pendingIntent != null)
        {
            alarmManager.cancel(pendingIntent);
            HwShareLog.logDetail("SyncTimeout", "setDiscoverableAlarm(): cancel prev alarm");
        }

        // does not matter if we create a new PendingIntent
        // because it matches (filterEquals()) the previously created one
        pendingIntent = PendingIntent.getService(ctx, 0, timeoutIntent, 0);
        // RTC_WAKEUP with an exact time fires at the wall-clock deadline even while the device
        // sleeps.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        alarmSet = true;
        Intent startIntent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_START_TIMEOUT");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(startIntent);
        return;
    }

    /**
     * Leaves a running countdown as it is and arms one only when none is set.
     */
    public synchronized void ensureDiscoverableAlarm(Context ctx)
    {
        if (!alarmSet)
        {
            setDiscoverableAlarm(ctx);
        }
    }

    public synchronized boolean isDiscoverableAlarmSet()
    {
        return alarmSet;
    }

    /**
     * Recovers the arming time as alarmTime minus 600000. Armed at T, alarmTime is T+600000, so at
     * T+90000 this returns T+90000-(T+600000)+600000 = 90000 ms.
     */
    public synchronized long getElapsedTime()
    {
        // 自设置闹钟起经过的时间
        return System.currentTimeMillis() - alarmTime + 600000L;
    }

    /**
     * FLAG_NO_CREATE returns null when no matching pending intent exists, so nothing is created
     * just to be cancelled. alarmSet is cleared and the stop broadcast is sent even then, but not
     * when the alarm service is unavailable.
     */
    public synchronized void cancelDiscoverableAlarm(Context ctx)
    {
        if (ctx != null && alarmSet)
        {
            HwShareLog.logDetail("SyncTimeout", "cancelDiscoverableAlarm(): Enter");
            if (timeoutIntent != null)
            {
                PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, timeoutIntent, PendingIntent.FLAG_NO_CREATE);
                if (pendingIntent != null)
                {
                    Object alarmMgr = ctx.getSystemService(Context.ALARM_SERVICE);
                    if (alarmMgr == null || !(alarmMgr instanceof AlarmManager))
                    {
                        HwShareLog.logError("SyncTimeout", "alarmManager == null in cancelDiscoverableAlarm, return");
                        return;
                    }
                    AlarmManager alarmManager = (AlarmManager) alarmMgr;
                    alarmManager.cancel(pendingIntent);
                }
            }
            alarmSet = false;
            Intent stopTimeoutIntent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_STOP_TIMEOUT");
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(stopTimeoutIntent);
        }
        else
        {
            HwShareLog.logInfo("SyncTimeout", "not doing timeout");
        }
        return;
    }

    /**
     * Measures against the same deadline as getElapsedTime. Armed at T and read at T+90000, this
     * gives 510000 ms, and it turns negative once the deadline has passed.
     */
    public synchronized long getRemainingTime()
    {
        return alarmTime - System.currentTimeMillis();
    }

}
