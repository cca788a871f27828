/*
 * Binder interface an app uses to hand link-sharing parameters to the share app. The app wraps the
 * service binder with Stub.asInterface and calls registerCallback with its app id and a
 * HwShareCallback, and sendArrivalParams with a Bundle. Proxy writes each call into a parcel under
 * codes 1 and 2. The service's Stub unpacks them in onTransact and writes the no-exception marker
 * and the int result into the reply. The callback binder crosses the process boundary and is
 * rewrapped by HwShareCallback.Stub.asInterface on the service side.
 */
package hwshare.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Bound interface through which a third-party app shares a link. Both calls answer 0 at once; the
 * outcome of registerCallback comes later through the callback.
 */
public interface HwShareDirectArrivalService extends IInterface {
    int registerCallback(String appId, HwShareCallback callback) throws RemoteException;

    int sendArrivalParams(Bundle bundle) throws RemoteException;

    /**
     * Receiving side, in the share app. Codes 1 and 2 are registerCallback and sendArrivalParams. The
     * methods run inside onTransact, so Binder.getCallingUid gives the calling app.
     */
    public static abstract class Stub extends Binder implements HwShareDirectArrivalService {
        private static final String DESCRIPTOR = "hwshare.ipc.HwShareDirectArrivalService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the Stub object directly with no parcelling, and remote binders
         * get a Proxy; null yields null.
         */
        public static HwShareDirectArrivalService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof HwShareDirectArrivalService) {
                return (HwShareDirectArrivalService) iin;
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
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // Reads arguments in the order Proxy wrote them: the app id string, then the
                // callback binder. A null binder becomes a null callback.
                int result = registerCallback(data.readString(), HwShareCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                // The result comes after the no-exception marker, matching Proxy's readException
                // followed by readInt.
                reply.writeInt(result);
                return true;
            }
            if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                // A zero flag stands for a null bundle.
                int result = sendArrivalParams(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, in the calling app.
         */
        private static class Proxy implements HwShareDirectArrivalService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // hwshare.ipc.HwShareDirectArrivalService
            public int registerCallback(String appId, HwShareCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    // A null callback is sent as a null binder rather than failing on this side.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // hwshare.ipc.HwShareDirectArrivalService
            public int sendArrivalParams(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A presence flag of 1 or 0 goes before the bundle so the Stub can tell a null
                    // bundle from an empty one; a null bundle sends only the int 0.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(2, _data, _reply, 0);
                    // Rethrows on the caller's side any exception the service wrote into the
                    // reply, before the int result is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels are recycled even when transact throws, returning them to the
                    // pool Parcel.obtain took them from.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
