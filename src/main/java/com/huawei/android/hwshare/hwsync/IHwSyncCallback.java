/*
 * Binder callback interface through which a remote side reports server start and stop, device
 * connect, disconnect, inactive and active changes, connection failures, and file operations.
 * HwSyncCallbackStub receives each incoming transaction and checks the interface token. It then
 * unpacks the arguments, calls the matching abstract handler, and writes no-exception followed by
 * the handler's int result into the reply. Parcelable arguments arrive behind an int presence
 * flag, where 0 means null. Subclasses supply the eight handler methods.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHwSyncCallback extends IInterface {

    /**
     * Base class that a receiver extends. Attaching itself as the local interface lets
     * queryLocalInterface return this object when the caller is in the same process.
     */
    public abstract class HwSyncCallbackStub extends Binder
                                            implements IHwSyncCallback {

        /**
         * These codes identify each callback on the wire and must equal the numbers the sending
         * side uses. Renumbering would route an incoming call to the wrong handler.
         */
        static final int TRANSACTION_onSambaServerStart = 1;
        static final int TRANSACTION_onSambaServerStop = 2;
        static final int TRANSACTION_onSambaDeviceConnect = 3;
        static final int TRANSACTION_onSambaDeviceDisconnect = 4;
        static final int TRANSACTION_onSambaDeviceInactive = 5;
        static final int TRANSACTION_onSambaDeviceActive = 6;
        static final int TRANSACTION_onSambaDeviceFileOperation = 7;
        static final int TRANSACTION_onSambaDeviceConnectFail = 8;

        public HwSyncCallbackStub() {
            this.attachInterface(this, "com.huawei.android.hwshare.hwsync.IHwSyncCallback");
        }

        @Override
        public IBinder asBinder() {
            return HwSyncCallbackStub.this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            DeviceInfo deviceInfo;
            switch (code) {
            // INTERFACE_TRANSACTION is the framework's descriptor query. Answering with the
            // interface name lets a caller confirm what this binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                return true;
            case TRANSACTION_onSambaServerStart:
                // enforceInterface throws SecurityException if the token the sender wrote names a
                // different interface, so no arguments are read in that case.
                data.enforceInterface("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                int _result = this.onSambaServerStart(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case TRANSACTION_onSambaServerStop:
                data.enforceInterface("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                int _result1 = this.onSambaServerStop(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result1);
                return true;
            case TRANSACTION_onSambaDeviceConnect:
                data.enforceInterface("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                deviceInfo = null;
                // A zero flag means the sender passed null, so deviceInfo stays null and every
                // handler taking a DeviceInfo must accept null.
                if (0 != data.readInt()) {
                    deviceInfo = DeviceInfo.CREATOR.createFromParcel(data);
                }
                int _result2 = this.onSambaDeviceConnect(deviceInfo);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_onSambaDeviceDisconnect:
                data.enforceInterface("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                deviceInfo = null;
                if (0 != data.readInt()) {
                    deviceInfo = DeviceInfo.CREATOR.createFromParcel(data);
                }
                int _result3 = this.onSambaDeviceDisconnect(deviceInfo);
                reply.writeNoException();
                reply.writeInt(_result3);
                return true;
            case TRANSACTION_onSambaDeviceInactive:
                data.enforceInterface("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                // isMounted is read before the presence flag, so the sender must write it first.
                int isMounted = data.readInt();
                deviceInfo = null;
                if (0 != data.readInt()) {
                    deviceInfo = DeviceInfo.CREATOR.createFromParcel(data);
                }
                int _result4 = this.onSambaDeviceInactive(isMounted, deviceInfo);
                reply.writeNoException();
                reply.writeInt(_result4);
                return true;
            case TRANSACTION_onSambaDeviceActive:
                data.enforceInterface("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                deviceInfo = null;
                if (0 != data.readInt()) {
                    deviceInfo = DeviceInfo.CREATOR.createFromParcel(data);
                }
                int _result5 = this.onSambaDeviceActive(deviceInfo);
                reply.writeNoException();
                reply.writeInt(_result5);
                return true;
            case TRANSACTION_onSambaDeviceFileOperation: {
                data.enforceInterface("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                // The file-operation argument uses the same presence-flag convention and is
                // rebuilt through FileOperationInfo.CREATOR.
                FileOperationInfo opInfo = null;
                if (0 != data.readInt()) {
                    opInfo = FileOperationInfo.CREATOR.createFromParcel(data);
                }
                int _result7 = this.onSambaDeviceFileOperation(opInfo);
                reply.writeNoException();
                reply.writeInt(_result7);
                return true;
            }
            case TRANSACTION_onSambaDeviceConnectFail:
                data.enforceInterface("com.huawei.android.hwshare.hwsync.IHwSyncCallback");
                deviceInfo = null;
                if (0 != data.readInt()) {
                    deviceInfo = DeviceInfo.CREATOR.createFromParcel(data);
                }
                // The error code is read after the device info, so the sender must write it last.
                // Its position in the parcel shifts depending on whether device fields were
                // present.
                int _result6 = this.onSambaDeviceConnectFail(deviceInfo, data.readInt());
                reply.writeNoException();
                reply.writeInt(_result6);
                return true;
            // Unrecognised codes go to Binder.onTransact, which handles framework codes and
            // returns false for anything else.
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

    }

    /**
     * Each handler's int return value is written back to the caller as the reply value.
     */
    int onSambaDeviceActive(DeviceInfo deviceInfo) throws RemoteException;

    int onSambaDeviceConnect(DeviceInfo deviceInfo) throws RemoteException;

    int onSambaDeviceConnectFail(DeviceInfo deviceInfo, int errCode) throws RemoteException;

    int onSambaDeviceDisconnect(DeviceInfo deviceInfo) throws RemoteException;

    int onSambaDeviceFileOperation(FileOperationInfo opInfo) throws RemoteException;

    int onSambaDeviceInactive(int isMounted, DeviceInfo deviceInfo) throws RemoteException;

    int onSambaServerStart(int errCode) throws RemoteException;

    int onSambaServerStop(int errCode) throws RemoteException;

}
