/*
 * Ease-out curve (t - 1)^5 + 1, rising fast then settling; for example 0.5 maps to 0.96875.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.view.animation.Interpolator;

final class QuinticEaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float shifted = input - 1.0f;
        return shifted * shifted * shifted * shifted * shifted + 1.0f;
    }
}
