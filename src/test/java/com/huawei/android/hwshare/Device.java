package com.huawei.android.hwshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The device's part for Launch and the tests: what the OS and the other apps of a phone give this app. */
public final class Device {
    private Device() {
    }

    /** Registers, for each intent the code binds, the stand-in service a phone would answer it with. */
    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        shadow.grantPermissions("android.permission.SYSTEM_ALERT_WINDOW");
        return app;
    }

    /** Started intents the app meant for its own package, as the OS would route them. */
    static boolean isOwn(Intent intent) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        return RuntimeEnvironment.getApplication().getPackageName().equals(pkg);
    }
}
