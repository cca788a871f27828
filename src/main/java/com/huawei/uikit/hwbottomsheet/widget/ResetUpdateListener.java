package com.huawei.uikit.hwbottomsheet.widget;

import android.animation.ValueAnimator;

/**
 * Brings the drag indicator's offset back as the reset animation's value falls from 1 to 0.
 */
class ResetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final HwDragImageView view;

    private float lastValue = 1.0f;

    ResetUpdateListener(HwDragImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        // The offset is kept as a share of where it started: each frame scales it by the ratio
        // of this value to the last one.
        view.scaleOffset(lastValue > 0f ? value / lastValue : 0f);
        lastValue = value;
        view.invalidate();
    }
}
