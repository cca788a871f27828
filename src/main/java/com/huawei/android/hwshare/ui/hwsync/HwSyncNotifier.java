/*
 * Shows, refreshes and cancels the single notification of the sync feature from one process-wide
 * instance. Callers pass a case flag to sendNotification, which builds the text, action buttons
 * and tap target for that case. It posts the notification under one fixed tag with id 0, so each
 * post replaces the last, and stores the flag as state. Case 2 with no devices enters a countdown
 * state in which the handler calls back every second to repost the remaining time. Leaving that
 * state, or calling cancelNotification, stops the ticks, and swiping the notification away
 * broadcasts a dismiss action that the registered receiver turns into cancelNotification.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.huawei.android.hwshare.hwsync.DiscoverableTimeout;
import com.huawei.android.hwshare.ui.hwsync.help.HelpActivity;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HwSyncNotifier {

    /**
     * state holds IDLE after a cancel. Otherwise it holds the last case flag stored by
     * sendNotification, or OPENED_COUNTDOWN while case 2 shows a countdown.
     */
    private static final int IDLE = 0x0000;
    private static final int OPENED_COUNTDOWN = 102;
    /**
     * The what code of the one-second refresh message handled by WeakStateHandler.
     */
    private static final int MESSAGE_UPDATE_COUNTDOWN_DISPLAY = 1;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile HwSyncNotifier instance = null;
    private NotificationManager notificationManager;
    /**
     * The last context passed to sendNotification; the countdown refresh reuses it.
     */
    private Context context;
    /**
     * Created and registered on the first sendNotification call that has a non-null context.
     */
    private BroadcastReceiver dismissReceiver;
    private int state = IDLE;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * instance inside getInstance. Countdown ticks run on that thread, so it must have a looper.
     */
    private Handler handler = new WeakStateHandler(this);

    private HwSyncNotifier() {
    }

    /**
     * Runs on each one-second tick. If the countdown is still showing, it reposts case 2 with zero
     * devices, which recomputes the remaining time and schedules the next tick; any other state
     * ends the chain.
     */
    private synchronized void onCountdownExpired() {
        if (state != OPENED_COUNTDOWN) {
            return;
        }
        sendNotification(context, 2, 0);
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check
     * inside the lock stops two threads from both creating one.
     */
    public static HwSyncNotifier getInstance() {
        if (null == instance) {
            synchronized (HwSyncNotifier.class) {
                if (null == instance) {
                    instance = new HwSyncNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * createIconFromResource
     *
     * @param context      Context
     * @param iconResource id of resource
     * @return Icon object
     */
    private static Icon createIconFromResource(Context context, int iconResource) {
        // Rasterizes the drawable at its intrinsic size. A drawable with no intrinsic size reports
        // -1, which would make createBitmap throw.
        Drawable d = context.getResources().getDrawable(iconResource);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        // Opaque drawables need no alpha channel, so they use RGB_565, half the memory of
        // ARGB_8888.
        Bitmap.Config c = d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bm = Bitmap.createBitmap(width, height, c);
        Canvas cv = new Canvas(bm);
        // Bounds must be set before draw; the default empty bounds would paint nothing.
        d.setBounds(0, 0, width, height);
        d.draw(cv);
        return Icon.createWithBitmap(bm);
    }

    /**
     * send the HwSync notification for the given case.
     *
     * @param context   context
     * @param caseFlag  notification case value
     * @param deviceNum device number
     */
    public synchronized void sendNotification(Context context, int caseFlag, int deviceNum) {
        // A null context returns before any state, receiver or handler change.
        if (null == context) {
            return;
        }

        // Kept so that only real state changes are logged, and the one-second countdown reposts do
        // not flood the log.
        int oldState = state;
        this.context = context;
        if (dismissReceiver == null) {
            dismissReceiver = new DismissReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.instantshare.action.hwsync_notification_dismiss");
            // Only senders holding this permission can deliver the dismiss broadcast.
            context.registerReceiver(dismissReceiver, intentFilter,
                    "com.huawei.instantshare.permission.HUAWEI_INSTANTSHARE", null);
        }
        // The manager is fetched and the channel created once. If the service is unavailable, the
        // call returns with state unchanged and nothing posted.
        if (notificationManager == null) {
            Object manager = context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != manager && manager instanceof NotificationManager) {
                notificationManager = (NotificationManager) manager;
                createChannel(notificationManager);
            }
        }
        if (notificationManager == null) {
            HwShareLog.logError("NotifiControl", "manager is null while send");
            return;
        }

        // Request codes 4 and 5 keep the two activity PendingIntents distinct. The countdown
        // notification taps through to help, and the others tap through to settings.
        Intent settingIntent = new Intent(context, SettingsActivity.class);
        PendingIntent pendingEndSetting = PendingIntent.getActivity(context, 4, settingIntent, 0);
        Intent helpIntent = new Intent(context, HelpActivity.class);
        PendingIntent pendingEndHelp = PendingIntent.getActivity(context, 5, helpIntent, 0);

        // Built before the switch, so an unknown flag yields an empty action list as well as the
        // logged error.
        ArrayList<Notification.Action> actionList = buildActions(context, caseFlag);

        // Set before the switch, so even a flag that reaches default is recorded as the current
        // state.
        state = caseFlag;
        switch (caseFlag) {
            case 1:
                String title;
                String content;
                title = context.getString(R.string.hwsync_notification_title_open);
                content = context.getString(R.string.ui_new_notification_on_content);

                Notification notification = buildNotification(context, title, content,
                        pendingEndSetting, actionList, false,
                        Notification.VISIBILITY_SECRET);
                // Every case uses the same tag and id, so a new post replaces whatever was shown.
                notificationManager.notify("Huawei Sync", 0, notification);
                break;
            case 2:
                String tile = context.getString(R.string.hwsync_notification_title_open);
                // With zero devices the title shows the discoverable time left. For example, 95000
                // ms remaining becomes 95 seconds, formatted as 01:35. Negative time is clamped
                // and shows as 00:00.
                if (deviceNum == 0) {
                    state = OPENED_COUNTDOWN;
                    long time = DiscoverableTimeout.getInstance().getRemainingTime();
                    if (time < 0) {
                        time = 0;
                    }
                    tile = context.getString(R.string.hwsync_notification_title_open_timeout,
                            DateUtils.formatElapsedTime(time / DateUtils.SECOND_IN_MILLIS));
                    String contentTemp =
                            context.getString(R.string.notification_open_content_verified);
                    Notification notificationTemp = buildNotification(context, tile, contentTemp,
                            pendingEndHelp, actionList, false,
                            Notification.VISIBILITY_SECRET);
                    notificationManager.notify("Huawei Sync", 0, notificationTemp);
                } else if (deviceNum > 0) {
                    // deviceNum both picks the plural form and fills its format argument.
                    String deviceContent = context.getResources().getQuantityString(
                            R.plurals.notification_open_content_connected, deviceNum, deviceNum);
                    Notification notificationTemp = buildNotification(context, tile, deviceContent,
                            pendingEndSetting, actionList, true,
                            Notification.VISIBILITY_PRIVATE);
                    notificationManager.notify("Huawei Sync", 0, notificationTemp);
                } else {
                    // A negative count posts nothing, yet state is left at 2.
                    HwShareLog.logError("NotifiControl",
                            "deviceNum must be positive or 0");
                }
                break;
            case 3:
                String closeTitle = context.getString(R.string.notification_close_hwsync_title);
                String wlanContent = context.getString(R.string.ui_new_notification_off_new_wlan);

                Notification notificationTemp2 = buildNotification(context,
                        closeTitle, wlanContent,
                        pendingEndSetting, actionList, false,
                        Notification.VISIBILITY_SECRET);
                notificationManager.notify("Huawei Sync", 0, notificationTemp2);
                break;
            case 5:
                String timeoutTitle = context.getString(R.string.notification_close_hwsync_title);
                String timeoutContent = context.getString(R.string.hwsync_notification_data_timeout);

                Notification notificationTemp3 = buildNotification(context,
                        timeoutTitle, timeoutContent,
                        pendingEndSetting, actionList, false,
                        Notification.VISIBILITY_SECRET);
                notificationManager.notify("Huawei Sync", 0, notificationTemp3);
                break;
            default:
                HwShareLog.logError("NotifiControl",
                        "exceptional case during send notification");
        }

        if (oldState != state) {
            HwShareLog.logDetail("NotifiControl", "HwSync send a notification caseflag: ",
                    caseFlag, ", deviceNum: ", deviceNum);
        }

        // while counting down, refresh the remaining time every second
        if (state != OPENED_COUNTDOWN) {
            // Any state other than the countdown drops a pending tick, which ends the refresh
            // chain.
            handler.removeMessages(MESSAGE_UPDATE_COUNTDOWN_DISPLAY);
        } else {
            // Each countdown post schedules a tick one second later; that tick reposts and so
            // schedules the next.
            handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_COUNTDOWN_DISPLAY,
                    DateUtils.SECOND_IN_MILLIS);
        }
    }

    /**
     * createChannel
     *
     * @param manager NotificationManager
     */
    public void createChannel(NotificationManager manager) {
        // The channel id must match setChannelId in buildNotification. Low importance posts
        // without sound, and creating an existing id again does not add a second channel.
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
            "Huawei Sync", "Huawei Sync Channel",
            NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Huawei Sync notifications");
        manager.createNotificationChannel(channel);
    }

    /**
     * cancel the HwSync notification.
     *
     * @param context context
     */
    public synchronized void cancelNotification(Context context) {
        // The notification with the fixed tag and id 0 is the one cancelled; notificationId is
        // only logged.
        int notificationId = 0;
        HwShareLog.logDetail("NotifiControl", "remove notificationId", notificationId);
        // Before the manager exists this only logs, leaving state and any pending tick as they
        // are.
        if (notificationManager == null) {
            HwShareLog.logError("NotifiControl", "manager is null while remove");
            return;
        }
        // Ticks are removed first, and state becomes IDLE, so a pending refresh cannot repost the
        // notification.
        handler.removeMessages(MESSAGE_UPDATE_COUNTDOWN_DISPLAY);
        notificationManager.cancel("Huawei Sync", 0);
        state = IDLE;
    }

    /**
     * Flags 1 and 2 get one action, and flags 3, 4 and 5 get another. Both actions start a service
     * in this package with the CHANGE_DISCOVERABLE_STATUS action. Any other flag returns an empty
     * list.
     */
    private static ArrayList<Notification.Action> buildActions(Context context, int flag) {
        ArrayList<Notification.Action> list = new ArrayList<Notification.Action>();
        String packageName = context.getPackageName();
        int defalutIcon = R.drawable.notification_small_icon;
        Intent intent;
        PendingIntent pending;
        switch (flag) {
            case 1:
            case 2:
                String ignoreNotification =
                        context.getString(R.string.hwsync_notification_btn_close);
                intent = new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS");
                // setPackage limits the service intent to this app.
                intent.setPackage(packageName);
                intent.putExtra("new_status", 1);
                intent.putExtra("share_mode", 0);
                // Request codes 2 and 3 keep the two service PendingIntents apart. PendingIntent
                // matching ignores extras, so with a shared code the second would reuse the
                // first's extras.
                pending = PendingIntent.getService(context, 2, intent, 0);
                list.add(new Notification.Action.Builder(defalutIcon, ignoreNotification, pending).build());
                break;
            case 3:
            case 5:
            case 4:
                String openButton =
                        context.getString(R.string.ui_new_notification_off_button_enable);
                intent = new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS");
                intent.setPackage(packageName);
                intent.putExtra("new_status", 1);
                intent.putExtra("share_mode", 1);
                intent.putExtra("skip_dialog_prompt", true);
                pending = PendingIntent.getService(context, 3, intent, 0);
                list.add(new Notification.Action.Builder(defalutIcon, openButton, pending).build());
                break;
            default:
                HwShareLog.logError("NotifiControl",
                        "build actionlist: unknown flag");
        }
        return list;
    }

    private static Notification buildNotification(Context context, String title,
                                                  String content,
                                                  PendingIntent pending, ArrayList<Notification.Action> list,
                                                  boolean isOngoing,
                                                  int visibility) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("com.huawei.instantshare.action.hwsync_notification_dismiss");
        // With fixed code 1234 and FLAG_UPDATE_CURRENT, every notification shares one delete
        // PendingIntent.
        PendingIntent deletePending =
                PendingIntent.getBroadcast(context, 1234, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        Icon icon =
                createIconFromResource(context, R.drawable.notification_small_icon);

        Notification.Builder build = new Notification.Builder(context);
        // The content is also set as big text, so long messages can expand.
        build.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content).setContentIntent(pending)
                .setStyle(new Notification.BigTextStyle().bigText(content))
                .setOngoing(isOngoing)
                .setVisibility(visibility)
                .setDeleteIntent(deletePending)
                .setChannelId("Huawei Sync");

        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            build.addAction(list.get(i));
        }
        return build.build();
    }

    /**
     * An inner class, so it can call the instance's cancelNotification. Null intents and other
     * actions are ignored.
     */
    class DismissReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            HwShareLog.logDetail("NotifiControl", "intent:", intent);
            if ("com.huawei.instantshare.action.hwsync_notification_dismiss".equals(intent.getAction())) {
                HwShareLog.logDetail("NotifiControl", "notification dismissed");
                cancelNotification(context);
            }
        }
    }

    /**
     * Static and holding only a weak reference, so the handler does not keep the notifier
     * reachable by itself. A cleared reference drops the message.
     */
    private static class WeakStateHandler extends Handler {
        WeakReference<HwSyncNotifier> ownerRef;

        WeakStateHandler(HwSyncNotifier owner) {
            ownerRef = new WeakReference<HwSyncNotifier>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            HwSyncNotifier owner = ownerRef.get();
            if (null == owner) {
                return;
            }
            if (msg.what == MESSAGE_UPDATE_COUNTDOWN_DISPLAY) {
                owner.onCountdownExpired();
            }
        }
    }
}
