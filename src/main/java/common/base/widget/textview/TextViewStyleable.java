/*
 * Re-exports the text view's styleable array and its three auto-size attribute indexes from the
 * app's R class.
 */
package common.base.widget.textview;

import com.huawei.android.instantshare.R;

/**
 * Attributes of HwTextView.
 */
public final class TextViewStyleable {
    /**
     * The index constants below are positions in this array, so they only make sense against a
     * TypedArray resolved with it.
     */
    public static final int[] HwTextView = R.styleable.HwTextView;
    public static final int HwTextView_hwAutoSizeMinTextSize = R.styleable.HwTextView_hwAutoSizeMinTextSize;
    public static final int HwTextView_hwAutoSizeStepGranularity = R.styleable.HwTextView_hwAutoSizeStepGranularity;
    public static final int HwTextView_hwAutoSizeTextType = R.styleable.HwTextView_hwAutoSizeTextType;

    private TextViewStyleable() {
    }
}
