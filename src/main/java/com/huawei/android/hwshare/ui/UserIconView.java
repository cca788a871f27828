/*
 * Draws a filled circle whose color comes from a color resource id, falling back to a random id
 * from ShareUiUtils when none was set. With the press effect read from the styleable attribute, it
 * draws a transparent or pressed color and notifies no one. Otherwise every draw passes the
 * resolved id to the optional DeviceCallback and ShareStatusCallback.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

public class UserIconView extends View {
    private static final String TAG = UserIconView.class.getSimpleName();

    private Paint paint;

    /**
     * Read on each draw when pressEffect is on; assigning it does not trigger a redraw.
     */
    boolean pressed = false;

    private boolean pressEffect = false;

    private int drawColor = Color.WHITE;

    private DeviceCallback clickListener = null;

    private ShareStatusCallback smallIconClickListener = null;

    /**
     * Resolved color resource id. WHITE marks it as not yet resolved, and onDraw fills it in.
     */
    private int resolvedColor = Color.WHITE;

    public UserIconView(Context context) {
        super(context);
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arrt = context.obtainStyledAttributes(attrs, R.styleable.UserIconView);
        // Only this constructor reads the press-effect attribute; the other two keep it false.
        pressEffect = arrt.getBoolean(0, false);
        arrt.recycle();
    }

    public UserIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getResourceColor() {
        // Both 0 and WHITE count as "no color set" and get a random resource id.
        if (drawColor == 0 || drawColor == Color.WHITE) {
            return ShareUiUtils.getRandomIconId();
        }
        return drawColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            HwShareLog.logError(TAG, "onDraw, canvas is null");
            return;
        }

        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // Resolved once. After the first draw, setDrawColor changes the color only while
        // resolvedColor still equals WHITE.
        if (resolvedColor == Color.WHITE) {
            resolvedColor = getResourceColor();
        }

        // resolvedColor is passed to getColor as a resource id, so drawColor must hold a color
        // resource id, not an ARGB value.
        int color = getResources().getColor(resolvedColor, null);
        if (pressEffect) {
            if (!pressed) {
                color = getResources().getColor(android.R.color.transparent, null);
            } else {
                color = getResources().getColor(R.color.layout_avatar_background_press, null);
            }
        }
        if (!pressEffect && clickListener != null) {
            clickListener.onStatusChange(resolvedColor);
        }
        if (!pressEffect && smallIconClickListener != null) {
            smallIconClickListener.onStatus(resolvedColor);
        }
        paint.setColor(color);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // The radius is half the width: a 48x48 view draws a circle centered at (24, 24) with
        // radius 24.
        canvas.drawCircle(cx, cy, cx, paint);
    }

    public void setClickListener(DeviceCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setDrawColor(int color) {
        HwShareLog.logDetail(TAG, "setDrawColor", color);
        this.drawColor = color;
        invalidate();
    }

    public void setSmallIconClickListener(ShareStatusCallback smallIconClickListener) {
        this.smallIconClickListener = smallIconClickListener;
    }
}
