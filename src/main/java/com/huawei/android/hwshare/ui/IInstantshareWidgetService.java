/*
 * Defines the share engine's remote calls and carries them over Binder. A caller gets an object
 * from Stub.asInterface, and the Proxy writes the interface token and the arguments into a parcel
 * under a fixed code. The engine's Stub.onTransact reads them back in the same order and calls its
 * own implementation. Devices and beans travel with the presence-flag helpers of
 * IShareActionCallBack.Stub, so both sides must keep the same field order for each code. Callback
 * registration passes binders, which the receiving side wraps again with asInterface.
 */
package com.huawei.android.hwshare.ui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.SendBean;

import java.util.List;
import java.util.function.Consumer;

/** Binder interface of the share engine (WidgetService), used by the share panel and the floating window. */
public interface IInstantshareWidgetService extends IInterface {
    /**
     * Sent as code 1; codes are hard-coded in both the Stub switch and the Proxy methods, so
     * renumbering or reordering these methods means changing both together.
     */
    void cancel(NearByDeviceEx device) throws RemoteException;

    void changeIconAvatar(NearByDeviceEx device) throws RemoteException;

    void changeIconColor(NearByDeviceEx device) throws RemoteException;

    void changeSmallIconColor(NearByDeviceEx device) throws RemoteException;

    void enable() throws RemoteException;

    /**
     * Code 6 is one of three calls whose reply carries data after the exception header; the other
     * calls reply with the header alone.
     */
    List<NearByDeviceEx> getSendingUserList() throws RemoteException;

    void hwshareRec() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    /**
     * Code 9; the result crosses the boundary as an int, 1 for true and 0 for false.
     */
    boolean isShareIdValid(String shareId) throws RemoteException;

    void prepareSend(NearByDeviceEx device) throws RemoteException;

    void print(NearByDeviceEx device, SendBean bean) throws RemoteException;

    /**
     * Codes 12 and 13 pass the callback as a binder; a null callback is sent as a null binder and
     * arrives as null through asInterface.
     */
    void registerActionCallback(IShareActionCallBack cb) throws RemoteException;

    void registerWidgetCallback(IWidgetCallback cb) throws RemoteException;

    void send(NearByDeviceEx device, SendBean bean, String queryId) throws RemoteException;

    /**
     * The three flags are written and read as ints in parameter order, so swapping two parameters
     * here would silently swap their meaning on the other side.
     */
    void setBackGround(boolean isActivityVisible, boolean isSBNVisible, boolean isSmallSBNVisible)
            throws RemoteException;

    void setShareViewStatus(String shareId) throws RemoteException;

    void startDiscovery() throws RemoteException;

    void stopDiscovery() throws RemoteException;

    void unregisterActionCallback(IShareActionCallBack cb) throws RemoteException;

    void unregisterWidgetCallback(IWidgetCallback cb) throws RemoteException;

