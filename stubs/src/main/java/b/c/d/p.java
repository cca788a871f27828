package b.c.d;

import android.view.View;

/**
 * Stand-in for the shrunk view helper of a support library: the two insets calls.
 */
public final class p {
    private p() {
    }

    /** Lets the view apply the insets itself (onApplyWindowInsets). */
    public static r b(View view, r insets) {
        return new r(view.onApplyWindowInsets(insets.insets));
    }

    /** Hands the insets to the view and its children (dispatchApplyWindowInsets). */
    public static r a(View view, r insets) {
        return new r(view.dispatchApplyWindowInsets(insets.insets));
    }
}
