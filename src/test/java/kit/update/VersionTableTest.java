/*
 * Loads the compatibility data through a client that gets no answer. It checks that the callback
 * reports 800 exactly once within four seconds of fake time.
 */
package kit.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.android.hwshare.Device;

import kit.client.KitApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VersionTableTest {
    @Test
    public void unansweredLoadReports800Once() {
        List<Integer> results = new ArrayList<>();
        new CompatibleController("com.huawei.instantshare.permission", Looper.getMainLooper())
            .loadData(new KitApiClient.Builder(Device.boot()).build(), results::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A list holding the single value 800 shows that no second report came.
        assertEquals(List.of(800), results);
    }
}
