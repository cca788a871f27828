/*
 * Keeps a one-shot client for the decision service in static fields shared by all callers.
 * bindService stores the action and the application context, then binds with auto-create.
 * DecisionConnection then sends the event and calls release, which unbinds and clears the action
 * and the interface. sendEvent copies the extras into a fresh map and adds id and category. It
 * reports true only when the remote call returns without a RemoteException, and false when no
 * service is connected.
 */
package app.decision;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.common.service.IDecision;

import java.util.HashMap;
import java.util.Map;

public final class DecisionUtil {
    static String action;
    static Context context;
    static IDecision decision;
    private static ServiceConnection connection = new DecisionConnection();

    static void release() {
        unbindService();
    }

    private static void unbindService() {
        if (context != null) {
            HwShareLog.logDetail("DecisionUtil", "unbindService.");
            try {
                action = null;
                context.unbindService(connection);
                // Clearing here matters because an explicit unbind does not trigger
                // onServiceDisconnected, and bindService refuses to bind while decision is
                // non-null.
                decision = null;
            } catch (SecurityException | IllegalArgumentException e) {
                HwShareLog.logError("DecisionUtil", "unbindService Exception");
            }
        }
    }

    static boolean sendEvent(String eventType) {
        return sendEvent(eventType, null);
    }

    static boolean sendEvent(String eventType, Map<String, Object> infos) {
        if (decision != null) {
            Map<String, Object> bundle = new HashMap(16);
            if (infos != null) {
                bundle.putAll(infos);
            }
            bundle.put("id", "");
            // A null eventType leaves category out of the map.
            if (eventType != null) {
                bundle.put("category", eventType);
            }
            try {
                decision.executeEvent(bundle, null);
                return true;
            } catch (RemoteException e) {
                HwShareLog.logError("DecisionUtil", "executeEvent Exception");
            }
        }
        return false;
    }

    public static void bindService(Context c, String type) {
        if (TextUtils.isEmpty(type)) {
            HwShareLog.logError("DecisionUtil", "bindService type is empty, return");
        } else if (c == null || decision != null) {
            HwShareLog.logDetail("DecisionUtil", "service already binded");
        } else {
            action = type;
            // The same application context is kept for the later unbind, which has to go through
            // the context that made the binding.
            context = c.getApplicationContext();
            Intent intent = new Intent("com.huawei.recsys.decision.action.BIND_DECISION_SERVICE");
            intent.setPackage("com.huawei.recsys");
            try {
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                HwShareLog.logError("DecisionUtil", "bindService Exception");
            }
        }
    }
}
