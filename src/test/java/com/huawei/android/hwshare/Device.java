package com.huawei.android.hwshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.huawei.android.hwshare.hwsync.HwSyncDaemon;
import com.huawei.android.hwshare.hwsync.IHwSyncService;
import com.huawei.android.hwshare.service.WidgetService;
import com.huawei.android.hwshare.ui.FloatProgressManager;
import com.huawei.android.hwshare.ui.FloatWindowManager;
import com.huawei.nearby.LoopbackNearbyService;
import com.huawei.recsys.DecisionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The device's part for Launch and the tests: what the OS and the other apps of a phone give this app. */
public final class Device {
    /** The PC-sync daemon's service "hwsync", as registered by the last boot(). */
    public static HwSyncDaemon hwsync;

    /** The recommendation decision service, as registered by the last boot(). */
    public static DecisionService decision;

    /** The device's shared storage, where a user's photos and documents are. */
    public static final String STORAGE = "/storage/emulated/0";

    private static Thread clock;

    private static final Map<Class<? extends Service>, Service> SERVICES = new HashMap<>();

    private Device() {
    }

    /** Registers, for each intent the code binds, the stand-in service a phone would answer it with. */
    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        for (String single : new String[] {"com.huawei.android.hwshare.ui.ReceiveInfoManager.sInstance",
            "com.huawei.android.hwshare.ui.ReceiverNotificationManager.instance", "hwid.info.HwIdInfoGetter.instance"}) {
            // A fresh app process: no singleton of an earlier boot, which would hold that boot's context.
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Device.class.getClassLoader(),
                single.substring(0, single.lastIndexOf('.'))), single.substring(single.lastIndexOf('.') + 1), null);
        }
        SERVICES.clear();
        // The floating window's singletons: nothing of an earlier boot's window manager, context or windows.
        for (String field : new String[] {"windowManager", "floatBall", "context"}) {
            ReflectionHelpers.setField(FloatWindowManager.getInstance(), field, null);
        }
        ReflectionHelpers.setField(FloatProgressManager.getInstance(), "context", null);
        ReflectionHelpers.setField(FloatProgressManager.getInstance(), "progressDialog", null);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowApplication shadow = shadowOf(app);
        shadow.grantPermissions("android.permission.SYSTEM_ALERT_WINDOW");
        shadow.setComponentNameAndServiceForBindServiceForIntent(
            new Intent(LoopbackNearbyService.ACTION).setPackage(LoopbackNearbyService.PACKAGE),
            new ComponentName(LoopbackNearbyService.PACKAGE, LoopbackNearbyService.class.getName()),
            new LoopbackNearbyService(app));
        decision = new DecisionService();
        shadow.setComponentNameAndServiceForBindServiceForIntent(
            new Intent(DecisionService.ACTION).setPackage(DecisionService.PACKAGE),
            new ComponentName(DecisionService.PACKAGE, DecisionService.class.getName()), decision);
        // No authorised kit service exists on this device.
        shadow.declareActionUnbindable("com.huawei.hms.kit.kitservice");
        for (String prop : System.getProperty("launch.props", "").split(";")) {
            if (prop.indexOf('=') > 0) {
                ShadowSystemProperties.override(prop.substring(0, prop.indexOf('=')), prop.substring(prop.indexOf('=') + 1));
            }
        }
        for (String setting : System.getProperty("launch.settings", "").split(";")) {
            if (setting.indexOf('=') > 0) {
                Settings.Global.putString(app.getContentResolver(), setting.substring(0, setting.indexOf('=')),
                    setting.substring(setting.indexOf('=') + 1));
            }
        }
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String game = System.getProperty("launch.game");
        if (game != null && !game.isEmpty()) {
            // A game of that package is installed and in front.
            PackageInfo info = new PackageInfo();
            info.packageName = game;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(game, game + ".Game");
            shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        }
        hwsync = new HwSyncDaemon();
        hwsync.connectAfterStart(System.getProperty("launch.pc"));
        ShadowServiceManager.addBinderService("hwsync", IHwSyncService.class, hwsync);
        Intent widget = new Intent(app, WidgetService.class).setPackage(app.getPackageName())
            .setAction("com.huawei.instantshare.action.START_HUAWEISHARE_SERVICE_UI");
        shadow.setComponentNameAndServiceForBindServiceForIntent(widget, widget.getComponent(), own(WidgetService.class, widget));
        if (clock == null) {
            clock = clock(Thread.currentThread());
        }
        return app;
    }

    /** The app's own service as the OS binds it: created and bound when the binder is first used. */
    private static IBinder own(Class<? extends Service> service, Intent intent) {
        return new Binder() {
            private IBinder bound;

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                if (bound == null) {
                    bound = service(service).onBind(intent);
                }
                return bound.queryLocalInterface(descriptor);
            }
        };
    }

    /** The one running instance of an app's service, created on first use, as the OS keeps it. */
    public static Service service(Class<? extends Service> service) {
        return SERVICES.computeIfAbsent(service, cls -> Robolectric.buildService(cls).create().get());
    }

    /**
     * Copies a file into the device's shared storage, as a user's photo would be there, and returns the copy.
     * A path with a folder keeps that folder there (/tmp/Holiday/a.jpg is /storage/emulated/0/Holiday/a.jpg).
     */
    public static File storage(File file) throws IOException {
        File parent = file.getParentFile();
        File copy = new File(new File(STORAGE, parent == null ? "" : parent.getName()), file.getName());
        copy.getParentFile().mkdirs();
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /**
     * The device's clock keeps running while the main thread waits on one of the app's own locks for
     * another thread (as SyncAdapter waits up to 2.5 s for the PC-sync daemon), as a phone's would.
     */
    private static Thread clock(Thread main) {
        Thread ticker = new Thread(() -> {
            while (main.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                LockInfo lock = ManagementFactory.getThreadMXBean().getThreadInfo(main.getId()).getLockInfo();
                if (lock != null && lock.getClassName().startsWith("com.huawei.")) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                }
            }
        }, "device-clock");
        ticker.setDaemon(true);
        ticker.start();
        return ticker;
    }

    /**
     * The file manager's folder picker (-Dlaunch.pick=FOLDER): for each file the request names, the location
     * in FOLDER of the shared storage, as its provider's Uri; what the app writes there lands in that file.
     */
    public static Intent pick(Intent request, String folder) {
        File dir = new File(STORAGE, folder);
        dir.mkdirs();
        int blocks = (int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(dir, blocks, blocks, blocks);
        ArrayList<Uri> picked = new ArrayList<>();
        for (String name : request.getStringArrayListExtra("key_pick_file_name")) {
            File file = new File(dir, name);
            Uri uri = new Uri.Builder().scheme("content").authority("com.example.files.picker").path("/root" + file).build();
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            picked.add(uri);
        }
        return new Intent().putParcelableArrayListExtra("pick_path_return", picked);
    }

    /** Started intents the app meant for its own package, as the OS would route them. */
    static boolean isOwn(Intent intent) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        return RuntimeEnvironment.getApplication().getPackageName().equals(pkg);
    }
}
