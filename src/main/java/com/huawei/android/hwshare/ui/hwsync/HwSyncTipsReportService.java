/*
 * Runs as an IntentService, so each started intent is handled in turn on a background worker
 * thread, and the service stops itself when the queue empties. onHandleIntent ignores a null
 * intent, reads the "op" extra through IntentUtils, and passes it with this service to
 * DecisionUtil.bindService. HwSyncRecTipsActivity starts it with op "goto".
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.IntentService;
import android.content.Intent;

import app.decision.DecisionUtil;
import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.utils.HwShareLog;

public class HwSyncTipsReportService extends IntentService {

    public HwSyncTipsReportService() {
        super("HwSyncTipsReportService");
        HwShareLog.logDetail(TAG, "HwSyncTipsReportService");
    }

    private static final String TAG = "HwSyncTipsReportService";

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        HwShareLog.logWarn(TAG, "onHandleIntent ");
        final String op = IntentUtils.getStringExtraOrNull(intent, "op");
        DecisionUtil.bindService(this, op);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwShareLog.logDetail(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

}
