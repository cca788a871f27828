package com.huawei.android.hwshare.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.SendBytesBean;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.service.SwitcherService;
import com.huawei.android.hwshare.service.WidgetService;
import com.huawei.android.net.wifi.WifiManagerEx;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;

/** The loopback peer, found and sent to through the engine as the share panel does: what it is sent comes back as an offer. */
final class Peer extends IWidgetCallback.Stub implements ServiceConnection {
    final Application app = Device.boot();
    IInstantshareWidgetService service;
    NearByDeviceEx device;

    /** Sharing switched on (consent given before), the panel bound and the peer found. */
    static Peer find() throws RemoteException {
        Peer peer = new Peer();
        WifiManagerEx.setWifiMode(peer.app, 1);
        peer.app.getSharedPreferences("instantshare_pref", 0).edit().putBoolean("should_show_permission_dialogue", false).commit();
        peer.app.bindService(new Intent(peer.app, WidgetService.class).setPackage(peer.app.getPackageName())
                .setAction("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE_UI"), peer, Context.BIND_AUTO_CREATE);
        Robolectric.buildIntentService(SwitcherService.class, new Intent("com.huawei.instantshare.action.CHANGE_DISCOVERABLE_STATUS")
                .setPackage(peer.app.getPackageName()).putExtra("new_status", 1)).create().handleIntent();
        idle();
        peer.service.startDiscovery();
        idle();
        return peer;
    }

    /** Sends this to the peer and returns the screen the offer started here (null if none). */
    Intent offer(SendBean bean) throws RemoteException {
        service.send(device, bean, "com.example.files");
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    Intent offerFile(String name, byte[] content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return offer(new SendBean(Collections.singletonList(Uri.fromFile(file)), null, -1, 0L, 0L));
    }

    /** Sends an app card (tag 0) or a link (tag 1) as the third-party share services do. */
    Intent offerBytes(Object info, int tag) throws RemoteException {
        return offer(new SendBytesBean(tag, FaUtils.serialize(info)));
    }

    /** Runs the main thread for a while of device time, giving background threads real time too. */
    static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInstantshareWidgetService.Stub.asInterface(binder);
        try {
            service.registerWidgetCallback(this);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onDeviceFound(NearByDeviceEx found) {
        device = found;
    }

    @Override
    public void onDeviceDisappeared(NearByDeviceEx gone) {
    }

    @Override
    public void onEnableStatusChanged() {
    }

    @Override
    public void onTransStateChange(NearByDeviceEx target, int kind, int value) {
    }
}
