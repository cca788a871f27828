/*
 * Drives PC sharing end to end and checks the results in the daemon, notifications, global
 * settings, alarms and media scans. Each test boots the device, takes its daemon and the
 * SyncAdapter singleton, then acts through the adapter, SwitcherService intents, Wi-Fi broadcasts
 * or daemon logins. Work crosses the main looper and background loopers, so every action is
 * followed by settle, which advances the clock and drains them all. reset runs before boot and
 * again after each test, stopping the state machine's thread and clearing the static singletons,
 * so no engine state carries from one test to the next.
 */
package com.huawei.android.hwshare.hwsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.service.SwitcherService;
import com.huawei.android.hwshare.service.WidgetService;
import com.huawei.android.hwshare.ui.hwsync.HwSyncNotifier;
import com.huawei.android.hwshare.ui.hwsync.PasswordTipsActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * PC sharing against the stand-in of its daemon. Native graphics gives this class a sandbox of its
 * own, so the app's chip type, read once per sandbox, is the BCM one set here before it is read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PcSharingTest {
    private Application app;
    /**
     * Tests read the daemon's running state, names and passwords, and log computers in and out
     * through it.
     */
    private HwSyncDaemon daemon;
    private SyncAdapter adapter;

    @Before
    public void boot() throws InterruptedException {
        // Clearing first also covers engine state left in this sandbox by an earlier test that
        // failed before its @After ran.
        reset();
        ShadowSystemProperties.override("ro.connectivity.sub_chiptype", "bcm4375");
        app = Device.boot();
        daemon = Device.hwsync;
        // Taken after boot, so that getInstance builds the adapter against the booted app.
        adapter = SyncAdapter.getInstance(app);
    }

    /** The engine's singletons outlive a test; each test gets a fresh engine. */
    @After
    public void reset() throws InterruptedException {
        SyncStateMachine machine = SyncStateMachine.peekInstance();
        if (machine != null) {
            // The thread is captured before quitNow so that it can still be joined afterwards; the
            // join waits at most two seconds.
            Thread thread = machine.getHandler().getLooper().getThread();
            machine.quitNow();
            thread.join(2000);
            machine.mHandler.getLooper().quit();
        }
        // With the static fields null, the next getInstance builds a fresh object bound to the new
        // app. The names must match the classes' fields exactly, "mInstatnce" included, or
        // ReflectionHelpers throws.
        ReflectionHelpers.setStaticField(SyncStateMachine.class, "sInstance", null);
        ReflectionHelpers.setStaticField(SyncAdapter.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncController.class, "instance", null);
        ReflectionHelpers.setStaticField(DiscoverableTimeout.class, "mInstatnce", null);
        ReflectionHelpers.setStaticField(HwSyncNotifier.class, "instance", null);
        // The flag is static, so resetting it lets the once-only tips check start fresh in every
        // test.
        ReflectionHelpers.setStaticField(PasswordTipsActivity.class, "shown", false);
    }

    /** Starts sharing as ShareAdapter does; the call blocks until the daemon answers. */
    private void start() {
        assertTrue(adapter.startSambaServer());
        settle(0);
    }

    /**
     * Advances the main looper's clock by millis and runs whatever falls due, then idles every
     * live looper four times over, so a chain of up to four hand-offs between threads completes.
     * Loopers whose threads have died, such as an old state machine's after reset, are skipped.
     */
    private void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 4; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /**
     * Gives "title | text" of the first posted notification, or null when none is posted, so one
     * assertion covers both parts.
     */
    private String notification() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                + all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private int login(String pc, String password) throws Exception {
        // The host passed to the daemon is built from the PC name, so each test computer gets its
        // own host. A refused login returns -1 in the tests below.
        int pid = daemon.login(pc, "192.168.1." + pc.length() + pc.charAt(pc.length() - 1), daemon.userName(), password);
        settle(0);
        return pid;
    }

    /** The switch of the settings screen and quick settings, and the notification's close action. */
    private void switcher(Intent intent) {
        // handleIntent runs the IntentService's work on this thread, so its effects are in place
        // once the settle that follows has run.
        Robolectric.buildIntentService(SwitcherService.class, intent).create().handleIntent();
        settle(0);
    }

    /** A user who agreed to the first-use notice turns PC sharing on; the system keeps WidgetService running. */
    private void switchOn() {
        // commit writes the flag synchronously, so the service sees it as already set when it
        // starts.
        app.getSharedPreferences("instantshare_pref", 0).edit().putBoolean("should_show_dialogue_first_use", false).commit();
        Robolectric.buildService(WidgetService.class, new Intent("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE"))
                .create().startCommand(0, 1);
        // new_status 1 together with share_mode 1 is the request that turns PC sharing on.
        switcher(new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS").putExtra("new_status", 1)
                .putExtra("share_mode", 1));
    }

    @Test
    public void startAndStopPcSharingThroughTheSwitch() throws Exception {
        switchOn();
        assertTrue(daemon.isRunning());
        assertEquals(HwSyncUtil.getBasicInfo().text, daemon.discoveryName());
        assertEquals(adapter.getUserInfo().getName(), daemon.userName());
        assertEquals(8, daemon.password().length());
        // The notice counts down from ten minutes, and the first tick may already have happened,
        // so 09:5x is accepted too.
        assertTrue(notification(), notification().matches("Sharing with computers, closes in (10:00|09:5\\d) \\| Computers need .*"));

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Hands the notification's first action intent to SwitcherService, as a tap on that action
        // would.
        switcher(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        assertFalse(daemon.isRunning());
        assertNull(notification());
    }

    @Test
    public void renamingTheComputerRestartsSharingUnderTheNewName() throws Exception {
        start();
        adapter.setDiscoveryName("MY-PC");
        settle(0);
        // The restart under the new name happens later, so the clock is advanced 600 ms after the
        // immediate work drains.
        settle(600);
        assertEquals("MY-PC", app.getSharedPreferences("hwsync", 0).getString("discovery_name", null));
        assertEquals("MY-PC", adapter.getDiscoveryName());
        assertEquals("MY-PC", daemon.discoveryName());
        assertTrue(daemon.isRunning());
    }

    @Test
    public void changingUserAndPasswordKeepsTheConfirmedOneAsOld() throws Exception {
        start();
        adapter.setUserInfo(new UserCredentials("anna", "first-secret"));
        settle(0);
        assertEquals("anna", daemon.userName());
        assertEquals("first-secret", daemon.password());
        assertTrue(login("PC1", "first-secret") > 0);

        UserCredentials change = adapter.getUserInfo();
        change.setPassword("second-secret");
        change.setState(3);
        adapter.setUserInfo(change);
        settle(0);
        assertEquals("second-secret", adapter.getUserInfo().getPassword());
        assertEquals("anna", daemon.userName());
        assertEquals("second-secret", daemon.password());
        // The password that a computer logged in with before the change is kept as the old one,
        // both in the daemon and in HwSyncUtil.
        assertEquals("first-secret", daemon.oldPassword());
        assertEquals("first-secret", HwSyncUtil.getOldPassword());
    }

    @Test
    public void aComputerUsingTheOldPasswordGetsTheTipsOnceEvenAfterARestart() throws Exception {
        start();
        adapter.setUserInfo(new UserCredentials("anna", "first-secret"));
        settle(0);
        // PC1 logs in with the first password and out again, which makes it the computer known to
        // have used that password.
        daemon.logout(login("PC1", "first-secret"));
        UserCredentials change = adapter.getUserInfo();
        change.setPassword("second-secret");
        change.setState(3);
        adapter.setUserInfo(change);
        settle(0);
        // The singletons are cleared and sharing is started again, so the once-only tips record
        // must survive outside the engine's in-memory objects.
        reset();
        adapter = SyncAdapter.getInstance(app);
        start();

        // PC2 never used the old password, so its refusal opens nothing. PC1 gets the tips on its
        // first refused try and nothing on its second.
        assertEquals(-1, login("PC2", "first-secret"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(-1, login("PC1", "first-secret"));
        Intent tips = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordTipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals(-1, login("PC1", "first-secret"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void computersConnectingAndLeavingUpdateTheCountAndNotification() throws Exception {
        start();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The one alarm is the discoverable timeout. It is cancelled while computers are connected
        // and armed again when the last one leaves.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        int first = login("PC1", daemon.password());
        int second = login("PC2", daemon.password());
        assertEquals("Sharing with computers is on | 2 computers connected", notification());
        assertEquals(2, Settings.Global.getInt(app.getContentResolver(), "huaweishare_device_connected"));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        daemon.logout(first);
        settle(0);
        assertEquals("Sharing with computers is on | 1 computer connected", notification());
        daemon.logout(second);
        settle(0);
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "huaweishare_device_connected"));
        assertTrue(notification(), notification().startsWith("Sharing with computers, closes in "));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void theDiscoverableTimeoutTurnsSharingOffAfterTenMinutes() throws Exception {
        long now = System.currentTimeMillis();
        switchOn();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 600000 ms is the ten-minute timeout, checked with a five-second tolerance for the time
        // the switch takes.
        assertEquals(now + 600000, alarm.triggerAtTime, 5000);
        // Fires the alarm by handing its pending intent's saved intent to SwitcherService.
        switcher(shadowOf(alarm.operation).getSavedIntent());
        assertFalse(daemon.isRunning());
        assertNull(notification());
    }

    @Test
    public void losingWifiClosesSharingAndTheSameNetworkReopensIt() throws Exception {
        // The Home network is set before sharing starts, so it is the network that sharing begins
        // on.
        network("Home");
        start();
        wifi(false, "Home");
        // Sharing closes only after a delay following the drop, hence the 1 s settle and then the
        // 3 s one.
        settle(1000);
        settle(3000);
        assertFalse(daemon.isRunning());
        assertEquals("Sharing with computers is on | Open the folder of this phone on your computer", notification());

        wifi(true, "Home");
        settle(0);
        settle(600);
        assertTrue(daemon.isRunning());

        wifi(false, "Home");
        settle(1000);
        settle(3000);
        // Cafe has a different SSID and BSSID from Home, so reconnecting to it leaves sharing off
        // and shows the other-network notice.
        wifi(true, "Cafe");
        settle(0);
        assertFalse(daemon.isRunning());
        assertEquals("Sharing with computers is off | The phone joined another Wi-Fi network", notification());
    }

    private void network(String ssid) {
        // Each network gets a fixed BSSID: one for Home and one shared by every other name.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(ssid.equals("Home") ? "02:00:00:00:00:01" : "02:00:00:00:00:02");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private void wifi(boolean connected, String ssid) {
        network(ssid);
        // Network type 1 is ConnectivityManager.TYPE_WIFI, with subtype 0 and the network marked
        // available.
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        settle(0);
    }

    @Test
    public void filesWrittenByAComputerAreScanned() throws Exception {
        start();
        int pid = login("PC1", daemon.password());
        File dir = app.getExternalFilesDir(null);
        File photo = new File(dir, "photo.jpg");
        daemon.writeFile(pid, photo.getPath(), "jpeg");
        // The "._" file is the metadata one; the assertion below shows that only photo.jpg is
        // scanned.
        daemon.writeFile(pid, new File(dir, "._photo.jpg").getPath(), "mac metadata");
        settle(0);
        // Scanning is delayed, so nothing is scanned right after the writes; the 3 s settle then
        // lets the scan run.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        settle(3000);
        assertEquals(Set.of(photo.getCanonicalPath()), ShadowMediaScannerConnection.getSavedPaths());

        daemon.rename(pid, photo.getPath(), new File(dir, "beach.jpg").getPath());
        settle(0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "beach.jpg").getCanonicalPath()));
        // The old path is matched as given, not in canonical form as the new name is.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
    }
}
