/*
 * Animator listener that scales each animated value by 255 and truncates it to an integer alpha,
 * so 0.5 gives 127. It applies that alpha to the pager's edge shadow and invalidates the shadow so
 * it redraws.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.animation.ValueAnimator;

class EdgeShadowAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    private final HwViewPager pager;

    EdgeShadowAlphaListener(final HwViewPager hwViewPager) {
        this.pager = hwViewPager;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            return;
        }
        // The cast requires the animator to produce Float values; any other type throws
        // ClassCastException.
        float alpha = (Float) animation.getAnimatedValue();
        pager.edgeShadow.setAlpha((int) (alpha * 255));
        pager.edgeShadow.invalidateSelf();
    }
}
