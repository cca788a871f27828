package app.ui.colors;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a shared ability. An intent that no activity on the device takes is refused with an
 * IllegalArgumentException.
 */
public final class HwShareLauncher {
    private HwShareLauncher() {
    }

    public static void launch(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            throw new IllegalArgumentException("no activity for " + intent, exception);
        }
    }
}
