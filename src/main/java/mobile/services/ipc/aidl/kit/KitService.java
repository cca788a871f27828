/*
 * Binder interface for sending a request to the kit service. A client wraps the service binder
 * with Stub.asInterface and calls send with a KitMessage and an IKitCallback. Proxy writes a
 * presence flag, the message and the callback binder under code 1. The service's Stub reads them
 * in the same order, rewraps the callback with IKitCallback.Stub.asInterface and calls send. The
 * reply carries only the no-exception marker, and any answer arrives later through the callback.
 */
package mobile.services.ipc.aidl.kit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import kit.sdk.ipc.aidl.api.IKitCallback;

/**
 * Binder interface of the kit service: send hands one request message over, and the service
 * answers through the callback. Code 1 is send; Proxy must use the same number.
 */
public interface KitService extends IInterface {
    void send(KitMessage message, IKitCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements KitService {
        private static final String DESCRIPTOR = "mobile.services.ipc.aidl.kit.KitService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static KitService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof KitService) {
                return (KitService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For this code only DESCRIPTOR is written back, and no interface-token check is run.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // The message is read before the callback binder to match the order Proxy writes
                // them. A zero flag passes a null message.
                KitMessage message = data.readInt() != 0 ? KitMessage.CREATOR.createFromParcel(data) : null;
                send(message, IKitCallback.Stub.asInterface(data.readStrongBinder()));
                // No result value follows, so Proxy only calls readException on the reply.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements KitService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // mobile.services.ipc.aidl.kit.KitService
            public void send(KitMessage message, IKitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback goes out as a null binder, and the Stub then hands send a
                    // null callback.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(1, _data, _reply, 0);
                    // Surfaces any exception the service recorded in the reply as an exception in
                    // the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
