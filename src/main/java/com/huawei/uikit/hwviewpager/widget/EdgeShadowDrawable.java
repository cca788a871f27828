/*
 * Paints a blurred shadow strip beside the dragged page. The strip is an ALPHA_8 bitmap filled
 * black and drawn with a blur-masked paint of the given color. setPositionOffset records the page
 * index and pixel offset, then invalidates. draw uses those values, the layout direction and the
 * drawing order to pick the left or right side and the clip. setBounds rebuilds the bitmap and the
 * vertical span from the pager's current height, top and bottom. Nothing is drawn without an
 * adapter, or on the last page of a pager that is not infinite.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.ui.colors2.c_2;

/**
 * Draws a blurred shadow along the edge of the page being dragged.
 */
class EdgeShadowDrawable extends Drawable {
    /**
     * Pixel distance added to or subtracted from the offset to get the second clip edge passed to
     * the draw helpers.
     */
    private static final int RADIUS = 300;

    /**
     * Blur radius in pixels for the paint's BlurMaskFilter.
     */
    private static final float SHADOW_RADIUS = 107.f;

    /**
     * Page index from the last setPositionOffset, compared against the adapter's last index in
     * draw.
     */
    private int position;

    /**
     * Stored horizontal offset in pixels; the helpers center the bitmap on it, measured from the
     * left or from the right edge.
     */
    private int offset;

    /**
     * Bitmap width from a dimension resource; it is left at 0 when the pager has no context.
     */
    private int shadowWidth;

    private int halfShadowWidth;

    /**
     * Vertical span copied from the pager and used for both the clip and the bitmap's y position.
     */
    private int top;

    private int bottom;

    private Bitmap shadowBitmap;

    private Paint paint;

    private HwViewPager viewPager;

    EdgeShadowDrawable(int color, HwViewPager viewPager) {
        this.viewPager = viewPager;
        paint = new Paint();
        paint.setColor(color);
        paint.setMaskFilter(new BlurMaskFilter(SHADOW_RADIUS, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Context context = viewPager.getContext();
        if (context != null) {
            shadowWidth = context.getResources()
                    .getDimensionPixelSize(c_2.hwviewpager_shadow_width);
            halfShadowWidth = shadowWidth / 2;
        }
        // Sized from the pager's height at construction time; setBounds allocates a replacement
        // with the same rules.
        shadowBitmap = Bitmap.createBitmap(shadowWidth, this.viewPager.getHeight(),
                Bitmap.Config.ALPHA_8);
        shadowBitmap.eraseColor(Color.BLACK);
        top = this.viewPager.getTop();
        bottom = this.viewPager.getBottom();
    }

    /**
     * The parameter shadows the field: the clip runs from the stored offset to the passed x, and
     * the bitmap is centered on the stored offset. For example, stored offset 200 with width 40
     * puts the bitmap at x 180.
     */
    private void drawLeftShadow(Canvas canvas, int offset) {
        canvas.clipRect(this.offset, top, offset, bottom);
        canvas.drawBitmap(shadowBitmap, this.offset - halfShadowWidth, top, paint);
    }

    /**
     * Mirror of drawLeftShadow measured from the right edge: with canvas width 1080 and stored
     * offset 200, the bitmap is centered on x 880 and the clip ends at 880.
     */
    private void drawRightShadow(Canvas canvas, int offset) {
        canvas.clipRect(offset, top, canvas.getWidth() - this.offset, bottom);
        canvas.drawBitmap(shadowBitmap,
                canvas.getWidth() - this.offset - halfShadowWidth, top, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Applies to every page when the pager is infinite, otherwise to every page except the
        // last.
        if (viewPager.isInfinite() || position != adapter.getCount() - 1) {
            if (viewPager.getReverseDrawingOrder()) {
                // In reverse order the shadow is drawn only while the stored offset is positive.
                if (offset > 0) {
                    if (viewPager.isLayoutRtl()) {
                        drawLeftShadow(canvas, offset + RADIUS);
                    } else {
                        // Example with width 1080 and offset 200: the clip runs from 580 to 880.
                        drawRightShadow(canvas, canvas.getWidth() - offset - RADIUS);
                    }
                }
            } else {
                if (viewPager.isLayoutRtl()) {
                    drawLeftShadow(canvas, offset - RADIUS);
                } else {
                    drawRightShadow(canvas, canvas.getWidth() - offset + RADIUS);
                }
            }
        }

    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The passed bounds are only forwarded to super. Each call allocates a new bitmap from the
        // pager's height and re-reads the pager's top and bottom.
        super.setBounds(left, top, right, bottom);
        shadowBitmap = Bitmap.createBitmap(shadowWidth, viewPager.getHeight(),
                Bitmap.Config.ALPHA_8);
        shadowBitmap.eraseColor(Color.BLACK);
        this.top = viewPager.getTop();
        this.bottom = viewPager.getBottom();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * In reverse drawing order a negative offset is shifted by the pager width, so width 1080 and
     * -200 store 880. Non-negative offsets, and all offsets in normal order, are stored as given.
     */
    void setPositionOffset(int position, int positionOffsetPixels) {
        this.position = position;
        if (viewPager.getReverseDrawingOrder()) {
            if (positionOffsetPixels < 0) {
                this.offset = viewPager.getWidth() + positionOffsetPixels;
            } else {
                this.offset = positionOffsetPixels;
            }
        } else {
            this.offset = positionOffsetPixels;
        }
        invalidateSelf();
    }
}
