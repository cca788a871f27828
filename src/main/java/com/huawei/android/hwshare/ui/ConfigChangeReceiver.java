/*
 * Reacts to configuration-change broadcasts only while the host manager's progress dialog is
 * showing. It re-applies the notch window adaptation to that dialog and dismisses the dialog when
 * the UI mode differs from the one the host recorded.
 */
package com.huawei.android.hwshare.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.huawei.android.hwshare.ui.hwsync.UiUtil;

/**
 * 配置发生改变后的接收器
 */
class ConfigChangeReceiver extends BroadcastReceiver {
    ConfigChangeReceiver(FloatProgressManager floatProgressManager) {
        this.host = floatProgressManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }

        if (!host.isDialogShowing()) {
            return;
        }

        String action = intent.getAction();
        if (!"android.intent.action.CONFIGURATION_CHANGED".equals(action)) {
            return;
        }

        Resources res = context.getResources();
        if (res == null || res.getConfiguration() == null) {
            return;
        }
        Configuration config = res.getConfiguration();

        // 适配刘海屏窗口
        UiUtil.adaptNotchWindow(host.context, host.progressDialog.getWindow(), true);

        // uiMode改变时关闭dialog
        if (host.uiMode != config.uiMode) {
            // The new mode is stored before dismissing, so the next broadcast compares against it
            // and one mode switch dismisses only once.
            host.uiMode = config.uiMode;
            host.dismissProgressDialog();
        }
    }

    final FloatProgressManager host;
}
