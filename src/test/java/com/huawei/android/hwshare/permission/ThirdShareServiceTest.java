/*
 * Checks that a caller the share services refuse is told so and gets no screen. call boots the
 * device, clears ShareCaller.status and runs ShareCaller against the given service with a fixed
 * appId. It then runs the main looper four seconds ahead so that queued and delayed replies
 * arrive.
 */
package com.huawei.android.hwshare.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.android.hwshare.Device;
import com.huawei.android.instantshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThirdShareServiceTest {
    private Application call(Class<?> service) {
        Application app = Device.boot();
        ShareCaller.status = -1;
        new ShareCaller().onReceive(app, new Intent().putExtra("service", service.getName()).putExtra("appId", "101234567"));
        // Four seconds of clock time lets delayed work such as the status report and any toast run
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return app;
    }

    @Test
    public void refusedCallerGets1000AndOpensNoCard() {
        Application app = call(ThirdShareService.class);
        // 1000 is the status these services report for a refused caller.
        assertEquals(1000, ShareCaller.status);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedLinkCallerGetsTip() {
        Application app = call(DirectArrivalService.class);
        assertEquals(1000, ShareCaller.status);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The link service also shows the unsupported tip as a toast, unlike the plain share
        // service.
        assertEquals(app.getString(R.string.unsupport_fa_tip), ShadowToast.getTextOfLatestToast());
    }
}
