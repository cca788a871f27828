// Stand-in for the recommendation decision service (package com.huawei.recsys, bound by the action
// com.huawei.recsys.decision.action.BIND_DECISION_SERVICE). It records and logs each event it gets.
package com.huawei.recsys;

import android.os.IBinder;
import android.util.Log;

import com.huawei.common.service.IDecision;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DecisionService extends IDecision.Stub {
    public static final String ACTION = "com.huawei.recsys.decision.action.BIND_DECISION_SERVICE";
    public static final String PACKAGE = "com.huawei.recsys";

    /** The events received, oldest first. */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    @Override
    public void executeEvent(Map<String, Object> event, IBinder callback) {
        events.add(event);
        Log.i("DecisionService", "event " + event);
    }
}
