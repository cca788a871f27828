package com.huawei.uikit.animations.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendor UI kit's round progress drawable: the wrapped drawable cut to a circle,
 * with a pie of the inside colour that grows clockwise from the top with the level (0 to 10000).
 */
public class HwRoundEclipseClipDrawable extends ClipDrawable {
    private final Paint insidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();

    private final Path circle = new Path();

    public HwRoundEclipseClipDrawable(Drawable drawable, int gravity, int orientation) {
        super(drawable, gravity, orientation);
    }

    public void setPorterDuffMode(PorterDuff.Mode mode) {
        insidePaint.setXfermode(new PorterDuffXfermode(mode));
        invalidateSelf();
    }

    public void setEclipseInsideColor(int color) {
        insidePaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (getBounds().isEmpty()) {
            return;
        }
        oval.set(getBounds());
        circle.reset();
        circle.addOval(oval, Path.Direction.CW);
        int saved = canvas.save();
        canvas.clipPath(circle);
        if (getDrawable() != null) {
            getDrawable().draw(canvas);
        }
        canvas.drawArc(oval, -90f, 360f * getLevel() / 10000f, true, insidePaint);
        canvas.restoreToCount(saved);
    }
}
