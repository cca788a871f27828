// Stand-in for the vendor OS's window-manager extension. This host's screens have no curved
// sides, so no side region is reported; the vendor window flags and side mode are kept on the
// wrapper as they are set.
package com.huawei.android.view;

import android.view.WindowInsets;
import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private final WindowManager.LayoutParams attrs;
        private int hwFlags;
        private int displaySideMode;

        public LayoutParamsEx(WindowManager.LayoutParams attrs) {
            this.attrs = attrs;
        }

        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            return null;
        }

        public void clearHwFlags(int flags) {
            hwFlags &= ~flags;
        }

        public void setDisplaySideMode(int mode) {
            displaySideMode = mode;
        }
    }
}
