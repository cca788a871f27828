package app.zennoro.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout around one target view, the view that LayoutRequester lays out again.
 */
public class CutoutLayout extends FrameLayout {
    View targetView;

    public CutoutLayout(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        targetView = child;
    }
}
