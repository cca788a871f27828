/*
 * Forwards changes of the global setting "instantshare_ui_state" to a handler: each change notice
 * reads the setting and sends its value as a message; a missing setting is logged and sends
 * nothing.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.huawei.android.hwshare.utils.HwShareLog;

/**
 * InstantShareStateObserver used to observer UI state
 */

public class InstantShareStateObserver extends ContentObserver {
    private Context context;
    private Handler handler;

    /**
     * constructor
     *
     * @param context context
     * @param mHandler     handler
     */
    public InstantShareStateObserver(Context context, Handler mHandler) {
        // The same handler runs onChange and receives the state messages, so both happen on its
        // thread.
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
            // getInt without a default throws when the setting is absent, so no message goes out
            // then.
            int state = Settings.Global.getInt(context.getContentResolver(), "instantshare_ui_state");
            Message message = Message.obtain();
            // The receiver tells a state message by what 1 and reads the setting's value from
            // arg1.
            message.what = 1;
            message.arg1 = state;
            handler.sendMessage(message);
        } catch (Settings.SettingNotFoundException e) {
            HwShareLog.logError("InstantShareObserver",
                    " OnChange Error:" + e.getLocalizedMessage());
        }
    }

}
