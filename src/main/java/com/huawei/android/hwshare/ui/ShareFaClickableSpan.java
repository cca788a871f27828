package com.huawei.android.hwshare.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.huawei.android.hwshare.file.FaUtils;

/**
 * The "learn more" link in the third-share tip: the FA help page for an FA card, else
 * FindMoreActivity.
 */
class ShareFaClickableSpan extends ClickableSpan {
    private final InstantshareView view;

    ShareFaClickableSpan(InstantshareView view) {
        this.view = view;
    }

    @Override
    public void onClick(View widget) {
        if (view.isHmFa()) {
            FaUtils.startFindMoreActivity(view.getContext(), true);
        } else {
            FindMoreActivity.start(view.getContext());
        }
    }

    /**
     * Keeps the colour and size the view's spans give the text, without the link underline.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(false);
    }
}
