/*
 * A clickable text span that opens ProblemHelpActivity from a HelpActivity. It draws its text in
 * the PcSync theme's highlight color and without an underline.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.huawei.android.hwshare.ui.hwsync.ProblemHelpActivity;
import com.huawei.android.instantshare.R;

class ProblemHelpSpan extends ClickableSpan {
    final HelpActivity activity;

    ProblemHelpSpan(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The intent is built from the application context but started from the activity, so the
        // new screen opens in the activity's task.
        Intent intent = new Intent(activity.getApplicationContext(), ProblemHelpActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (ds == null) {
            return;
        }
        super.updateDrawState(ds);
        // Resolved through a wrapper that carries the Theme_PcSync style, so the color does not
        // depend on the activity's own theme.
        ds.setColor(new ContextThemeWrapper(activity, R.style.Theme_PcSync)
            .getColor(R.color.attr_high_light_color));
        ds.setUnderlineText(false);
    }
}
