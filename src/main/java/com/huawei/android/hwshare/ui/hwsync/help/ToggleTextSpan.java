/*
 * A clickable, non-underlined span that flips the HelpActivity's masked flag, has the activity
 * rebuild its help text and puts that text back into the info view.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

class ToggleTextSpan extends ClickableSpan {
    final HelpActivity activity;

    ToggleTextSpan(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag is flipped before refreshHelpText so the rebuilt mMacText matches the new state.
        activity.mMacMasked = !activity.mMacMasked;
        activity.refreshHelpText(activity.mMacMasked);
        activity.mInfoView.setText(activity.mMacText);
        // Set again along with the new text; a ClickableSpan receives taps only when the TextView
        // uses LinkMovementMethod.
        activity.mInfoView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (ds == null) {
            return;
        }
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
