package app.permission.ui;

import android.os.Build;

/** Platform version checks of the permission screens. */
public final class BuildSupport {
    private BuildSupport() {
    }

    public static boolean isNewerSdk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
