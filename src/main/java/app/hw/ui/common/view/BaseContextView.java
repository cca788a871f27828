package app.hw.ui.common.view;

import android.content.Context;
import android.view.View;

/**
 * A plain view made from a context.
 */
public class BaseContextView extends View {
    public BaseContextView(Context context) {
        super(context);
    }
}
