/*
 * Exposes the text view's theme and default widget style resource ids from the app's R class under
 * this package.
 */
package common.base.widget.textview;

import com.huawei.android.instantshare.R;

/**
 * HwTextView's theme and default style.
 */
public final class TextViewStyle {
    public static final int Theme_Emui_HwTextView = R.style.Theme_Emui_HwTextView;
    public static final int Widget_Emui_HwTextView = R.style.Widget_Emui_HwTextView;

    private TextViewStyle() {
    }
}
