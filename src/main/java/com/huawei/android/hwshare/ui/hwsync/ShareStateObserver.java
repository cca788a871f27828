/*
 * Once registered, watches the global share-mode setting and posts each new value to the given
 * handler as a message. Because that handler is also passed to super, onChange runs on its thread.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.huawei.android.hwshare.utils.HwShareLog;

/**
 * ShareStateObserver
 */
public class ShareStateObserver extends ContentObserver {
    private Context context;
    private Handler handler;

    public ShareStateObserver(Context context, Handler mHandler) {
        super(mHandler);
        this.context = context;
        this.handler = mHandler;
    }

    @Override
    public void onChange(boolean selfChange) {
        try {
            // Forwards the share mode as message 2 with the value in arg1.
            int shareMode = Settings.Global.getInt(context.getContentResolver(), "huaweishare_mode");
            // Message.obtain takes a pooled message instead of allocating one.
            Message message = Message.obtain();
            message.what = 2;
            message.arg1 = shareMode;
            handler.sendMessage(message);
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting is only logged, so the handler gets no message for that change.
            HwShareLog.logError("ShareStateObserver", " OnChange Error:" + e.getLocalizedMessage());
        }
    }
}
