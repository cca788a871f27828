/*
 * View built from a Context, which it passes straight to its base class.
 */
package app.zennoro.ui;

import android.content.Context;

import app.hw.ui.common.view.BaseContextView;

public class ContextView extends BaseContextView {
    public ContextView(Context context) {
        super(context);
    }
}
