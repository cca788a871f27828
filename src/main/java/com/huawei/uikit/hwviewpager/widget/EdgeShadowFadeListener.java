/*
 * Animator listener with the same steps as the alpha listener. Each animated Float is scaled by
 * 255 and truncated to the edge shadow's alpha, then the shadow is invalidated.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.animation.ValueAnimator;

class EdgeShadowFadeListener implements ValueAnimator.AnimatorUpdateListener {
    private final HwViewPager pager;

    EdgeShadowFadeListener(final HwViewPager hwViewPager) {
        this.pager = hwViewPager;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == null) {
            return;
        }
        float alpha = (Float) animation.getAnimatedValue();
        pager.edgeShadow.setAlpha((int) (alpha * 255));
        pager.edgeShadow.invalidateSelf();
    }
}
