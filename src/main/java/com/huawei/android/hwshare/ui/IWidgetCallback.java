/*
 * Carries nearby-device callbacks across processes over Binder. The sending side wraps a remote
 * binder in Proxy, which writes each call into a Parcel under a fixed transaction code.
 * Stub.onTransact on the receiving side reads that Parcel back in the same order and calls the
 * matching abstract method. A device argument travels as a presence int followed by its parcelable
 * form, so a null device arrives as null. Every call waits for the reply and rethrows any
 * exception the receiver reported.
 */
package com.huawei.android.hwshare.ui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.hwshare.common.NearByDeviceEx;

/**
 * Transaction codes are fixed per method: onDeviceFound 1, onDeviceDisappeared 2,
 * onTransStateChange 3, onEnableStatusChanged 4; Stub and Proxy must keep these in step.
 */
public interface IWidgetCallback extends IInterface {
    void onDeviceDisappeared(NearByDeviceEx device) throws RemoteException;

    void onDeviceFound(NearByDeviceEx device) throws RemoteException;

    void onEnableStatusChanged() throws RemoteException;

    void onTransStateChange(NearByDeviceEx device, int typeState, int errorCode) throws RemoteException;

    /**
     * Receiving side; a subclass supplies the four callbacks and onTransact calls them.
     */
    public static abstract class Stub extends Binder implements IWidgetCallback {
        private static final String DESCRIPTOR = "com.huawei.android.hwshare.ui.IWidgetCallback";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process hand back
            // this object instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder from this process returns the local object, so no
         * Parcel is built; any other binder is wrapped in a new Proxy.
         */
        public static IWidgetCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.huawei.android.hwshare.ui.IWidgetCallback");
            if (iin != null && (iin instanceof IWidgetCallback)) {
                return (IWidgetCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch by code. For example, code 3 checks the token, then reads the presence int,
            // the device if present, typeState and errorCode, in that order.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            // This code writes back only the descriptor string and does not check
                            // an interface token.
                            if (code == 1598968902) {
                                reply.writeString("com.huawei.android.hwshare.ui.IWidgetCallback");
                                return true;
                            }
                        } else {
                            // enforceInterface rejects a Parcel whose leading token is not this
                            // descriptor.
                            data.enforceInterface("com.huawei.android.hwshare.ui.IWidgetCallback");
                            onEnableStatusChanged();
                            reply.writeNoException();
                            return true;
                        }
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        // A presence int of 0 yields null; any other value means a NearByDeviceEx
                        // follows. This must mirror the write order in Proxy.
                        NearByDeviceEx device = data.readInt() != 0 ? NearByDeviceEx.CREATOR.createFromParcel(data) : null;
                        // Java evaluates arguments left to right, so typeState is read before
                        // errorCode, matching the order Proxy writes them.
                        onTransStateChange(device, data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    NearByDeviceEx device = data.readInt() != 0 ? NearByDeviceEx.CREATOR.createFromParcel(data) : null;
                    onDeviceDisappeared(device);
                    reply.writeNoException();
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                NearByDeviceEx device = data.readInt() != 0 ? NearByDeviceEx.CREATOR.createFromParcel(data) : null;
                onDeviceFound(device);
                reply.writeNoException();
                return true;
            }
            // Codes this interface does not know fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side; each method marshals its arguments and blocks on the remote binder.
         */
        private static class Proxy implements IWidgetCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.huawei.android.hwshare.ui.IWidgetCallback
            public void onDeviceFound(NearByDeviceEx device) throws RemoteException {
                // Both Parcels come from the pool; the finally block recycles them even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.android.hwshare.ui.IWidgetCallback");
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call that waits for the receiver to finish.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the receiver wrote into the reply; writeNoException on
                    // the Stub side lets this pass silently.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.huawei.android.hwshare.ui.IWidgetCallback
            public void onDeviceDisappeared(NearByDeviceEx device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.android.hwshare.ui.IWidgetCallback");
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.huawei.android.hwshare.ui.IWidgetCallback
            public void onTransStateChange(NearByDeviceEx device, int typeState, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.android.hwshare.ui.IWidgetCallback");
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The two ints follow the device payload, the same order in which onTransact
                    // reads them.
                    _data.writeInt(typeState);
                    _data.writeInt(errorCode);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.huawei.android.hwshare.ui.IWidgetCallback
            public void onEnableStatusChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.huawei.android.hwshare.ui.IWidgetCallback");
                    // Carries no arguments, only the interface token.
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
