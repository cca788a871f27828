/*
 * Clickable span on the icon after the id in mWindowsText. A click flips
 * HelpActivity.mWindowsMasked, rebuilds the texts, and sets the new mWindowsText on mInfoView,
 * because refreshHelpText creates a fresh builder instead of editing the shown one.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 类 <code>ToggleSpan</code>用于处理图片点击切换显示事件
 */
class ToggleSpan extends ClickableSpan {
    final HelpActivity activity;

    ToggleSpan(HelpActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.mWindowsMasked = !activity.mWindowsMasked;
        activity.refreshHelpText(activity.mWindowsMasked);
        activity.mInfoView.setText(activity.mWindowsText);
        activity.mInfoView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (ds == null) {
            return;
        }
        super.updateDrawState(ds);
        // Keeps the link color from super but removes the underline.
        ds.setUnderlineText(false);
    }
}
