/*
 * Relays a global integer setting to a handler. On each change notification it rereads the setting
 * and posts its value as arg1 of a message with what 5. The message goes to the handler given at
 * construction, which also delivers the observer's callbacks.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.huawei.android.hwshare.utils.HwShareLog;

/**
 * DeviceConnectedObserver
 */
public class DeviceConnectedObserver extends ContentObserver {
    private Context context;
    private Handler handler;

    /**
     * constructor
     *
     * @param context context
     * @param mHandler     handler
     */
    public DeviceConnectedObserver(Context context, Handler mHandler) {
        super(mHandler);
        this.context = context;
        this.handler = mHandler;
    }

    /**
     * ContentObserver()
     *
     * @param selfChange: Whether trigger by self-change
     */
    @Override
    public void onChange(boolean selfChange) {
        try {
            int deviceConnected = Settings.Global.getInt(context.getContentResolver(),
                    "huaweishare_device_connected");
            Message message = Message.obtain();
            message.what = 5;
            message.arg1 = deviceConnected;
            handler.sendMessage(message);
        } catch (Settings.SettingNotFoundException e) {
            // When the setting does not exist, no message is posted and the failure is only
            // logged.
            HwShareLog.logError("InstantShareObserver",
                    " OnChange Error:" + e.getLocalizedMessage());
        }
    }
}
