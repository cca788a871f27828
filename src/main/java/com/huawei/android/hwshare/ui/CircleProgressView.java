/*
 * Draws a progress arc whose sweep is proportional to a percentage. setProgress turns the percent
 * into degrees and invalidates. onDraw then strokes that sweep clockwise from twelve o'clock, with
 * round caps in backColor, inside a square inset from the view width.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

public class CircleProgressView extends View {
    private int backColor;
    private RectF mOval = new RectF();
    private Paint mPaint;
    /**
     * Raw value given to setProgress and returned unchanged by getProgress; mValue holds the
     * derived sweep in degrees.
     */
    private float mProgress;
    private Context mThemeContext;
    private float mValue;
    /**
     * Stroke width, also used as the inset from each edge when onDraw computes the arc's bounds.
     */
    private float space = getResources().getDimension(R.dimen.user_icon_progress);

    public CircleProgressView(Context context) {
        super(context);
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mThemeContext = new ContextThemeWrapper(getContext(), R.style.Theme_Emui);
        this.backColor = this.mThemeContext.getColor(R.color.attr_color);
        // STROKE style makes drawArc paint an outline instead of a filled wedge.
        this.mPaint.setStyle(Paint.Style.STROKE);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mThemeContext = new ContextThemeWrapper(getContext(), R.style.Theme_Emui);
        this.backColor = this.mThemeContext.getColor(R.color.attr_color);
        this.mPaint.setStyle(Paint.Style.STROKE);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mThemeContext = new ContextThemeWrapper(getContext(), R.style.Theme_Emui);
        this.backColor = this.mThemeContext.getColor(R.color.attr_color);
        this.mPaint.setStyle(Paint.Style.STROKE);
    }

    public float getProgress() {
        return this.mProgress;
    }

    protected void onConfigurationChanged(Configuration newConfig) {
        HwShareLog.logDetail("CircleProgressView", "onConfigurationChanged");
        // Replaces any width set through setStroke with the resource value, and does not
        // invalidate.
        this.space = getResources().getDimension(R.dimen.user_icon_progress);
    }

    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            HwShareLog.logError("CircleProgressView", "onDraw, canvas is null");
            return;
        }
        super.onDraw(canvas);
        this.mPaint.setColor(this.backColor);
        this.mPaint.setStrokeWidth(this.space);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        int L = getWidth();
        if (L > getWidth()) {
            L = getWidth();
        }
        // Height is not consulted: the centre uses width/2 on both axes, so the arc assumes a view
        // at least as tall as it is wide.
        int top = L / 2;
        // For width 100 and stroke 4, top is 50 and R is 46, so the oval spans 4 to 96.
        float R = (((float) L) - (this.space * 2.0f)) / 2.0f;
        // Rotate so the arc starts at twelve o'clock
        canvas.rotate(-90.0f, (float) top, (float) top);
        RectF rectF = this.mOval;
        rectF.left = top - R;
        rectF.top = top - R;
        rectF.right = top + R;
        rectF.bottom = top + R;
        canvas.drawArc(this.mOval, 0.0f, this.mValue, false, this.mPaint);
        // Undoes the rotation so later drawing on this canvas is not rotated.
        canvas.rotate(90.0f, (float) top, (float) top);
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
        invalidate();
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
        // No clamping: 25 gives a 90-degree sweep, 100 a full circle, and values above 100 sweep
        // past 360.
        this.mValue = (360.0f * progress) / 100.0f;
        invalidate();
    }

    public void setStroke(float stroke) {
        this.space = stroke;
        invalidate();
    }
}
