/*
 * Image view that can show a bitmap cropped to a centered circle, and calls a DeviceCallback's
 * onDismiss after each draw pass.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UserIconAvatarView extends ImageView {
    public UserIconAvatarView(Context context) {
        super(context);
    }

    public UserIconAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserIconAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every onDraw, so the callback fires once per redraw, not once in total.
        if (clickListener != null) {
            clickListener.onDismiss();
        }
    }

    public void setCircleImageBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current image unchanged.
        if (bitmap == null) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);
        // The radius is half the shorter side. A 120x80 bitmap gets a circle of radius 40 centered
        // at (60, 40), and its left and right ends become transparent.
        int size = Math.min(canvas.getHeight(), canvas.getWidth());
        float cx = canvas.getWidth() / 2.0f;
        float cy = canvas.getHeight() / 2.0f;
        float radius = (size / 2.0f);
        canvas.drawCircle(cx, cy, radius, paint);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // SRC_IN keeps bitmap pixels only where the circle was drawn. They are copied unscaled
        // because src and dst are the same size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        setImageBitmap(output);
    }

    public void setClickListener(DeviceCallback clickListener) {
        this.clickListener = clickListener;
    }

    private DeviceCallback clickListener = null;
}
