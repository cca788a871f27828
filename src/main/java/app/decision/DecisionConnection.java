/*
 * Delivers one event to the decision service per binding. On connection it stores the binder's
 * interface in DecisionUtil's static field, chooses the event from DecisionUtil.action, and then
 * unbinds through DecisionUtil.release. The two dialog actions send a user-operation event
 * carrying a feature id, a type and the action. One dedicated share action sends only its
 * category. Any other action sends the file-share category with the action as its type and, on
 * success, calls ShareUtils.updateRecTipsValue. Disconnection only clears the interface.
 */
package app.decision;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.common.service.IDecision;

import java.util.HashMap;
import java.util.Map;

final class DecisionConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        HwShareLog.logDetail("DecisionUtil", "service connected.");
        DecisionUtil.decision = IDecision.Stub.asInterface(service);
        Map<String, Object> infos = new HashMap(16);
        if ("goto".equals(DecisionUtil.action) || "more".equals(DecisionUtil.action)) {
            infos.put("feature_id", "SF-10044641_f001");
            infos.put("type", "dlg");
            infos.put("op", DecisionUtil.action);
            DecisionUtil.sendEvent("com.huawei.tips.intent.action.UE_DATA_USER_OPERATION", infos);
            HwShareLog.logDetail("DecisionUtil", " info: ", infos.toString());
        } else if ("com.huawei.share.intent.action.ShareWithoutHUAWEIShare".equals(DecisionUtil.action)) {
            boolean ret = DecisionUtil.sendEvent("com.huawei.share.intent.action.ShareWithoutHUAWEIShare");
            HwShareLog.logDetail("DecisionUtil", "without PeerShare", Boolean.valueOf(ret));
        } else {
            infos.put("type", DecisionUtil.action);
            boolean ret_with = DecisionUtil.sendEvent("com.huawei.share.intent.action.FileShareWithHuaweiShare", infos);
            HwShareLog.logDetail("DecisionUtil", "with PeerShare", Boolean.valueOf(ret_with));
            if (ret_with) {
                ShareUtils.updateRecTipsValue(DecisionUtil.context, DecisionUtil.action);
            }
        }
        // Unbinding right after sending means each bindService call yields a single event; release
        // also clears action.
        DecisionUtil.release();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DecisionUtil.decision = null;
        HwShareLog.logDetail("DecisionUtil", "service disconnect.");
    }
}
