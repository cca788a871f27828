// Stand-in for the nearby-devices SDK's adapter. getNearbyAdapter binds the nearby service and
// always calls back: with an adapter once the service answers, with null when it is missing.
// Trust checks are answered later on the main thread, by the id they returned, from the setting
// Settings.Global "nearby_peer_trusted" (1 = trusted, default 0). The access point counts as busy
// while this device's hotspot is on.
package com.huawei.nearbysdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.android.net.wifi.WifiManagerEx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class NearbyAdapter {
    public static final String TRUSTED_SETTING = "nearby_peer_trusted";
    private static final long AUTH_ANSWER_DELAY_MS = 100;
    private static final Map<Context, ServiceConnection> CONNECTIONS = new ConcurrentHashMap<>();
    private static final AtomicLong AUTH_IDS = new AtomicLong();

    private final Context context;
    private final CopyOnWriteArrayList<AuthListener> authListeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String userId;

    private NearbyAdapter(Context context) {
        this.context = context;
    }

    public interface NAdapterGetCallback {
        void onAdapterGet(NearbyAdapter adapter);
    }

    public static void getNearbyAdapter(Context context, NAdapterGetCallback callback) {
        Context app = context.getApplicationContext();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                callback.onAdapterGet(service == null ? null : new NearbyAdapter(app));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                CONNECTIONS.remove(app, this);
            }
        };
        Intent intent = new Intent("com.huawei.nearby.DTCP.DTCPService").setPackage("com.huawei.nearby");
        boolean bound;
        try {
            bound = app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            callback.onAdapterGet(null);
            return;
        }
        ServiceConnection old = CONNECTIONS.put(app, connection);
        if (old != null) {
            app.unbindService(old);
        }
    }

    public static void unbindAidlService(Context context) {
        ServiceConnection connection = CONNECTIONS.remove(context.getApplicationContext());
        if (connection != null) {
            context.getApplicationContext().unbindService(connection);
        }
    }

    /** Only type 1 (trust circle) exists; another type or a null listener is refused. */
    public boolean registerAuthentification(int type, AuthListener listener) {
        if (type != 1 || listener == null) {
            throw new IllegalArgumentException("bad auth type or listener");
        }
        return authListeners.addIfAbsent(listener);
    }

    public boolean unRegisterAuthentification(AuthListener listener) {
        if (!authListeners.remove(listener)) {
            throw new IllegalArgumentException("listener not registered");
        }
        return true;
    }

    /** Returns the id the answer will carry, or -1 with no device or no registered listener. */
    public long startAuthentification(NearbyDevice device, int mode) {
        if (device == null || authListeners.isEmpty()) {
            return -1;
        }
        long authId = AUTH_IDS.incrementAndGet();
        boolean trusted = Settings.Global.getInt(context.getContentResolver(), TRUSTED_SETTING, 0) == 1;
        handler.postDelayed(() -> {
            for (AuthListener listener : authListeners) {
                listener.onAuthentificationResult(authId, trusted, null, device);
            }
        }, AUTH_ANSWER_DELAY_MS);
        return authId;
    }

    public boolean getApBusiness() {
        return WifiManagerEx.isWifiApEnabled(context.getSystemService(WifiManager.class));
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
