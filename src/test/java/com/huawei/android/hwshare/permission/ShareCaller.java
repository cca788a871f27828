/*
 * Plays a foreground app with uid 10123 calling a share service over the binder, within the test's
 * own thread. It installs the package, marks its process as foreground, sets the calling uid, then
 * builds the service class named in the extras and binds it. Transaction 1 sends the appId and a
 * callback. When the callback's reportStatus comes, it stores the value in the static status and
 * sends the intent's extras as transaction 2. Tests reset status and read it after the main looper
 * idles.
 */
package com.huawei.android.hwshare.permission;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.hwshare.Device;

import hwshare.ipc.HwShareCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.util.Collections;

/**
 * A third-party app of the phone (uid 10123, in the foreground) for Launch and the tests: binds the
 * share service named by the extra "service", registers the extra "appId" and, once its status
 * comes, sends its extras as the share params. Calls go through the binder's parcels.
 */
public class ShareCaller extends BroadcastReceiver {
    /**
     * -1 means no status has come; tests set it back to -1 before each call.
     */
    public static int status = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Application app = Device.boot();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.caller";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.example.caller");
        ActivityManager.RunningAppProcessInfo caller = new ActivityManager.RunningAppProcessInfo(
                "com.example.caller", 4321, new String[]{"com.example.caller"});
        caller.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(caller));
        // Set before binding, so the service's calling-uid checks see the caller's uid and not the
        // test's own.
        ShadowBinder.setCallingUid(10123);
        try {
            IBinder binder = Robolectric.buildService(Class.forName(intent.getStringExtra("service"))
                    .asSubclass(Service.class)).create().get().onBind(intent);
            Parcel data = Parcel.obtain();
            // Each parcel starts with the binder's own interface token, which the receiving stub
            // checks before it reads any arguments.
            data.writeInterfaceToken(binder.getInterfaceDescriptor());
            data.writeString(intent.getStringExtra("appId"));
            data.writeStrongBinder(new HwShareCallback.Stub() {
                @Override
                public void reportStatus(int value) throws RemoteException {
                    Log.i("ShareCaller", "reportStatus " + value);
                    status = value;
                    Parcel params = Parcel.obtain();
                    params.writeInterfaceToken(binder.getInterfaceDescriptor());
                    // The 1 marks that a non-null Bundle follows, as the generated binder code
                    // expects before a parcelable.
                    params.writeInt(1);
                    intent.getExtras().writeToParcel(params, 0);
                    binder.transact(2, params, Parcel.obtain(), 0);
                }
            });
            binder.transact(1, data, Parcel.obtain(), 0);
        } catch (ClassNotFoundException | RemoteException e) {
            // A bad class name or a failed transaction fails the test at once instead of leaving
            // status at -1.
            throw new IllegalStateException(e);
        }
    }
}
