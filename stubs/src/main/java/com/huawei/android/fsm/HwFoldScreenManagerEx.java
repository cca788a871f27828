// Stand-in for the vendor OS's fold-screen manager: this host has no foldable screen, so the
// display mode is 0 (unknown), never 1 (expanded).
package com.huawei.android.fsm;

public class HwFoldScreenManagerEx {
    public static int getDisplayMode() {
        return 0;
    }
}
