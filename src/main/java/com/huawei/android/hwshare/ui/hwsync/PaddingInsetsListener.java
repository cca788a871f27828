/*
 * Adjusts a view's horizontal padding to keep content clear of a display cutout and of the
 * device's display side region. The constructor records the view's padding at that moment. Each
 * insets dispatch first resets to that padding, or adds the cutout's safe inset on the cutout side
 * in 90 or 270 degree rotation. applySafeInsets may then raise the left and right padding to the
 * side region's safe insets. Each dispatch starts from the recorded values, so the cutout amounts
 * do not pile up.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.Context;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * Padding Insets Listener
 */
public class PaddingInsetsListener implements View.OnApplyWindowInsetsListener {
    /**
     * When false, applySafeInsets does nothing and only the cutout handling applies.
     */
    private boolean paddingAdjustEnabled = false;
    private Context context;
    private View view;
    /**
     * Padding captured in the constructor; the cutout adjustments are always computed from these
     * values.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * constructor
     *
     * @param context context
     * @param view    view
     * @param isAdd   padding adjust enabled
     */
    public PaddingInsetsListener(Context context, View view, boolean isAdd) {
        this.context = context;
        this.view = view;
        paddingLeft = this.view.getPaddingLeft();
        paddingTop = this.view.getPaddingTop();
        paddingRight = this.view.getPaddingRight();
        paddingBottom = this.view.getPaddingBottom();
        paddingAdjustEnabled = isAdd;
    }

    /**
     * apply the safe insets of the display side region
     *
     * @param insets insets
     */
    public void applySafeInsets(WindowInsets insets) {
        if (UiUtil.isLandscape(context)) {
            return;
        }
        if (!paddingAdjustEnabled || view == null) {
            return;
        }
        HwShareLog.logDetail("CustomOnApplyWindowInsetsListener",
            "onApplyWindowInsets  getPaddingRight=", view.getPaddingRight(),
            " getPaddingLeft=", view.getPaddingLeft());

        // A null region or a null safe-insets rectangle leaves the padding as onApplyWindowInsets
        // set it.
        DisplaySideRegionEx region = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(insets);
        if (region == null) {
            return;
        }
        Rect insetsRect = region.getSafeInsets();
        if (insetsRect == null) {
            return;
        }
        int realSafeLeftPadding = insetsRect.left;
        int realSafeRightPadding = insetsRect.right;

        HwShareLog.logDetail("CustomOnApplyWindowInsetsListener",
                            "onApplyWindowInsets safeLeftPadding=", realSafeLeftPadding,
                            "safeRightPadding=", realSafeRightPadding);

        // Each side keeps the larger of its current padding and the safe inset, not their sum. A
        // current left of 16 with a safe left of 40 gives 40, while a current 48 stays 48.
        realSafeLeftPadding = view.getPaddingLeft() > realSafeLeftPadding
            ? view.getPaddingLeft() : realSafeLeftPadding;
        realSafeRightPadding = view.getPaddingRight() > realSafeRightPadding
            ? view.getPaddingRight() : realSafeRightPadding;

        // use original top and bottom
        view.setPadding(realSafeLeftPadding, view.getPaddingTop(),
            realSafeRightPadding, view.getPaddingBottom());
    }

    /**
     * @param view   view
     * @param insets WindowInsets
     * @return WindowInsets
     */
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // Null insets are passed on without touching the padding.
        if (insets == null) {
            return insets;
        }
        DisplayCutout displayCutout = insets.getDisplayCutout();
        // no notch
        if (displayCutout == null || !UiUtil.hasNoDisplayNotch(context)) {
            // use origin padding
            this.view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            int rotation = UiUtil.getDisplayRotation(context);
            // setPaddingRelative takes start first, and in RTL start is the right edge. Either
            // branch therefore puts the right safe inset on the physical right.
            if (rotation == Surface.ROTATION_270) {
                if (UiUtil.isLayoutRtl()) {
                    this.view.setPaddingRelative(paddingLeft + displayCutout.getSafeInsetRight(), paddingTop,
                        paddingRight, paddingBottom);
                } else {
                    this.view.setPaddingRelative(paddingLeft, paddingTop,
                        paddingRight + displayCutout.getSafeInsetRight(), paddingBottom);
                }
            } else if (rotation == Surface.ROTATION_90) {
                // Rotation 90 mirrors this with the left safe inset. For example, in LTR an
                // original left of 16 with a safe left of 80 gives a start padding of 96.
                if (UiUtil.isLayoutRtl()) {
                    this.view.setPaddingRelative(paddingLeft, paddingTop,
                        paddingRight + displayCutout.getSafeInsetLeft(), paddingBottom);
                } else {
                    this.view.setPaddingRelative(paddingLeft + displayCutout.getSafeInsetLeft(), paddingTop,
                        paddingRight, paddingBottom);
                }
            } else {
                // use origin padding
                this.view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
        // Runs after the cutout step, so the side-region maximum is compared against the already
        // adjusted padding.
        applySafeInsets(insets);
        // Insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
