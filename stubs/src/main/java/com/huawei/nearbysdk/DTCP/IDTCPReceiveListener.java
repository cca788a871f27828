// Stand-in for the nearby-devices SDK's binder callback for incoming offers: a file or text offer with
// its preview, a bytes payload (tag 0 FA card, 1 DA card, and the sender's name), errors and
// cancels before the user confirmed, and status changes.
package com.huawei.nearbysdk.DTCP;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;

public interface IDTCPReceiveListener extends IInterface {
    void onPreviewReceive(BaseShareInfo info, IDTCPReceiver receiver) throws RemoteException;

    void onRecvBytesInfo(byte[] data, int tag, String senderName, IDTCPReceiver receiver) throws RemoteException;

    void onErrorBeforeConfirm(IDTCPReceiver receiver, int errorCode) throws RemoteException;

    void onSendCancelBeforeConfirm(IDTCPReceiver receiver) throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;

    /** Receiving side: transaction codes 1.. follow the order of the methods above. */
    public static abstract class Stub extends Binder implements IDTCPReceiveListener {
        private static final String DESCRIPTOR = "com.huawei.nearbysdk.DTCP.IDTCPReceiveListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, the stub itself in the same process, else a Proxy. */
        public static IDTCPReceiveListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDTCPReceiveListener) {
                return (IDTCPReceiveListener) iin;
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
                    onPreviewReceive(data.readTypedObject(BaseShareInfo.CREATOR), IDTCPReceiver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 1:
                    onRecvBytesInfo(data.createByteArray(), data.readInt(), data.readString(), IDTCPReceiver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    onErrorBeforeConfirm(IDTCPReceiver.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    onSendCancelBeforeConfirm(IDTCPReceiver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 4:
                    onStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Sending side: the interface token, then the arguments in order; the reply carries any exception. */
        private static class Proxy implements IDTCPReceiveListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPreviewReceive(BaseShareInfo info, IDTCPReceiver receiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(info, 0);
                    _data.writeStrongBinder(receiver == null ? null : receiver.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRecvBytesInfo(byte[] data, int tag, String senderName, IDTCPReceiver receiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeInt(tag);
                    _data.writeString(senderName);
                    _data.writeStrongBinder(receiver == null ? null : receiver.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onErrorBeforeConfirm(IDTCPReceiver receiver, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(receiver == null ? null : receiver.asBinder());
                    _data.writeInt(errorCode);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendCancelBeforeConfirm(IDTCPReceiver receiver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(receiver == null ? null : receiver.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStatusChanged(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
