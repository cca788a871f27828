/*
 * Checks that the signed-in account's nickname reaches the nearby service and is saved, and that
 * an account-removal broadcast clears both. The getter is wired to a loopback nearby service, and
 * the service's private nickName field is read by reflection.
 */
package hwid.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.android.hwshare.Device;
import com.huawei.nearby.LoopbackNearbyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
    @Test
    public void signedInNicknameReachesPeersAndAccountRemovalClearsIt() {
        Application app = Device.boot();
        ContentResolver settings = app.getContentResolver();
        // Sharing on, an account id and nickname set, and the permission dialog recorded as
        // already answered.
        Settings.Global.putInt(settings, "instantshare_state", 1);
        Settings.Global.putString(settings, "hwid_user_id", "4242");
        Settings.Global.putString(settings, "hwid_nick_name", "Alice");
        app.getSharedPreferences("instantshare_pref", 0).edit().putBoolean("should_show_permission_dialogue", false).commit();
        LoopbackNearbyService nearby = new LoopbackNearbyService(app);
        HwIdInfoGetter getter = HwIdInfoGetter.getInstance(app);
        getter.setDtcpService(nearby);
        getter.registerHwIdReceiver();

        // Updating copies the nickname to the service and the user id into the account preferences
        // file, after which shouldUpdate is false.
        getter.updateHwIdInfo();
        assertEquals("Alice", ReflectionHelpers.getField(nearby, "nickName"));
        SharedPreferences info = app.getSharedPreferences("HuaweiIdInfo", 0);
        assertEquals("4242", info.getString("user_id", null));
        assertFalse(getter.shouldUpdate());

        // The id is cleared first, then the removal broadcast is sent with the receiver
        // permission. The idle lets the registered receiver handle it on the main looper.
        Settings.Global.putString(settings, "hwid_user_id", null);
        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_REMOVE_ACCOUNT"), "com.huawei.android.permission.INNER_RECEIVER");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(nearby, "nickName"));
        assertNull(info.getString("nick_name", null));
        // Unregisters, so the receiver registered above does not stay registered past the test.
        getter.unregisterHwIdReceiver();
    }
}