    /** Receiving side. Codes 1 to 20 follow the order of the methods above. */
    public static abstract class Stub extends Binder implements IInstantshareWidgetService {
        /**
         * Must be identical on both sides: the Proxy writes it as the interface token and
         * onTransact checks it with enforceInterface before reading any argument.
         */
        private static final String DESCRIPTOR = "com.huawei.android.hwshare.ui.IInstantshareWidgetService";

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface finds it when
            // the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IInstantshareWidgetService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls run directly with no
            // parceling; only a binder from another process is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInstantshareWidgetService) {
                return (IInstantshareWidgetService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static NearByDeviceEx device(Parcel data) {
            // Reads a presence int and then, only if it is nonzero, the device; a zero flag yields
            // null without consuming more data.
            return IShareActionCallBack.Stub.read(data, NearByDeviceEx.CREATOR);
        }

        private static SendBean bean(Parcel data) {
            return IShareActionCallBack.Stub.read(data, SendBean.CREATOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's interface query with the descriptor, before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 20 go to Binder's default handling, so the switch below only ever
            // sees known codes.
            if (code < 1 || code > 20) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws if the caller's token differs, so a parcel meant for another interface is
            // never read as arguments here.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: cancel(device(data)); break;
                case 2: changeIconAvatar(device(data)); break;
                case 3: changeIconColor(device(data)); break;
                case 4: changeSmallIconColor(device(data)); break;
                case 5: enable(); break;
                case 6:
                    // Returns early because this case writes its own reply; the shared
                    // writeNoException at the end serves only the void calls.
                    List<NearByDeviceEx> users = getSendingUserList();
                    reply.writeNoException();
                    reply.writeTypedList(users);
                    return true;
                case 7: hwshareRec(); break;
                case 8:
                    boolean enabled = isEnabled();
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                case 9:
                    boolean valid = isShareIdValid(data.readString());
                    reply.writeNoException();
                    reply.writeInt(valid ? 1 : 0);
                    return true;
                case 10: prepareSend(device(data)); break;
                // Java evaluates arguments left to right, so the device is read before the bean,
                // matching the Proxy's write order.
                case 11: print(device(data), bean(data)); break;
                case 12: registerActionCallback(IShareActionCallBack.Stub.asInterface(data.readStrongBinder())); break;
                case 13: registerWidgetCallback(IWidgetCallback.Stub.asInterface(data.readStrongBinder())); break;
                case 14: send(device(data), bean(data), data.readString()); break;
                // The three reads happen left to right, in the same order the Proxy writes the
                // flags.
                case 15: setBackGround(data.readInt() != 0, data.readInt() != 0, data.readInt() != 0); break;
                case 16: setShareViewStatus(data.readString()); break;
                case 17: startDiscovery(); break;
                case 18: stopDiscovery(); break;
                case 19: unregisterActionCallback(IShareActionCallBack.Stub.asInterface(data.readStrongBinder())); break;
                // Reached only by code 20, since the range check above has already sent every
                // other code elsewhere.
                default: unregisterWidgetCallback(IWidgetCallback.Stub.asInterface(data.readStrongBinder())); break;
            }
            // Void calls reply with an exception header and nothing else; the Proxy's
            // readException consumes it.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IInstantshareWidgetService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Writes the token and then the arguments, transacts, and returns the checked reply to be recycled. */
            private Parcel call(int code, Consumer<Parcel> args) throws RemoteException {
                // Ownership rule: data is always recycled here, while reply is recycled here only
                // when the call throws; on success the caller must read its result and then
                // recycle reply.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    args.accept(data);
                    // Flag 0 makes the transaction synchronous, so this blocks until the other
                    // side's onTransact has returned.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply header; a
                    // header with no exception lets the caller go on reading the result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private void run(int code, Consumer<Parcel> args) throws RemoteException {
                // Void calls have no result to read, so the reply is recycled at once.
                call(code, args).recycle();
            }

            private void run(int code, NearByDeviceEx device) throws RemoteException {
                // A null device sends a single int 0 and no device data.
                run(code, data -> IShareActionCallBack.Stub.write(data, device));
            }

            private void run(int code, IInterface cb) throws RemoteException {
                // asBinder gives the remote binder for a Proxy and the Stub itself for a local
                // callback, so the receiver's asInterface can rebuild either.
                run(code, data -> data.writeStrongBinder(cb != null ? cb.asBinder() : null));
            }

            private boolean ask(int code, Consumer<Parcel> args) throws RemoteException {
                Parcel reply = call(code, args);
                // Any nonzero int counts as true, mirroring the 1 or 0 the Stub writes.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void cancel(NearByDeviceEx device) throws RemoteException {
                run(1, device);
            }

            @Override
            public void changeIconAvatar(NearByDeviceEx device) throws RemoteException {
                run(2, device);
            }

            @Override
            public void changeIconColor(NearByDeviceEx device) throws RemoteException {
                run(3, device);
            }

            @Override
            public void changeSmallIconColor(NearByDeviceEx device) throws RemoteException {
                run(4, device);
            }

            @Override
            public void enable() throws RemoteException {
                // No arguments, so only the interface token is sent.
                run(5, data -> { });
            }

            @Override
            public List<NearByDeviceEx> getSendingUserList() throws RemoteException {
                Parcel reply = call(6, data -> { });
                // Reads back the list that the Stub's code 6 branch wrote with writeTypedList.
                List<NearByDeviceEx> users = reply.createTypedArrayList(NearByDeviceEx.CREATOR);
                reply.recycle();
                return users;
            }

            @Override
            public void hwshareRec() throws RemoteException {
                run(7, data -> { });
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                return ask(8, data -> { });
            }

            @Override
            public boolean isShareIdValid(String shareId) throws RemoteException {
                // The Stub reads this with readString in its code 9 branch.
                return ask(9, data -> data.writeString(shareId));
            }

            @Override
            public void prepareSend(NearByDeviceEx device) throws RemoteException {
                run(10, device);
            }

            @Override
            public void print(NearByDeviceEx device, SendBean bean) throws RemoteException {
                // Writes the device, then the bean, each with its presence flag; for a null device
                // and a non-null bean the parcel holds 0, then 1 and the bean's fields.
                run(11, data -> {
                    IShareActionCallBack.Stub.write(data, device);
                    IShareActionCallBack.Stub.write(data, bean);
                });
            }

            @Override
            public void registerActionCallback(IShareActionCallBack cb) throws RemoteException {
                run(12, cb);
            }

            @Override
            public void registerWidgetCallback(IWidgetCallback cb) throws RemoteException {
                run(13, cb);
            }

            @Override
            public void send(NearByDeviceEx device, SendBean bean, String queryId) throws RemoteException {
                // The query id follows the device and bean data, the order in which the Stub's
                // code 14 branch reads it.
                run(14, data -> {
                    IShareActionCallBack.Stub.write(data, device);
                    IShareActionCallBack.Stub.write(data, bean);
                    data.writeString(queryId);
                });
            }

            @Override
            public void setBackGround(boolean isActivityVisible, boolean isSBNVisible, boolean isSmallSBNVisible)
                    throws RemoteException {
                run(15, data -> {
                    data.writeInt(isActivityVisible ? 1 : 0);
                    data.writeInt(isSBNVisible ? 1 : 0);
                    data.writeInt(isSmallSBNVisible ? 1 : 0);
                });
            }

            @Override
            public void setShareViewStatus(String shareId) throws RemoteException {
                // Code 16 carries only the share id string after the token.
                run(16, data -> data.writeString(shareId));
            }

            @Override
            public void startDiscovery() throws RemoteException {
                run(17, data -> { });
            }

            @Override
            public void stopDiscovery() throws RemoteException {
                run(18, data -> { });
            }

            @Override
            public void unregisterActionCallback(IShareActionCallBack cb) throws RemoteException {
                // Unregistering passes the binder the same way registration does, so the engine
                // receives a callback object built from the same binder it was given at
                // registration.
                run(19, cb);
            }

            @Override
            public void unregisterWidgetCallback(IWidgetCallback cb) throws RemoteException {
                // Code 20, the last in the Stub's range, is handled by its default branch.
                run(20, cb);
            }
        }
    }
}
