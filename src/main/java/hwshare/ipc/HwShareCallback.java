/*
 * Binder interface for a one-way status report from the share service back to an app. The service
 * holds a Proxy around the app's binder and calls reportStatus, which writes the interface token
 * and the status under transaction code 1. The app's Stub subclass receives it in onTransact,
 * checks the token and calls its own reportStatus. Both sides must agree on DESCRIPTOR and on code
 * 1.
 */
package hwshare.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that a third-party app hands to the share services. reportStatus gets 0 when the app
 * may share and 1000 when it may not.
 */
public interface HwShareCallback extends IInterface {
    void reportStatus(int status) throws RemoteException;

    /**
     * Receiving side, in the calling app. Code 1 is reportStatus.
     */
    public static abstract class Stub extends Binder implements HwShareCallback {
        private static final String DESCRIPTOR = "hwshare.ipc.HwShareCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when the binder lives in this process, so no parcelling
         * happens; otherwise it wraps the binder in a Proxy, and a null binder gives null.
         */
        public static HwShareCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof HwShareCallback) {
                return (HwShareCallback) iin;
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
                // Rejects a parcel whose interface token does not match DESCRIPTOR before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR);
                reportStatus(data.readInt());
                // The reply holds only the no-exception marker, which Proxy's readException
                // consumes.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side, in the share service.
         */
        private static class Proxy implements HwShareCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // hwshare.ipc.HwShareCallback
            public void reportStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    // Flag 0 makes this a blocking call that returns after the app's onTransact
                    // has finished.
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
