/*
 * Binder interface for controlling a remote server. It covers start, stop and state query,
 * managing a set of soft-link directories, pushing configuration and user data, and registering an
 * IHwSyncCallback for events. asInterface returns either the in-process implementation or a
 * HwSyncServiceProxy, which marshals each call into a Parcel, sends it with transact and
 * unmarshals the reply. Every proxy call follows the same order: interface token, arguments,
 * blocking transact, rethrow of any remote exception, then the int result where there is one. Both
 * parcels are recycled in a finally block.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHwSyncService extends IInterface {

    public abstract class HwSyncServiceStub extends Binder
                                            implements IHwSyncService {

        /**
         * Interface token written first in every request, so the receiving side can check it
         * before reading any arguments.
         */
        static final String DESCRIPTOR = "com.huawei.android.hwshare.hwsync.IHwSyncService";

        /**
         * Codes must equal those the service side dispatches on. A shift in numbering would send a
         * request to the wrong operation.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_startSambaServer = 2;
        static final int TRANSACTION_stopSambaServer = 3;
        static final int TRANSACTION_getSambaServerState = 4;
        static final int TRANSACTION_setSoftLinkDirs = 5;
        static final int TRANSACTION_clearSoftLinkDirs = 6;
        static final int TRANSACTION_addSoftLinkDir = 7;
        static final int TRANSACTION_removeSoftLinkDir = 8;
        static final int TRANSACTION_setSambaConfig = 9;
        static final int TRANSACTION_setUserInfo = 10;
        static final int TRANSACTION_setUserOldPwd = 11;

        /**
         * Cast an IBinder object into an IHwSyncService interface,
         * generating a proxy if needed.
         */
        public static IHwSyncService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }

            // When the service object lives in this process, it is returned directly and calls
            // skip parceling altogether.
            IInterface iin = obj.queryLocalInterface("com.huawei.android.hwshare.hwsync.IHwSyncService");
            if ((iin != null) && (iin instanceof IHwSyncService)) {
                return (IHwSyncService) iin;
            } else {
                // Otherwise a new proxy wraps the binder, and every call on it is marshalled
                // through transact.
                return new HwSyncServiceProxy(obj);
            }
        }

        private static class HwSyncServiceProxy implements IHwSyncService {
            private IBinder mRemote;

            HwSyncServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so the connection itself can
                // be handed on or compared.
                return mRemote;
            }

            @Override
            public int addSoftLinkDir(LinkDirectory softLinkDir) throws RemoteException {
                // Parcel.obtain draws from a pool. The finally block returns both parcels whether
                // transact and the reads succeed or throw.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A leading 1 marks a present object followed by its own fields. A leading 0
                    // tells the receiver the argument was null and nothing else follows.
                    if (softLinkDir != null) {
                        _data.writeInt(1);
                        softLinkDir.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call: the thread waits until the
                    // service has filled the reply.
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_addSoftLinkDir, _data, _reply, 0);
                    // readException rethrows an exception the service reported before any result
                    // is read. On success, the int result follows in the reply.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int clearSoftLinkDirs(LinkDirectory[] softLinks) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedArray writes the length, or -1 for a null array, then a presence
                    // flag and fields for each element. For example, an array of two entries
                    // writes 2 followed by two flagged entries.
                    _data.writeTypedArray(softLinks, 0);
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_clearSoftLinkDirs, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getSambaServerState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and the returned int is whatever state value the
                    // service writes into the reply.
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_getSambaServerState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(IHwSyncCallback registerCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback travels as a binder reference, so the service can call back
                    // into this process through it. A null callback sends a null binder.
                    _data.writeStrongBinder((registerCallback != null) ? registerCallback.asBinder() : null);
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // Only the exception status is read, because this call has no result value.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int removeSoftLinkDir(LinkDirectory softLinkDir) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same presence-flag layout as addSoftLinkDir, so a null argument
                    // reaches the service as null.
                    if (softLinkDir != null) {
                        _data.writeInt(1);
                        softLinkDir.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_removeSoftLinkDir, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setSambaConfig(SambaConfig sambaConfig) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sambaConfig != null) {
                        _data.writeInt(1);
                        // The config's own writeToParcel decides the field layout after the flag.
                        sambaConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_setSambaConfig, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setSoftLinkDirs(LinkDirectory[] softLinks) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same array layout as clearSoftLinkDirs; the two calls differ only
                    // in transaction code.
                    _data.writeTypedArray(softLinks, 0);
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_setSoftLinkDirs, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setUserInfo(UserInfo user) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (user != null) {
                        _data.writeInt(1);
                        // UserInfo writes its own fields after the presence flag, following the
                        // same convention as the other object arguments.
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_setUserInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int setUserOldPwd(String pwd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The string is sent as is, without a presence flag, because writeString
                    // itself records null.
                    _data.writeString(pwd);
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_setUserOldPwd, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int startSambaServer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Start and stop carry no arguments beyond the token. Each returns the int the
                    // service writes into the reply.
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_startSambaServer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int stopSambaServer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(HwSyncServiceStub.TRANSACTION_stopSambaServer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

    }

    /**
     * Operations implemented by the service and mirrored by the proxy. Each int-returning method
     * passes back whatever int the service wrote, and registerCallback returns nothing.
     */
    int addSoftLinkDir(LinkDirectory softLinkDir) throws RemoteException;

    int clearSoftLinkDirs(LinkDirectory[] softLinks) throws RemoteException;

    int getSambaServerState() throws RemoteException;

    void registerCallback(IHwSyncCallback registerCallback) throws RemoteException;

    int removeSoftLinkDir(LinkDirectory softLinkDir) throws RemoteException;

    int setSambaConfig(SambaConfig sambaConfig) throws RemoteException;

    int setSoftLinkDirs(LinkDirectory[] softLinks) throws RemoteException;

    int setUserInfo(UserInfo user) throws RemoteException;

    int setUserOldPwd(String pwd) throws RemoteException;

    int startSambaServer() throws RemoteException;

    int stopSambaServer() throws RemoteException;

}
