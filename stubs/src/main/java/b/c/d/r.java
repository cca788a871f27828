package b.c.d;

import android.view.WindowInsets;

/**
 * Stand-in for the shrunk window-insets wrapper of a support library: it wraps a platform
 * WindowInsets under the short member names its callers use.
 */
public class r {
    final WindowInsets insets;

    public r(WindowInsets insets) {
        this.insets = insets;
    }

    public boolean e() {
        return insets.isConsumed();
    }

    public int b() {
        return insets.getSystemWindowInsetLeft();
    }

    public int d() {
        return insets.getSystemWindowInsetTop();
    }

    public int c() {
        return insets.getSystemWindowInsetRight();
    }

    public int a() {
        return insets.getSystemWindowInsetBottom();
    }

    public r a(int left, int top, int right, int bottom) {
        return new r(insets.replaceSystemWindowInsets(left, top, right, bottom));
    }
}
