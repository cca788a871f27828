/*
 * Re-exports one cubic Bezier interpolator resource id, so UI kit code can reference it from this
 * package.
 */
package app.ui.res;

import com.huawei.android.instantshare.R;

/**
 * Interpolators of the UI kit.
 */
public final class InterpolatorIds {
    public static final int cubic_bezier_interpolator_type_33_33 = R.interpolator.cubic_bezier_interpolator_type_33_33;

    private InterpolatorIds() {
    }
}
