/*
 * Lets an activity draw into the curved side regions of the display in portrait and keep chosen
 * views clear of those regions. In portrait, onCreate puts the window into side mode and gives the
 * decor view a listener that returns the insets unchanged. setRingArea gives one view a listener
 * that turns the side region's safe insets into extra left and right padding. Each such listener
 * keeps its own last applied values, so the padding follows changes in the insets and does not
 * keep growing.
 */
package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * 曲面屏分享面板适配
 */
public class InsetsAwareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In landscape nothing is set up here, and the window keeps its default insets handling.
        if (!UiUtil.isLandscape(this)) {
            ShareUiUtils.setWindowSideMode(getWindow());
            if (getWindow() != null && getWindow().getDecorView() != null) {
                // A listener set on a view runs instead of that view's own onApplyWindowInsets, so
                // the decor view does not apply the insets itself.
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new NoOpInsetsListener());
            }
        }
    }

    public void setRingArea(View view) {
        if (view == null) {
            return;
        }
        // A null view is ignored. Each call attaches a new listener, and that listener starts with
        // zero remembered insets.
        view.setOnApplyWindowInsetsListener(new RingAreaInsetsListener());
    }

    // 原样返回窗口边距
    private static class NoOpInsetsListener implements View.OnApplyWindowInsetsListener {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            return insets;
        }
    }

    private static class RingAreaInsetsListener implements View.OnApplyWindowInsetsListener {
        /**
         * These hold the safe insets already added to the padding, so the next pass can remove
         * them before it adds the new values.
         */
        private int lastSafeLeft = 0;
        private int lastSafeRight = 0;

        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            DisplaySideRegionEx region = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
            if (region == null) {
                return insets;
            }
            if (v == null) {
                return insets;
            }
            int safeLeft = 0;
            int safeRight = 0;
            Rect safeRect = region.getSafeInsets();
            if (safeRect != null) {
                safeLeft = safeRect.left;
                safeRight = safeRect.right;
            }
            HwShareLog.logDetail("BaseActivity", "setRingArea view safeLeft=", safeLeft, "  safeRight=", safeRight);

            // Only the change since the last pass is added. For example, with left padding 10 and
            // a first safeLeft of 30, the padding becomes 40; if safeLeft later becomes 20, it
            // becomes 40 + 20 - 30 = 30.
            v.setPadding(v.getPaddingLeft() + safeLeft - lastSafeLeft,
                v.getPaddingTop(), v.getPaddingRight() + safeRight - lastSafeRight, v.getPaddingBottom());
            lastSafeLeft = safeLeft;
            lastSafeRight = safeRight;
            return insets;
        }
    }
}
