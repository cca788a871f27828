package b.c.d;

import android.view.View;

/**
 * Stand-in for the shrunk insets listener of a support library.
 */
public interface j {
    r a(View view, r insets);
}
