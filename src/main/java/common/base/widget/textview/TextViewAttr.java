package common.base.widget.textview;

import com.huawei.android.instantshare.R;

/**
 * Theme attribute of HwTextView's default style.
 */
public final class TextViewAttr {
    public static final int hwTextViewStyle = R.attr.hwTextViewStyle;

    private TextViewAttr() {
    }
}
