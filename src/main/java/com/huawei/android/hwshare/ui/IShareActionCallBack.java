/*
 * Carries six engine-to-UI notifications over Binder in the same Stub and Proxy pattern as the
 * engine interface. It also supplies the presence-flag read and write helpers that both interfaces
 * use for parcelable arguments. Codes 1 to 5 start with a device, code 1 adds a bean after it, and
 * code 6 carries three ints instead. One Proxy method builds every parcel, so its branches and
 * onTransact's branches must agree for each code.
 */
package com.huawei.android.hwshare.ui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.SendBean;

/**
 * Binder callback from the share engine to the share panel and the floating window.
 * The method names are the engine's own: onDeviceConnected reports a cancelled send,
 * onDeviceError an avatar change, onDeviceDisconnected an icon colour change and
 * onDeviceFinished a small-icon colour change.
 */
public interface IShareActionCallBack extends IInterface {
    /**
     * Code 1 is the only code that carries a bean, and the bean is written after the device.
     */
    void onDeviceSendStart(NearByDeviceEx device, SendBean bean) throws RemoteException;

    void onDeviceConnected(NearByDeviceEx device) throws RemoteException;

    void onDeviceError(NearByDeviceEx device) throws RemoteException;

    void onDeviceDisconnected(NearByDeviceEx device) throws RemoteException;

    void onDeviceFinished(NearByDeviceEx device) throws RemoteException;

    /**
     * Code 6 is the only code without a device; the three flags go as ints in this order.
     */
    void onShareStateChanged(boolean isInMainWindow, boolean isShareUiExited, boolean isRemovingPrivacy)
            throws RemoteException;

    /** Receiving side. Codes 1 to 6 follow the order of the methods above. */
    public static abstract class Stub extends Binder implements IShareActionCallBack {
        private static final String DESCRIPTOR = "com.huawei.android.hwshare.ui.IShareActionCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IShareActionCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IShareActionCallBack) {
                return (IShareActionCallBack) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Package-private so the engine interface shares the same format; the creator is used only
         * when the leading int is nonzero.
         */
        static <T> T read(Parcel data, Parcelable.Creator<T> creator) {
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        /**
         * Writes 1 and the value's fields, or just 0 for null; read reverses exactly this, so a
         * null device becomes one int 0 and comes back as null.
         */
        static void write(Parcel data, Parcelable value) {
            if (value != null) {
                data.writeInt(1);
                value.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Code 6 is checked before the device read because its parcel starts with the first
            // flag, not a presence flag.
            if (code == 6) {
                onShareStateChanged(data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
            } else {
                NearByDeviceEx device = read(data, NearByDeviceEx.CREATOR);
                if (code == 1) {
                    onDeviceSendStart(device, read(data, SendBean.CREATOR));
                } else if (code == 2) {
                    onDeviceConnected(device);
                } else if (code == 3) {
                    onDeviceError(device);
                } else if (code == 4) {
                    onDeviceDisconnected(device);
                } else {
                    // Only code 5 reaches here, because codes outside 1 to 6 returned earlier.
                    onDeviceFinished(device);
                }
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IShareActionCallBack {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Flags are written only for code 6 and the bean only for code 1; other codes write
             * just the device, so a bean or flags passed with them are never sent.
             */
            private void call(int code, NearByDeviceEx device, SendBean bean, boolean... flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == 6) {
                        for (boolean flag : flags) {
                            data.writeInt(flag ? 1 : 0);
                        }
                    } else {
                        write(data, device);
                    }
                    if (code == 1) {
                        write(data, bean);
                    }
                    // Synchronous call: the sending side blocks until the receiver's onTransact
                    // returns.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // No result is returned, so both parcels are recycled whether the call
                    // succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceSendStart(NearByDeviceEx device, SendBean bean) throws RemoteException {
                call(1, device, bean);
            }

            @Override
            public void onDeviceConnected(NearByDeviceEx device) throws RemoteException {
                call(2, device, null);
            }

            @Override
            public void onDeviceError(NearByDeviceEx device) throws RemoteException {
                call(3, device, null);
            }

            @Override
            public void onDeviceDisconnected(NearByDeviceEx device) throws RemoteException {
                call(4, device, null);
            }

            @Override
            public void onDeviceFinished(NearByDeviceEx device) throws RemoteException {
                call(5, device, null);
            }

            @Override
            public void onShareStateChanged(boolean isInMainWindow, boolean isShareUiExited, boolean isRemovingPrivacy)
                    throws RemoteException {
                // The device and bean are passed as null and never written for this code.
                call(6, null, null, isInMainWindow, isShareUiExited, isRemovingPrivacy);
            }
        }
    }
}
