/*
 * Checks that reporting a file share to a PC sends one event to the decision service that
 * Device.boot() registered, with the share category and the type pc. It also checks the stored
 * preference value afterwards, and that a second report adds no event.
 */
package app.decision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DecisionEventTest {
    @Test
    public void pcShareIsReportedOnceThenTipsStop() {
        Application app = Device.boot();
        // A fresh process: recommendation state not loaded, no decision binding.
        ReflectionHelpers.setStaticField(ShareUtils.class, "recTipsStatus", -1);
        // Cleared together with recTipsStatus so no state from an earlier test in the same process
        // carries over.
        DecisionUtil.decision = null;
        ShareUtils.reportRecFileShareEvent(app, "pc");
        // Idling the main looper runs the work the report posted before the event list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Device.decision.events.size());
        Map<String, Object> event = Device.decision.events.get(0);
        assertEquals("com.huawei.share.intent.action.FileShareWithHuaweiShare", event.get("category"));
        assertEquals("pc", event.get("type"));
        // The preference hwshare_rec_perf holds 2 after the first report; with that value stored,
        // the second report below adds no event.
        assertEquals(2, app.getSharedPreferences("instantshare_pref", 0).getInt("hwshare_rec_perf", 0));

        ShareUtils.reportRecFileShareEvent(app, "pc");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Device.decision.events.size());
    }
}
