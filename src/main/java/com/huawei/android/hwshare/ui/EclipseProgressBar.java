package com.huawei.android.hwshare.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;
import com.huawei.uikit.animations.drawable.HwRoundEclipseClipDrawable;

/**
 * Circular progress button whose background is an HwRoundEclipseClipDrawable. Progress runs 0 to
 * 100 and is passed to the drawable as progress * 100, so 100 gives level 10000.
 */
public class EclipseProgressBar extends ImageButton {
    private static final String TAG = "EclipseProgressBar";
    // Time of the last animated progress update; 0 until the first one.
    private long mLastUpdateTime = 0L;
    /**
     * Duration worked out by the last non-fixed animated call, always between 0 and 1000 ms. Fixed
     * calls leave it unchanged.
     */
    private long mDuration = 0L;
    private int mLevel;
    private HwRoundEclipseClipDrawable mHwRoundEclipseMaskDrawable;
    /**
     * Highest progress accepted by an animated call. Starting at -1 lets the first animated call
     * through, even with progress 0.
     */
    private int mProcess = -1;

    public EclipseProgressBar(Context context) {
        this(context, null);
    }

    public void resetUpdateTime() {
        mLastUpdateTime = 0L;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Get the level for the circular progress bar on the container place.
     *
     * @return Progress bar display level.
     */
    public int getLevel() {
        return mLevel;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        mHwRoundEclipseMaskDrawable.setBounds(0, 0, oldwidth, oldheight);
    }

    /**
     * Set the progress bar to display the level within the container.
     *
     * @param level Set the display level.
     */
    public void setLevel(int level) {
        mLevel = level;
    }

    public EclipseProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set progress. Support animation callback.
     *
     * @param progress Set progress value.
     * @param animate  Whether to display animation.
     * @param fixed    Whether to use fixed-time animation.
     * @param duration Contains the duration of the animation time, provided
     *                 the fixed duration animation is used.
     */
    public void setProgress(int progress, boolean animate, boolean fixed, long duration) {
        HwShareLog.logDetail(TAG, "progress: ", progress);
        if (!animate) {
            // Does not use animation. Progress is set, and the control must
            // be redrawn after the setup.
            mHwRoundEclipseMaskDrawable.setLevel(progress * 100);
            invalidate();
        } else {
            // Does the current progress repeat?
            if (mProcess >= progress) {
                HwShareLog.logDetail(TAG, "The progress is not updated.");
                return;
            } else {
                // saves current progress.
                mProcess = progress;
            }
            long duration2 = 0L;
            if (!fixed) {
                // The first update, or the first one after resetUpdateTime(), gets duration 0 and
                // jumps straight to the new level.
                if (0L == mLastUpdateTime) {
                    duration2 = 0L;
                } else {
                    duration2 = System.currentTimeMillis() - mLastUpdateTime;
                }

                // Duration Range
                duration2 = duration2 > 1000L ? 1000L : duration2;
                // A negative gap, for example after the system clock was set back, falls back to
                // 300 ms.
                duration2 = duration2 < 0L ? 300L : duration2;

                // This is the last progress.
                if (100 == progress && duration2 > 300L) {
                    // Finishing is capped at 300 ms, so a long gap before 100 does not slow the
                    // final fill.
                    duration2 = 300L;
                }

                // Only non-fixed calls move the timestamp, so a fixed call does not count as an
                // interval.
                mLastUpdateTime = System.currentTimeMillis();
                mDuration = duration2;
            }
            // Start animation.
            float currentProgress = progress;
            // Animates this view's "level" property through setLevel(int). The update listener
            // below copies each value to the drawable. For example, 40 animates toward 4000.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "level",
                    new int[] {(int) (currentProgress) * 100});
            // A newer animator on the same target and property cancels this one, so overlapping
            // updates do not fight.
            objectAnimator.setAutoCancel(true);

            if (fixed) {
                HwShareLog.logDetail(TAG, "fixedDuration: ", duration);
                //Fixed animation time.
                objectAnimator.setDuration(duration);
            } else {
                HwShareLog.logDetail(TAG, "mDuration: ", mDuration);
                // Progress control is used for animation. The duration of
                // animation is the interval between two calls.
                objectAnimator.setDuration(mDuration);
            }
            objectAnimator.setInterpolator(new DecelerateInterpolator(0.8F));
            objectAnimator.addUpdateListener(animation -> {
                Object object = animation.getAnimatedValue();
                int progress1;
                if (object instanceof Integer) {
                    progress1 = (int) object;
                } else {
                    HwShareLog.logWarn(TAG, "get current progress fail");
                    return;
                }
                mHwRoundEclipseMaskDrawable.setLevel(progress1);
            });
            objectAnimator.start();
        }
    }

    public EclipseProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable(context);
    }

    private void initDrawable(Context context) {
        HwShareLog.logDetail(TAG, "Initialize the progress bar.");
        if (context == null) {
            HwShareLog.logWarn(TAG, "Initialize the progress bar fail.");
            return;
        }

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.progress_bar_background);
        // Combined alpha truncated to an int. For example, 0.5 * 0.5 * 255 = 63.75 gives 63.
        int emuiAlpha = (int) (getResourceFloat(R.dimen.emui_disabled_alpha)
            * getResourceFloat(R.dimen.emui_highlight_bg_alpha) * 255);

        // mutate() keeps this alpha from reaching other drawables loaded from the same resource.
        drawable.mutate().setAlpha(emuiAlpha);
        mHwRoundEclipseMaskDrawable = new HwRoundEclipseClipDrawable(drawable, 0, 1);
        // Width and height are still 0 during construction. onSizeChanged sets the bounds later.
        mHwRoundEclipseMaskDrawable.setBounds(0, 0, getWidth(), getHeight());
        mHwRoundEclipseMaskDrawable.setPorterDuffMode(PorterDuff.Mode.DST_OVER);
        // Must run after the mask drawable exists, because setFillColor writes into it.
        setFillColor(this.getContext(), android.R.attr.colorControlActivated);
        this.setBackground(mHwRoundEclipseMaskDrawable);
    }

    private void setFillColor(Context context, final int typeValue) {
        HwShareLog.logDetail(TAG, "Sets the internal fill color.");
        if (context == null) {
            HwShareLog.logWarn(TAG, "Sets the internal fill color fail.");
            return;
        }
        // filled area
        Resources.Theme theme = context.getTheme();
        TypedValue outValue = new TypedValue();
        // With resolveRefs true, resourceId points at the color resource that the theme attribute
        // refers to.
        theme.resolveAttribute(typeValue, outValue, true);

        int fillColor = ContextCompat.getColor(this.getContext(), outValue.resourceId);
        int alpha = (int) (getResourceFloat(R.dimen.emui_disabled_alpha) * 0xff);
        // Keeps the theme color's RGB and replaces its alpha with disabled_alpha * 255. For
        // example, 0.5 gives alpha 127.
        fillColor = Color.argb(alpha, (fillColor & 0xff0000) >> 16, (fillColor & 0xff00) >> 8,
                (fillColor & 0xff));
        HwShareLog.logDetail(TAG, "fill color: ", fillColor);
        mHwRoundEclipseMaskDrawable.setEclipseInsideColor(fillColor);
    }

    /**
     * The resource must hold a float value. TypedValue.getFloat() reads the raw data as a float.
     */
    private float getResourceFloat(int resource) {
        TypedValue value = new TypedValue();
        this.getResources().getValue(resource, value, true);
        float emuiFloat = value.getFloat();
        HwShareLog.logDetail(TAG, "progressBar color: ", emuiFloat);
        return emuiFloat;
    }
}
