/*
 * Binds WidgetService the way the share panel does, registers itself as the widget callback and
 * records every callback: found devices, transfer states as kind:value strings, and a count of
 * enable-status changes. The service field is set only when onServiceConnected runs during idle,
 * so tests call bind or withPeer before using it. switchTo runs SwitcherService directly with the
 * quick-settings intent. idle advances the main looper while giving worker threads real time, and
 * each call that starts asynchronous work is followed by idle before its results are read.
 */
package com.huawei.android.hwshare.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.ui.IInstantshareWidgetService;
import com.huawei.android.hwshare.ui.IWidgetCallback;
import com.huawei.android.net.wifi.WifiManagerEx;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A client of the engine, bound the way the share panel binds it, that keeps what the engine reports. */
final class PanelClient extends IWidgetCallback.Stub implements ServiceConnection {
    /**
     * Shared with SwitchOnOffTest, which starts SwitcherService itself so it can go through the
     * consent step.
     */
    static final String SWITCH = "com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS";

    final List<NearByDeviceEx> found = new ArrayList<>();
    /**
     * Each entry is kind + ":" + value. For example, kind 2 with value 0 gives "2:0", and tests
     * match on these strings.
     */
    final List<String> states = new ArrayList<>();
    int enableChanges;
    IInstantshareWidgetService service;
    NearByDeviceEx peer;

    /**
     * bindService delivers onServiceConnected only once the main looper runs, so without the idle
     * below, service would still be null when the client is returned.
     */
    static PanelClient bind(Context context) {
        PanelClient client = new PanelClient();
        Intent intent = new Intent(context, WidgetService.class).setPackage(context.getPackageName())
                .setAction("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE_UI");
        context.bindService(intent, client, Context.BIND_AUTO_CREATE);
        idle();
        return client;
    }

    /** A panel of a phone with Wi-Fi on and sharing on, that has found the peer. */
    static PanelClient withPeer(Context context) throws RemoteException {
        WifiManagerEx.setWifiMode(context, 1);
        PanelClient panel = bind(context);
        switchTo(context, 1);
        panel.service.startDiscovery();
        idle();
        // Takes the first device reported after discovery. If none was found, get(0) throws
        // IndexOutOfBoundsException and the test fails during setup.
        panel.peer = panel.found.get(0);
        return panel;
    }

    /** Switches sharing on or off as the quick-settings toggle does, the first-use consent given before. */
    static void switchTo(Context context, int status) {
        // commit writes synchronously, so the preference is stored before SwitcherService handles
        // the intent below.
        context.getSharedPreferences("instantshare_pref", 0).edit().putBoolean("should_show_permission_dialogue", false).commit();
        Intent intent = new Intent(SWITCH).setPackage(context.getPackageName()).putExtra("new_status", status);
        // handleIntent calls onHandleIntent on this thread, so the switch has been processed
        // before idle starts.
        Robolectric.buildIntentService(SwitcherService.class, intent).create().handleIntent();
        idle();
    }

    /** Runs the main thread for a while of device time, giving background threads real time too. */
    static void idle() {
        // Ten rounds of 200 ms looper time, each followed by a 20 ms sleep: 2 s of device time and
        // about 200 ms of wall time in total. Interleaving them lets work that background threads
        // post to the main looper run in a later round.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it. The remaining rounds then do
                // not sleep, because sleep throws at once while the flag is set.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInstantshareWidgetService.Stub.asInterface(binder);
        try {
            // Callbacks can arrive only after this registration. A RemoteException becomes an
            // AssertionError, so the test fails instead of running with no callbacks.
            service.registerWidgetCallback(this);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void onDeviceFound(NearByDeviceEx device) {
        found.add(device);
    }

    @Override
    public void onDeviceDisappeared(NearByDeviceEx device) {
        // Relies on NearByDeviceEx equality. A device that was never found leaves the list
        // unchanged.
        found.remove(device);
    }

    @Override
    public void onEnableStatusChanged() {
        enableChanges++;
    }

    @Override
    public void onTransStateChange(NearByDeviceEx device, int kind, int value) {
        states.add(kind + ":" + value);
    }
}
