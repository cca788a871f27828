// Stand-in for the nearby-devices SDK's DTCP service interface: be discoverable and report peers,
// take incoming offers through a listener, and send files, text, gallery shares or bytes to a peer.
// Results: 0 ok, -6 busy, -7 not ready.
package com.huawei.nearbysdk.DTCP;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.nearbysdk.BleScanLevel;
import com.huawei.nearbysdk.IInitReadyListener;
import com.huawei.nearbysdk.IPublishListener;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.NearbySendBean;

public interface IDTCPService extends IInterface {
    int registerReceivelistener(IDTCPReceiveListener listener) throws RemoteException;

    int unRegisterReceivelistener(IDTCPReceiveListener listener) throws RemoteException;

    int publish(IPublishListener listener) throws RemoteException;

    int unPublish(IPublishListener listener) throws RemoteException;

    int setScanLevel(BleScanLevel level, int durationMs) throws RemoteException;

    int registerInitListener(IInitReadyListener listener) throws RemoteException;

    IDTCPSender sendFileByPackageName(NearbyDevice device, int timeoutMs, Uri[] uris, ITransmitCallback callback, String packageName) throws RemoteException;

    IDTCPSender sendTextByPackageName(NearbyDevice device, int timeoutMs, String text, ITransmitCallback callback, String packageName) throws RemoteException;

    IDTCPSender sendMassiveFile(NearbyDevice device, int timeoutMs, NearbySendBean bean, ITransmitCallback callback) throws RemoteException;

    IDTCPSender sendBytes(NearbyDevice device, int timeoutMs, byte[] data, int tag, ITransmitCallback callback) throws RemoteException;

    int setHwIDInfo(String nickName, byte[] headImage) throws RemoteException;

    /** Receiving side: transaction codes 1.. follow the order of the methods above. */
    public static abstract class Stub extends Binder implements IDTCPService {
        private static final String DESCRIPTOR = "com.huawei.nearbysdk.DTCP.IDTCPService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, the stub itself in the same process, else a Proxy. */
        public static IDTCPService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDTCPService) {
                return (IDTCPService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static BleScanLevel scanLevel(int ordinal) {
            return ordinal < 0 ? null : BleScanLevel.values()[ordinal];
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 10) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    int result0 = registerReceivelistener(IDTCPReceiveListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result0);
                    return true;
                case 1:
                    int result1 = unRegisterReceivelistener(IDTCPReceiveListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result1);
                    return true;
                case 2:
                    int result2 = publish(IPublishListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result2);
                    return true;
                case 3:
                    int result3 = unPublish(IPublishListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result3);
                    return true;
                case 4:
                    int result4 = setScanLevel(scanLevel(data.readInt()), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result4);
                    return true;
                case 5:
                    int result5 = registerInitListener(IInitReadyListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result5);
                    return true;
                case 6:
                    IDTCPSender result6 = sendFileByPackageName(data.readTypedObject(NearbyDevice.CREATOR), data.readInt(), data.createTypedArray(Uri.CREATOR), ITransmitCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result6 == null ? null : result6.asBinder());
                    return true;
                case 7:
                    IDTCPSender result7 = sendTextByPackageName(data.readTypedObject(NearbyDevice.CREATOR), data.readInt(), data.readString(), ITransmitCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result7 == null ? null : result7.asBinder());
                    return true;
                case 8:
                    IDTCPSender result8 = sendMassiveFile(data.readTypedObject(NearbyDevice.CREATOR), data.readInt(), data.readTypedObject(NearbySendBean.CREATOR), ITransmitCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongBinder(result8 == null ? null : result8.asBinder());
                    return true;
                case 9:
                    IDTCPSender result9 = sendBytes(data.readTypedObject(NearbyDevice.CREATOR), data.readInt(), data.createByteArray(), data.readInt(), ITransmitCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeStrongBinder(result9 == null ? null : result9.asBinder());
                    return true;
                case 10:
                    int result10 = setHwIDInfo(data.readString(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(result10);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Sending side: the interface token, then the arguments in order; the reply carries any exception. */
        private static class Proxy implements IDTCPService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int registerReceivelistener(IDTCPReceiveListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 0, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unRegisterReceivelistener(IDTCPReceiveListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int publish(IPublishListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int unPublish(IPublishListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setScanLevel(BleScanLevel level, int durationMs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level == null ? -1 : level.ordinal());
                    _data.writeInt(durationMs);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int registerInitListener(IInitReadyListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IDTCPSender sendFileByPackageName(NearbyDevice device, int timeoutMs, Uri[] uris, ITransmitCallback callback, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(timeoutMs);
                    _data.writeTypedArray(uris, 0);
                    _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    _data.writeString(packageName);
                    remote.transact(FIRST_CALL_TRANSACTION + 6, _data, _reply, 0);
                    _reply.readException();
                    return IDTCPSender.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IDTCPSender sendTextByPackageName(NearbyDevice device, int timeoutMs, String text, ITransmitCallback callback, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(timeoutMs);
                    _data.writeString(text);
                    _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    _data.writeString(packageName);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, _data, _reply, 0);
                    _reply.readException();
                    return IDTCPSender.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IDTCPSender sendMassiveFile(NearbyDevice device, int timeoutMs, NearbySendBean bean, ITransmitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(timeoutMs);
                    _data.writeTypedObject(bean, 0);
                    _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 8, _data, _reply, 0);
                    _reply.readException();
                    return IDTCPSender.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IDTCPSender sendBytes(NearbyDevice device, int timeoutMs, byte[] data, int tag, ITransmitCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(timeoutMs);
                    _data.writeByteArray(data);
                    _data.writeInt(tag);
                    _data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(FIRST_CALL_TRANSACTION + 9, _data, _reply, 0);
                    _reply.readException();
                    return IDTCPSender.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setHwIDInfo(String nickName, byte[] headImage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(nickName);
                    _data.writeByteArray(headImage);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
