package app.bubble.layout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Bubble-shaped layout: its outline is the rounded rectangle of the outline fields, which
 * BubbleOutlineProvider hands to the platform.
 */
public class BubbleLayout extends FrameLayout {
    int outlineLeft;

    int outlineTop;

    int outlineRight;

    int outlineBottom;

    float outlineRadius;

    public BubbleLayout(Context context) {
        super(context);
        setOutlineProvider(new BubbleOutlineProvider(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outlineRight = w;
        outlineBottom = h;
        invalidateOutline();
    }
}
