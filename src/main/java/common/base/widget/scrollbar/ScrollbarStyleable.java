/*
 * Republishes the scrollbar drawable's generated styleable ids from the app's R class under this
 * package. Widget code can then read the drawable's widths, end margin, color, interpolator and
 * animation durations without importing that R class.
 */
package common.base.widget.scrollbar;

import com.huawei.android.instantshare.R;

/**
 * Attributes of HwScrollbarDrawable.
 */
public final class ScrollbarStyleable {
    /**
     * Attribute array to resolve styled attributes against; each index constant below is a
     * position in the TypedArray built from this array.
     */
    public static final int[] HwScrollbarDrawable = R.styleable.HwScrollbarDrawable;
    public static final int HwScrollbarDrawable_hwScrollbarNormalWidth = R.styleable.HwScrollbarDrawable_hwScrollbarNormalWidth;
    public static final int HwScrollbarDrawable_hwScrollbarActivatedWidth = R.styleable.HwScrollbarDrawable_hwScrollbarActivatedWidth;
    public static final int HwScrollbarDrawable_hwScrollbarEndMargin = R.styleable.HwScrollbarDrawable_hwScrollbarEndMargin;
    public static final int HwScrollbarDrawable_hwScrollbarColor = R.styleable.HwScrollbarDrawable_hwScrollbarColor;
    public static final int HwScrollbarDrawable_hwScrollbarInterpolator = R.styleable.HwScrollbarDrawable_hwScrollbarInterpolator;
    public static final int HwScrollbarDrawable_hwScrollbarToActivatedDuration = R.styleable.HwScrollbarDrawable_hwScrollbarToActivatedDuration;
    public static final int HwScrollbarDrawable_hwScrollbarToUnactivatedDuration = R.styleable.HwScrollbarDrawable_hwScrollbarToUnactivatedDuration;

    /**
     * Private constructor, so the class cannot be instantiated from outside and only serves as a
     * holder of constants.
     */
    private ScrollbarStyleable() {
    }
}
