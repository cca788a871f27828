/*
 * Paints a scrollbar thumb as a rounded bar pinned to the end edge of its bounds, and animates the
 * bar's width whenever the pressed state flips. inflate reads widths, end margin, color and
 * durations from styled attributes. onStateChange then picks a target width and starts an
 * ObjectAnimator that drives setScrollbarWidth through the "scrollbarWidth" property. Each width
 * change invalidates the drawable, so draw repaints using the current width, color, alpha and
 * layout direction.
 */
package com.huawei.uikit.hwscrollbarview.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.annotation.Keep;

import common.base.widget.scrollbar.ScrollbarStyleable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HwScrollbarDrawable extends Drawable {
    /**
     * Gap in pixels between the thumb and the end edge: the right edge normally, the left edge
     * when mirrored for RTL.
     */
    private int endMargin = 0;

    /**
     * Width actually drawn and changed by the animator; it stays 0 until inflate or a setter
     * assigns it.
     */
    private int scrollbarWidth;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF thumbRect = new RectF();

    private Interpolator interpolator;

    private Animator scrollAnimator;

    private int normalWidth = 8;

    private int activatedWidth = 8;

    /**
     * End value of the next width animation, set from activatedWidth or normalWidth by
     * onStateChange.
     */
    private int targetWidth;

    private boolean autoMirrored = false;

    /**
     * A value of 0 means no tint; any other value replaces color in draw.
     */
    private int tint = 0;

    private int color = Color.TRANSPARENT;

    private int alpha = 255;

    /**
     * Zero or below makes draw use half the thumb width, giving fully rounded ends.
     */
    private float cornerRadius = 0f;

    private boolean pressed = false;

    private long toActivatedDuration = 150;

    private long toUnactivatedDuration = 150;

    public HwScrollbarDrawable() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    private boolean isRtl(){
        // Drawable.getLayoutDirection exists only from API 23, so older releases always lay out
        // left to right.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return isAutoMirrored() && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private boolean updatePressedState(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            return true;
        }
        return false;
    }

    public void setEndMargin(int endMargin) {
        this.endMargin = endMargin;
    }

    public void setNormalWidth(int normalWidth) {
        this.normalWidth = normalWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        int c = color;
        if(tint != 0 ) {
            c = tint;
        }
        int color = applyAlphaScale(alpha, c);
        paint.setColor(color);
        RectF rf = thumbRect;
        Rect bounds = getBounds();
        // When mirrored, the thumb starts endMargin from the left edge; otherwise it ends
        // endMargin from the right edge. In both cases it spans the full bounds height.
        if(isRtl()) {
            rf.left = bounds.left + endMargin;
            rf.right = rf.left + scrollbarWidth;
        } else {
            rf.right = bounds.right - endMargin;
            rf.left = rf.right - scrollbarWidth;
        }
        rf.top = bounds.top;
        rf.bottom = bounds.bottom;
        float radius = cornerRadius;
        // Example: a thumb 8 px wide with no radius gets a radius of 4, so its ends are
        // semicircles.
        if(Float.compare(cornerRadius, 0f) <= 0) {
            radius = rf.width() * 0.5f;
        }
        canvas.drawRoundRect(rf, radius, radius, paint);
    }

    @Override
    public int getOpacity() {
        // The rounded thumb never covers its whole bounds, so the drawable is always translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        super.inflate(r, parser, attrs, theme);
        TypedArray array = obtainStyledAttributes(r, theme, attrs, ScrollbarStyleable.HwScrollbarDrawable);
        applyAttributes(null, array);
        array.recycle();
    }

    @Override
    public boolean isAutoMirrored() {
        return autoMirrored;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean p = false;
            if (hasPressedState(state)) {
                targetWidth = activatedWidth;
                p = true;
            } else {
                targetWidth = normalWidth;
            }
            // Any running animator is cancelled first, so only one animator drives the width. The
            // new one starts from the current, possibly mid-animation, width. Returning true tells
            // the caller that drawing changed.
            if (updatePressedState(p)) {
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    scrollAnimator.cancel();
                }
                scrollAnimator = createAnimator(p);
                scrollAnimator.start();
                return true;
            }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        // A redraw is requested only when the alpha changes.
        if(this.alpha != alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setAutoMirrored(boolean autoMirrored) {
        this.autoMirrored = autoMirrored;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setColorFilter(cf);
        }
    }

    @Keep
    public void setScrollbarWidth(int scrollbarWidth) {
        if(this.scrollbarWidth != scrollbarWidth) {
            this.scrollbarWidth = scrollbarWidth;
            invalidateSelf();
        }
    }

    @Override
    public void setTint(int tint) {
        // Passing 0 clears the tint, because draw then falls back to color.
        this.tint = tint;
        invalidateSelf();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setActivatedWidth(int activatedWidth) {
        this.activatedWidth = activatedWidth;
    }

    public void setToUnactivatedDuration(long toUnactivatedDuration) {
        this.toUnactivatedDuration = toUnactivatedDuration;
    }

    public void setToActivatedDuration(long toActivatedDuration) {
        this.toActivatedDuration = toActivatedDuration;
    }

    private Animator createAnimator(boolean actived) {
        // Animates from the width now drawn to targetWidth. Pressing uses toActivatedDuration and
        // releasing uses toUnactivatedDuration.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollbarWidth", scrollbarWidth, targetWidth);
        if(interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        if(actived) {
            animator.setDuration(toActivatedDuration);
        } else {
            animator.setDuration(toUnactivatedDuration);
        }
        return animator;
    }

    private boolean hasPressedState(int[] stateSet) {
        return containsState(stateSet, android.R.attr.state_pressed);
    }

    private boolean containsState(int[] stateSet, int targetState) {
        if(stateSet == null) {
            return false;
        }
        for(int state : stateSet) {
            if(state == targetState) {
                return true;
            }
        }
        return false;
    }

    private void applyAttributes(Context context, TypedArray a) {
        // When an attribute is absent, widths and the end margin default to 8 px and durations to
        // 150 ms.
        int normalWidth = a.getDimensionPixelOffset(ScrollbarStyleable.HwScrollbarDrawable_hwScrollbarNormalWidth, 8);
        setNormalWidth(normalWidth);
        // Starting the drawn width at the normal width makes the thumb visible at rest, before any
        // press animation.
        setScrollbarWidth(normalWidth);
        setActivatedWidth(a.getDimensionPixelOffset(ScrollbarStyleable.HwScrollbarDrawable_hwScrollbarActivatedWidth, 8));
        setEndMargin(a.getDimensionPixelOffset(ScrollbarStyleable.HwScrollbarDrawable_hwScrollbarEndMargin, 8));
        setColor(a.getColor(ScrollbarStyleable.HwScrollbarDrawable_hwScrollbarColor, Color.TRANSPARENT));
        // Up to API 19 the attribute is not read and the linear interpolator id is used.
        int interpolatorId = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ?
                a.getResourceId(ScrollbarStyleable.HwScrollbarDrawable_hwScrollbarInterpolator, android.R.anim.linear_interpolator)
                : android.R.anim.linear_interpolator;
        // Loading an interpolator needs a context, so with a null context none is set here.
        if(interpolatorId > 0 && context != null) {
            setInterpolator(AnimationUtils.loadInterpolator(context, interpolatorId));
        }
        setToActivatedDuration(a.getInt(ScrollbarStyleable.HwScrollbarDrawable_hwScrollbarToActivatedDuration, 150));
        setToUnactivatedDuration(a.getInt(ScrollbarStyleable.HwScrollbarDrawable_hwScrollbarToUnactivatedDuration, 150));
    }

    private TypedArray obtainStyledAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        } else {
            return theme.obtainStyledAttributes(set, attrs, 0, 0);
        }
    }

    private int applyAlphaScale(int alpha, int color) {
        // Example: alpha 128 becomes the factor 128 + (128 >> 7) = 129, so a source alpha of 255
        // gives 255 * 129 >> 8 = 128. Alpha 255 becomes 256 and leaves the source alpha unchanged.
        int a = color >>> 24;
        a = a * (alpha + (alpha >> 7)) >> 8;
        // Shifting left and then unsigned right by 8 clears the old alpha byte and keeps red,
        // green and blue; the shifts bind tighter than the OR.
        return (a << 24) | (color << 8) >>> 8;
    }
}
