/*
 * Draws a shadowed rounded card behind the image when its drawable is a GradientDrawable, and the
 * card grows from the centre as the image alpha rises. Other drawables draw normally.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.android.instantshare.R;

class FloatImageView extends ImageView {
    private Paint paint = new Paint();

    private RectF outRect = new RectF();

    private RectF inRect = new RectF();

    public FloatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable instanceof GradientDrawable) {
            canvas.save();
            paint.setAntiAlias(true);
            paint.setColor(getContext().getColor(R.color.emui_dialog_bg));
            paint.setShadowLayer(20, 0, 10, getContext().getColor(R.color.shadow_color));
            // alpha runs from 0 to 1, and outRect is the view scaled by alpha about its centre,
            // with the half sizes rounded down by the shift. Example: width 200 and image alpha
            // 128 give alpha ≈0.5, so left ≈50 and right ≈150.
            float alpha = 1.0f * getImageAlpha() / 255;
            int width = getWidth();
            int height = getHeight();
            outRect.set((width >> 1) * (1 - alpha),
                    (height >> 1) * (1 - alpha), (width >> 1) * (alpha + 1), (height >> 1) * (alpha + 1));
            // inRect is a near-empty rectangle at the centre, so drawDoubleRoundRect fills almost
            // all of outRect with the background colour and shadow.
            inRect.set((width >> 1) - 0.00001f, (height >> 1) - 0.00001f, width >> 1, height >> 1);
            float[] cornerRadii = ((GradientDrawable) drawable).getCornerRadii();
            // Without corner radii no card is drawn, only the image.
            if (cornerRadii == null) {
                canvas.restore();
                super.onDraw(canvas);
                return;
            }
            canvas.drawDoubleRoundRect(outRect, cornerRadii, inRect, cornerRadii, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
