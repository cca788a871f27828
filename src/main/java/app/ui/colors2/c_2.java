package app.ui.colors2;

import com.huawei.android.instantshare.R;

/**
 * Dimensions of the pager's edge shadow.
 */
public final class c_2 {
    public static final int hwviewpager_shadow_width = R.dimen.hwviewpager_shadow_width;

    private c_2() {
    }
}
