/*
 * Draws the bottom sheet's drag handle as an ImageView that swaps in animated vector drawables
 * according to the sheet state, and shifts its drawing by a clamped drag offset. A touch down that
 * isn't locked plays the enlarged drawable for the current state, sets the animating flag and
 * zeroes the offset. While that flag is set, onDragMoved adds to the offset and draw translates
 * the canvas by it. An up, or a cancel that qualifies, plays the normal-size drawable, starts a
 * 250 ms reset animator and clears the flag. The animated paths are skipped below API 21, when no
 * sheet object is set, or when it reports animation disabled.
 */
package com.huawei.uikit.hwbottomsheet.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import app.ui.res.DrawableIds;
import app.ui.res.InterpolatorIds;
import app.ui.res.StringIds;

import java.util.Locale;

/**
 * Drag indicator of the bottom sheet. It plays scale animations for the current sheet state
 * and follows drags with a small, bounded offset that animates back when the drag ends.
 */
public class HwDragImageView extends ImageView {
    /**
     * Six animated drawables, one per sheet state at big and at normal scale; they are loaded only
     * on API 21 and above, and stay null otherwise.
     */
    private Drawable middleScaleBigDrawable;

    private Drawable middleScaleNormalDrawable;

    private Drawable downScaleBigDrawable;

    private Drawable downScaleNormalDrawable;

    private Drawable upScaleBigDrawable;

    private Drawable upScaleNormalDrawable;

    /**
     * Sheet object whose state, lock and animation switch drive this view; it is null until
     * setBottomSheet, and while null most methods fall back to plain ImageView behaviour or do
     * nothing.
     */
    private a_2 bottomSheet;

    /**
     * Set by a touch down that starts a big-scale animation and cleared by endDrag or
     * clearAnimating; onDragMoved ignores moves while it is false.
     */
    private boolean animating;

    private Interpolator interpolator;

    /**
     * Current draw translation in pixels, kept within plus or minus maxOffsetX and maxOffsetY by
     * onDragMoved.
     */
    private float offsetX;

    private float offsetY;

    private float maxOffsetX;

    private float maxOffsetY;

    /**
     * Accessibility texts; the first is used as a format string into which the state text is
     * inserted.
     */
    private String indicateButtonText = "";

    private String collapsedText = "";

    private String anchoredText = "";

    private String expandedText = "";

    /**
     * Last raw screen position from a hover enter or move; hover exit sets both to -1 so that the
     * positive test in checkHoverExit fails.
     */
    private float hoverX;

    private float hoverY;

    public HwDragImageView(Context context) {
        super(context);
        animating = false;
        init(context);
    }

