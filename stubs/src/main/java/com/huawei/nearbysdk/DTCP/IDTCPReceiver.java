// Stand-in for the nearby-devices SDK's binder handle of one incoming offer: accept it into a folder,
// accept a bytes payload, reject or cancel it, and name its sender.
package com.huawei.nearbysdk.DTCP;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.nearbysdk.NearbyDevice;

public interface IDTCPReceiver extends IInterface {
    void confirm(String saveDir, ITransmitCallback callback) throws RemoteException;

    void recvConfirm() throws RemoteException;

    void reject() throws RemoteException;

    void cancelReceive() throws RemoteException;

    NearbyDevice getSenderDevice() throws RemoteException;

    /** Receiving side: transaction codes 1.. follow the order of the methods above. */
    public static abstract class Stub extends Binder implements IDTCPReceiver {
        private static final String DESCRIPTOR = "com.huawei.nearbysdk.DTCP.IDTCPReceiver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, the stub itself in the same process, else a Proxy. */
        public static IDTCPReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDTCPReceiver) {
                return (IDTCPReceiver) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    confirm(data.readString(), ITransmitCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 1:
                    recvConfirm();
                    reply.writeNoException();
                    return true;
                case 2:
                    reject();
                    reply.writeNoException();
                    return true;
                case 3:
                    cancelReceive();
                    reply.writeNoException();
                    return true;
                case 4:
                    NearbyDevice result4 = getSenderDevice();
                    reply.writeNoException();
                    reply.writeTypedObject(result4, 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Sending side: the interface token, then the arguments in order; the reply carries any exception. */
        private static class Proxy implements IDTCPReceiver {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void confirm(String saveDir, ITransmitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(saveDir);
                    _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void recvConfirm() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reject() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelReceive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public NearbyDevice getSenderDevice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readTypedObject(NearbyDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
