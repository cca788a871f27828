/*
 * Draws the ImageView's drawable as a rounded rectangle filling the whole view, and ignores the
 * base ImageView drawing. onDraw turns the drawable into a bitmap, scales it with a BitmapShader
 * so that it covers the view, and paints a rounded rectangle with that shader. A new shader is
 * made on every draw, while the matrix and paint are reused.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImagerView extends ImageView {
    private Matrix matrix = new Matrix();
    private BitmapShader shader;
    private Paint paint = new Paint();

    public RoundImagerView(Context context) {
        this(context, null);
    }

    public RoundImagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setAntiAlias(true);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable gives back its own bitmap and is not copied.
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // Drawables that report no intrinsic size are drawn at the view's current size.
        int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        if (getDrawable() == null) {
            return;
        }

        Bitmap bitmap = toBitmap(getDrawable());
        // Empty bitmaps are skipped, so the scale below never divides by zero.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            // 尺寸不一致时取较大的缩放比例，保证铺满视图
            float scaleWidth = getWidth() * 1.0f / bitmap.getWidth();
            float scaleHeight = getHeight() * 1.0f / bitmap.getHeight();
            // For example, a 100x50 bitmap in a 200x200 view gives scaleWidth 2 and scaleHeight 4.
            // The result, 4, turns it into 400x200, and the part beyond the view's right edge is
            // cut off.
            scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
        }

        // There is no translation, so the scaled image is anchored at the top-left corner, not
        // centered.
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        //设置shader
        paint.setShader(shader);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // The radius is in canvas pixels, not dp, so the rounding looks different on screens with
        // different densities.
        float roundRadius = 36; //圆角的大小
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);    //绘制圆角矩形
    }
}
