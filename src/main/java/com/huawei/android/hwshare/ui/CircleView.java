/*
 * Fills a disc in the theme's attr_color. Its diameter equals the view width, and it is centred at
 * width/2 on both axes.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

public class CircleView extends View {
    private int mColor;
    private Paint mPaint;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called on every onDraw, so a new Paint is built and the theme colour reread for each frame.
     * mPaint stays null until the first draw.
     */
    private void initPaint() {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mColor = new ContextThemeWrapper(getContext(), R.style.Theme_Emui).getColor(R.color.attr_color);
    }

    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            HwShareLog.logError("CircleView", "onDraw, canvas is null");
            return;
        }
        super.onDraw(canvas);
        initPaint();
        this.mPaint.setColor(this.mColor);
        int L = getWidth();
        if (L > getWidth()) {
            L = getWidth();
        }
        // The default Paint style fills, so this draws a solid disc. For width 80, the centre is
        // (40, 40) and the radius 40.
        canvas.drawCircle((float) (L / 2), (float) (L / 2), ((float) L) * 0.5f, this.mPaint);
    }
}
