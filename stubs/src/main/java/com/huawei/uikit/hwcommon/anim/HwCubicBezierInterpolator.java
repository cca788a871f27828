package com.huawei.uikit.hwcommon.anim;

import android.view.animation.PathInterpolator;

/**
 * Stand-in for the vendor UI kit's cubic Bezier interpolator: the platform's cubic path
 * interpolator with the two control points (x1, y1) and (x2, y2).
 */
public class HwCubicBezierInterpolator extends PathInterpolator {
    public HwCubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
