/*
 * Holds one process-wide set of three TextView references that screens register, so that other
 * code can update them without holding the views. The CharSequence setters and hideHintText act
 * only on a registered view and do nothing before registration.
 */
package com.huawei.android.hwshare.ui;

import android.view.View;
import android.widget.TextView;

import com.huawei.android.hwshare.utils.HwShareLog;

public class RemindTextRefresh {
    private TextView primaryText;
    private TextView secondaryText;
    private TextView hintText;

    private RemindTextRefresh() {
    }

    /**
     * The holder class is initialized on first access, so the instance is created lazily and only
     * once, with class initialization ensuring this even across threads.
     */
    public static final RemindTextRefresh getInstance() {
        HwShareLog.logDetail("RemindTextRefresh",
                "get RemindTextRefresh instance");
        return SingletonHolder.instance;
    }

    public void hideHintText() {
        if (hintText != null) {
            hintText.setVisibility(View.GONE);
        }
    }

    public void setHintText(TextView hintText) {
        this.hintText = hintText;
    }

    public void setPrimaryText(TextView primaryText) {
        this.primaryText = primaryText;
    }

    public void setPrimaryText(CharSequence text) {
        if (primaryText != null) {
            primaryText.setText(text);
        }
    }

    public void setSecondaryText(TextView secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setSecondaryText(CharSequence text) {
        if (secondaryText != null) {
            secondaryText.setText(text);
        }
    }

    private static class SingletonHolder {
        private static final RemindTextRefresh instance = new
                RemindTextRefresh();

    }
}