    public HwDragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animating = false;
        init(context);
    }

    public HwDragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animating = false;
        init(context);
    }

    /**
     * Strings load on every API level, drawables only on 21 and above. The limits are 12 and 5 dp
     * converted to pixels, so a density of 2 gives 24 px and 10 px.
     */
    private void init(Context context) {
        loadStrings(context);
        loadDrawables(context);
        maxOffsetX = context.getResources().getDisplayMetrics().density * 12;
        maxOffsetY = context.getResources().getDisplayMetrics().density * 5;
    }

    void clearAnimating() {
        animating = false;
    }

    /** Scales the drag offset, so that the reset animation brings it back to 0. */
    void scaleOffset(float scale) {
        offsetX *= scale;
        offsetY *= scale;
    }

    void setBottomSheet(a_2 bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    /**
     * Does nothing when the offset is already exactly zero, so a handle that never moved starts no
     * animator. Otherwise it animates a value from 1 to 0 over 250 ms with the loaded
     * interpolator, and both listeners are given this view.
     */
    void animateReset() {
        if (bottomSheet == null || bottomSheet.isAnimationDisabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (Float.compare(offsetX, 0f) == 0 && Float.compare(offsetY, 0f) == 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(250);
        animator.setInterpolator(interpolator);
        animator.addListener(new ResetAnimatorListener(this));
        animator.addUpdateListener(new ResetUpdateListener(this));
        animator.start();
    }

    void onDragMoved(float dx, float dy) {
        if (bottomSheet == null || bottomSheet.isAnimationDisabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (!animating) {
            return;
        }

        // Horizontal moves count at a tenth and vertical moves at 4%, so the handle lags well
        // behind the finger; each axis is then clamped while keeping its sign. At density 2, dx
        // 300 adds 30 px, which clamps to 24; dx -300 clamps to -24; dy 100 adds 4 px, which is
        // under the 10 px cap.
        offsetX += dx * 0.1f;
        offsetY += dy * 0.04f;
        offsetX = Math.abs(offsetX) > maxOffsetX ?
            (Float.compare(offsetX, 0f) >= 0 ? maxOffsetX : -maxOffsetX) : offsetX;
        offsetY = Math.abs(offsetY) > maxOffsetY ?
            (Float.compare(offsetY, 0f) >= 0 ? maxOffsetY : -maxOffsetY) : offsetY;

        // Redraws so that draw applies the new translation.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if (bottomSheet == null || bottomSheet.isAnimationDisabled()) {
            super.draw(canvas);
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            super.draw(canvas);
            return;
        }
        // Translating before super.draw shifts the whole drawing, background included, without
        // changing the layout bounds.
        canvas.translate(offsetX, offsetY);
        super.draw(canvas);
    }

    private void loadStrings(Context context) {
        indicateButtonText = context.getString(StringIds.indicate_button);
        anchoredText = context.getString(StringIds.indicate_anchored);
        collapsedText = context.getString(StringIds.indicate_collapsed);
        expandedText = context.getString(StringIds.indicate_expanded);
    }

    private void loadDrawables(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        middleScaleBigDrawable = context.getDrawable(DrawableIds.hwbottomsheet_indicate_middle_scale_big);
        middleScaleNormalDrawable = context.getDrawable(DrawableIds.hwbottomsheet_indicate_middle_scale_normal);
        downScaleBigDrawable = context.getDrawable(DrawableIds.hwbottomsheet_indicate_down_scale_big);
        downScaleNormalDrawable = context.getDrawable(DrawableIds.hwbottomsheet_indicate_down_scale_normal);
        upScaleBigDrawable = context.getDrawable(DrawableIds.hwbottomsheet_indicate_up_scale_big);
        upScaleNormalDrawable = context.getDrawable(DrawableIds.hwbottomsheet_indicate_up_scale_normal);
        interpolator = AnimationUtils.loadInterpolator(context, InterpolatorIds.cubic_bezier_interpolator_type_33_33);
    }

    /**
     * Maps the current sheet state to the up, middle or down drawable at big or normal scale. It
     * returns null for an unmatched state, for disabled animation or for an old API, and
     * startAnimation then ignores the null.
     */
    private Drawable selectDrawable(boolean isScaleBig) {
        if (bottomSheet == null || bottomSheet.isAnimationDisabled()) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        a_2.c_2 state = bottomSheet.getSheetState();
        Drawable result = null;

        switch (state) {
            case COLLAPSED:
                result = isScaleBig ? upScaleBigDrawable : upScaleNormalDrawable;
                break;
            case ANCHORED:
                result = isScaleBig ? middleScaleBigDrawable : middleScaleNormalDrawable;
                break;
            case EXPANDED:
                result = isScaleBig ? downScaleBigDrawable : downScaleNormalDrawable;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Unlike selectDrawable, it takes the state from the caller and returns only normal-scale
     * drawables; a null state returns null before the sheet is read.
     */
    Drawable getStateDrawable(a_2.c_2 state) {
        if (state == null) {
            return null;
        }
        a_2 behavior = bottomSheet;
        if (behavior == null || behavior.isAnimationDisabled()) {
            return null;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        Drawable result = null;
        switch (state) {
            case COLLAPSED:
                result = upScaleNormalDrawable;
                break;
            case ANCHORED:
                result = middleScaleNormalDrawable;
                break;
            case EXPANDED:
                result = downScaleNormalDrawable;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Only AnimatedVectorDrawable instances are shown and started; any other drawable leaves the
     * current image unchanged. The flag is only ever set here, never cleared, so passing false
     * keeps an earlier true.
     */
    void startAnimation(Drawable drawable, boolean needAnimate) {
        if (bottomSheet == null || bottomSheet.isAnimationDisabled()) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (drawable == null) {
            return;
        }
        if (!(drawable instanceof AnimatedVectorDrawable)) {
            return;
        }

        setImageDrawable(drawable);
        ((AnimatedVectorDrawable) drawable).start();

        if (needAnimate) {
            animating = true;
        }

    }

    boolean isAnimating() {
        return animating;
    }

    private void resetDragState() {
        // Zeroing the offset after starting the animation gives each new drag a fresh offset from
        // the handle's rest position.
        startAnimation(selectDrawable(true), true);
        offsetX = 0f;
        offsetY = 0f;
    }

    /**
     * Acts only if a drag began: it plays the normal-size drawable, animates the offset back, then
     * clears the flag so later moves stop shifting the handle.
     */
    private void endDrag() {
        if (!animating) {
            return;
        }
        startAnimation(selectDrawable(false), false);
        animateReset();
        animating = false;
    }

    /**
     * Clears the hovered state when the last hover point lies outside the view's on-screen
     * rectangle; for a view at x 100 with width 50, hoverX 160 exceeds 150 and unhovers it.
     * Coordinates at or below zero, including the -1 left by hover exit, skip the check.
     */
    void checkHoverExit() {
        if (Float.compare(hoverX, 0f) > 0 && Float.compare(hoverY, 0f) > 0 && isHovered()) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            if (Float.compare(hoverX, location[0]) < 0 || Float.compare(hoverX, location[0] + getWidth()) > 0) {
                setHovered(false);
            } else {
                if (Float.compare(hoverY, location[1]) < 0 ||
                    Float.compare(hoverY, location[1] + getHeight()) > 0) {
                    setHovered(false);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 21 || bottomSheet == null || bottomSheet.isAnimationDisabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A locked drag skips the big animation, so this touch doesn't set animating and
                // the moves that follow leave the offset alone.
                if (!bottomSheet.isDragLocked()) {
                    resetDragState();
                }
                break;
            case MotionEvent.ACTION_UP:
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel is ignored while the drag helper is absent or reports state 1, so the
                // handle stays enlarged; any other cancel ends the drag just as an up does.
                if (bottomSheet == null || bottomSheet.getViewDragHelper() == null
                    || bottomSheet.getViewDragHelper().getDragState() == 1) {
                    break;
                }
                endDrag();
                break;
            default:
                break;
        }
        // The event still reaches ImageView, so normal press and click handling runs after the
        // drag handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // The superclass handles the event first, and its result is returned unchanged; only the
        // cached hover position is updated here.
        boolean hovering = super.onHoverEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                hoverX = event.getRawX();
                hoverY = event.getRawY();
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                hoverX = -1f;
                hoverY = -1f;
                break;
            default:
                break;
        }
        return hovering;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || bottomSheet == null) {
            return;
        }
        super.onPopulateAccessibilityEvent(event);
        // Formatting with Locale.ENGLISH keeps the result independent of the device locale; for an
        // unmatched state, the unformatted text becomes the description.
        String tempText = indicateButtonText;
        if (tempText == null) {
            return;
        }
        a_2.c_2 state = bottomSheet.getSheetState();
        switch (state) {
            case COLLAPSED:
                tempText = String.format(Locale.ENGLISH, indicateButtonText, collapsedText);
                break;
            case ANCHORED:
                tempText = String.format(Locale.ENGLISH, indicateButtonText, anchoredText);
                break;
            case EXPANDED:
                tempText = String.format(Locale.ENGLISH, indicateButtonText, expandedText);
                break;
            default:
                break;
        }
        if (tempText == null) {
            return;
        }
        setContentDescription(tempText);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return "";
    }
}
