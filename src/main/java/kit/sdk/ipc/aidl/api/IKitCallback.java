/*
 * Binder callback through which the kit service delivers its answer to one request. The caller
 * passes its Stub subclass as the callback argument of KitService.send, and the service wraps that
 * binder with asInterface. Proxy.onResponse writes a presence flag and the KitMessage under code
 * 1. The caller's onTransact reads the message back through KitMessage.CREATOR and calls
 * onResponse.
 */
package kit.sdk.ipc.aidl.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import mobile.services.ipc.aidl.kit.KitMessage;

/**
 * Binder callback through which the kit service answers one request. Code 1 is onResponse; Proxy
 * must use the same number.
 */
public interface IKitCallback extends IInterface {
    void onResponse(KitMessage message) throws RemoteException;

    public static abstract class Stub extends Binder implements IKitCallback {
        private static final String DESCRIPTOR = "kit.sdk.ipc.aidl.api.IKitCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In-process binders are returned as the local Stub; remote ones are wrapped in a Proxy;
         * null stays null.
         */
        public static IKitCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IKitCallback) {
                return (IKitCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For this code the stub writes only its DESCRIPTOR into the reply, without the
            // interface-token check the other codes run.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // A zero flag leads to onResponse(null), so implementations must handle a null
                // message.
                onResponse(data.readInt() != 0 ? KitMessage.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IKitCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // kit.sdk.ipc.aidl.api.IKitCallback
            public void onResponse(KitMessage message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag must stay before the message, because the Stub reads it first to
                    // decide whether a KitMessage follows.
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
