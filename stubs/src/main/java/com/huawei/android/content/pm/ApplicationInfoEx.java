// Stand-in for the vendor OS's ApplicationInfo extension: this host's packages carry no vendor
// flags, so the flags are 0.
package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoEx {
    private final ApplicationInfo appInfo;

    public ApplicationInfoEx(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public int getHwFlags() {
        return 0;
    }
}
