/*
 * Robolectric tests of how the access classes answer a caller on a device booted by Device.boot(),
 * where the kit service action cannot be bound. The helper check builds an AccessManager for one
 * permission prefix and attaches both listeners, so the manager's attempt starts inside the
 * helper. Each listener records its callback in results as a string of kind and code. Each test
 * can then assert the exact sequence of bind, rejected and granted codes.
 */
package app.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import app.access.agent.AccessController;

import com.huawei.android.hwshare.Device;

import kit.client.KitApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallerCheckTest {
    /**
     * Written by the listeners of check(); JUnit makes a new test instance per test method, so
     * each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    /** What HmsPermissionChecker does for a third-party caller: set both listeners, which connects. */
    private AccessManager check(Application app) {
        AccessManager manager = new AccessManager(app, null, "com.huawei.instantshare.permission");
        manager.setAppBindListener((uid, code) -> results.add("bind " + code));
        manager.setPermissionListener(new AccessManager.PermissionListener() {
            @Override
            public void onGranted(int code) {
                results.add("granted " + code);
            }

            @Override
            public void onRejected(int code) {
                results.add("rejected " + code);
            }
        });
        return manager;
    }

    @Test
    public void callerRefusedWithoutKitService() {
        Application app = Device.boot();
        AccessManager manager = check(app);
        // Both permission callbacks arrive with code 1 while check() runs, rejected before
        // granted, and no bind callback is expected.
        assertEquals(Arrays.asList("rejected 1", "granted 1"), results);
        // After the refusal, a check for uid 10123 under the prefix is false, and the app starts
        // no activity.
        assertFalse(manager.checkPermission(10123, "com.huawei.instantshare.permission.sharingfa"));
        assertNull(shadowOf(app).getNextStartedActivity());
        manager.reset();
    }

    @Test
    public void unansweredRequestsTimeOutAsRefusal() {
        Application app = Device.boot();
        // Uses the controller directly with a kit client built on the booted app, so only the bind
        // listener is attached.
        AccessController controller = new AccessController("com.huawei.instantshare.permission", Looper.getMainLooper(),
            new KitApiClient.Builder(app).build());
        controller.setAppBindListener((uid, code) -> results.add("bind " + code));
        controller.initApp("101234567", 10123);
        // Moves the main looper on by 3 s so the work posted by initApp that is due by then runs;
        // the one expected callback is bind with code 800.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("bind 800"), results);
        assertFalse(controller.checkPermission(10123, "com.huawei.instantshare.permission.sharingfa"));
    }

    @Test
    public void kitServiceWithForeignSignerRefused() {
        Application app = Device.boot();
        PackageInfo service = new PackageInfo();
        service.packageName = "com.huawei.hwid";
        service.versionCode = 30000000;
        // A package under the kit service's name, with version code 30000000 and a signer the test
        // treats as foreign, changes the refusal code from 1 to 6.
        service.signatures = new Signature[]{new Signature("0a0b0c")};
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        service.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(service);
        // check() starts the attempt and reset() runs straight after, before results is read.
        check(app).reset();
        assertEquals(Arrays.asList("rejected 6", "granted 6"), results);
    }
}
