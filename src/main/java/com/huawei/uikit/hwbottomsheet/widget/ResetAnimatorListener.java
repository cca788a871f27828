package com.huawei.uikit.hwbottomsheet.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the drag indicator's reset animation: the indicator is at rest again.
 */
class ResetAnimatorListener extends AnimatorListenerAdapter {
    private final HwDragImageView view;

    ResetAnimatorListener(HwDragImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.scaleOffset(0f);
        view.clearAnimating();
        view.invalidate();
    }
}
