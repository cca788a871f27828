/*
 * Gives a view a rounded-rectangle outline whose bounds and radius are read from the owning
 * BubbleLayout's fields on every request, so the outline follows that layout's current values.
 */
package app.bubble.layout;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

class BubbleOutlineProvider extends ViewOutlineProvider {
    final BubbleLayout layout;

    BubbleOutlineProvider(BubbleLayout bubbleLayout) {
        this.layout = bubbleLayout;
    }

    // Outlines the view with the bubble's rounded rectangle bounds.
    @Override
    public void getOutline(View view, Outline outline) {
        // Null outlines are ignored.
        if (outline != null) {
            outline.setRoundRect(
                this.layout.outlineLeft,
                this.layout.outlineTop,
                this.layout.outlineRight,
                this.layout.outlineBottom,
                this.layout.outlineRadius);
        }
    }
}
