/*
 * Sends account broadcasts to the HwIdInfoGetter singleton. A connectivity change runs an ordinary
 * update, which still applies the need-update check. Account removal, head-picture change and
 * anonymous login force an update by setting that flag first. Any other action is only logged.
 */
package hwid.info;

import static com.huawei.android.hwshare.utils.HwShareLog.logDetail;
import static com.huawei.android.hwshare.utils.HwShareLog.logWarn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HwIdReceiver extends BroadcastReceiver {
    private static final String TAG = "e";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            logWarn(TAG, "no context or intent");
            return;
        }
        String action = intent.getAction();
        logDetail(TAG, "action:", action);
        // getInstance creates the singleton from the application context if none exists yet, so
        // the receiver works before anything else has used HwIdInfoGetter.
        HwIdInfoGetter infoGetter = HwIdInfoGetter.getInstance(context.getApplicationContext());
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            infoGetter.updateHwIdInfo();
        } else if ("com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(intent.getAction()) || "com.huawei.hwid.ACTION_HEAD_PIC_CHANGE".equals(intent.getAction()) || "com.huawei.hwid.loginSuccess.anonymous".equals(intent.getAction())) {
            infoGetter.forceUpdateHuaweiIdInfo();
        } else {
            logDetail(TAG, new Object[]{"There is no corresponding action."});
        }
    }
}
