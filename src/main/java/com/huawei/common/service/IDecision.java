/*
 * Binder interface with one call, executeEvent, which passes an event map and an optional callback
 * binder to another process. Stub turns an incoming transaction back into a call of executeEvent.
 * asInterface returns the local object when the binder lives in this process, and otherwise a
 * Proxy that writes the same fields into a parcel. Stub and Proxy must agree on the descriptor
 * token, the transaction code, and the order of map before binder.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the recommendation decision service. executeEvent hands one event map to
 * the service; the callback binder may be null.
 */
public interface IDecision extends IInterface {
    void executeEvent(Map<String, Object> event, IBinder callback) throws RemoteException;

    /**
     * Receiving side. Code 1 is executeEvent; Proxy must use the same number.
     */
    public static abstract class Stub extends Binder implements IDecision {
        private static final String DESCRIPTOR = "com.huawei.common.service.IDecision";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDecision asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process yields the Stub itself, so calls skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDecision) {
                return (IDecision) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code is answered with the descriptor alone, without calling executeEvent.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                // Fails the call when the caller's token differs from DESCRIPTOR; the map is read
                // before the binder, the order in which Proxy writes them.
                data.enforceInterface(DESCRIPTOR);
                Map<String, Object> event = data.readHashMap(getClass().getClassLoader());
                executeEvent(event, data.readStrongBinder());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDecision {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.huawei.common.service.IDecision
            public void executeEvent(Map<String, Object> event, IBinder callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(event);
                    _data.writeStrongBinder(callback);
                    // Flag 0 makes the call wait for the reply; readException then rethrows any
                    // exception the remote side wrote.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
