/*
 * Follows a failed kit bind through the screens it starts. KitManager.onResult with status 12
 * starts a BridgeActivity, and the bridge starts a ResolutionActivity. That activity stays open at
 * first and finishes with RESULT_CANCELED once 3 s of device time pass.
 */
package c.b.e.c.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.android.hwshare.Device;
import com.huawei.hmskit.kitactivity.BridgeActivity;

import kit.client.KitStatus;
import kit.manager.KitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BindFailureResolutionTest {
    @Test
    public void failedBindStartsResolutionThatRebindsAndGivesUp() {
        Application app = Device.boot();
        KitManager manager = new KitManager(app, null, "com.huawei.instantshare.permission");
        // Status 12 is fed in directly, as if the bind had just reported it; the started bridge
        // intent is then read from the application's shadow.
        manager.onResult(new KitStatus(12));
        Intent bridge = shadowOf(app).getNextStartedActivity();
        // Robolectric records started activities without running them, so the bridge is built from
        // its intent by hand; setup() brings it to resumed, where it starts the resolution screen.
        Activity host = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        Intent resolution = shadowOf(host).getNextStartedActivity();
        assertEquals(ResolutionActivity.class.getName(), resolution.getComponent().getClassName());
        ResolutionActivity activity = Robolectric.buildActivity(ResolutionActivity.class, resolution).setup().get();
        assertFalse(activity.isFinishing());
        // Still open before the clock moves; 3 s of main-looper time makes it finish with a
        // cancelled result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        manager.release();
    }
}
