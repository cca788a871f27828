package com.huawei.uikit.phone.hwdotspageindicator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.hwviewpager.widget.PagerAdapter;

/**
 * Stand-in for the vendor UI kit's page dots: one dot a page of the pager it follows, the
 * selected page's dot in the accent colour and the others grey.
 */
public class HwDotsPageIndicator extends View {
    private static final int SELECTED_COLOR = 0xFF007DFF;

    private static final int UNSELECTED_COLOR = Color.LTGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float radius;

    private final float spacing;

    private HwViewPager pager;

    private int selected;

    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
    }

    public void setViewPager(HwViewPager viewPager) {
        pager = viewPager;
        selected = viewPager.getCurrentItem();
        viewPager.a(new HwViewPager.e() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int position) {
                selected = position;
                invalidate();
            }

            @Override
            public void a(int state) {
            }
        });
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPageCount() * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (4 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        float startX = (getWidth() - count * spacing) / 2 + spacing / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(startX + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}
