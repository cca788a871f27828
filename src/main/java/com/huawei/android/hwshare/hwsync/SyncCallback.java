/*
 * Receives device and server events from the native sync service and relays them to the sync state
 * machine. Device events first update the controller's device records, then post a message with
 * the record counts (total, active, echo-inactive), each event kind using its own message code.
 * File events feed the media scanner or queue paths for a delayed refresh. A failed connect from a
 * device that connected before a password change opens a password tips screen once. Every callback
 * returns 0.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.huawei.android.hwshare.file.FileUtils;
import com.huawei.android.hwshare.ui.hwsync.PasswordTipsActivity;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.nearbysdk.util.Util;

import java.io.File;

class SyncCallback extends IHwSyncCallback.HwSyncCallbackStub {
    /**
     * Supplies the device records, media scanner, pending-path set and syncDirManager that these
     * callbacks use.
     */
    final SyncController controller;

    SyncCallback(SyncController syncController) {
        this.controller = syncController;
    }

    @Override
    public int onSambaDeviceActive(DeviceInfo deviceInfo) {
        // A null device skips the record update, but the current counts are still posted.
        if (deviceInfo != null) {
            HwShareLog.logDebug("SyncController", "native service report samba device onDeviceActive, " + "name = ", Util.toFrontHalfString(deviceInfo.getSpecialIp()), ", pid = ", Integer.valueOf(deviceInfo.getPid()));
            this.controller.deviceRecords.onDeviceActive(deviceInfo);
        }
        SyncController.SyncStatus status = this.controller.deviceRecords.getSyncStatus();
        HwShareLog.logInfo("SyncController", "onDeviceActive, " + "device num: " + status.num + ", " + "active num: " + status.activeNum + ", " + "echo inactive num: " + status.echoInactiveNum);
        Message message = Message.obtain();
        // Code 26 reports activity; the counts are read after the update, so they include this
        // device.
        message.what = 26;
        Bundle bundle = new Bundle();
        bundle.putInt("num", status.num);
        bundle.putInt("active_num", status.activeNum);
        bundle.putInt("echo_inactive_num", status.echoInactiveNum);
        message.setData(bundle);
        SyncStateMachine.peekInstance().sendMessage(message);
        return 0;
    }

    @Override
    public int onSambaDeviceConnect(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            HwShareLog.logDebug("SyncController", "native service report samba device onDeviceConnect, " + "name = ", Util.toFrontHalfString(deviceInfo.getSpecialIp()), ", pid = ", Integer.valueOf(deviceInfo.getPid()));
            this.controller.deviceRecords.onDeviceConnect(deviceInfo);
        }
        SyncController.SyncStatus status = this.controller.deviceRecords.getSyncStatus();
        HwShareLog.logInfo("SyncController", "onDeviceConnect, " + "device num: " + status.num + ", " + "active num: " + status.activeNum + ", " + "echo inactive num: " + status.echoInactiveNum);
        Message message = Message.obtain();
        message.what = 12;
        Bundle bundle = new Bundle();
        bundle.putInt("num", status.num);
        bundle.putInt("active_num", status.activeNum);
        bundle.putInt("echo_inactive_num", status.echoInactiveNum);
        message.setData(bundle);
        // Login confirmation is recorded before the connect message is posted.
        HwSyncUtil.clientConfirmLogin();
        SyncStateMachine.peekInstance().sendMessage(message);
        return 0;
    }

    @Override
    public int onSambaDeviceConnectFail(DeviceInfo deviceInfo, int errorCode) {
        HwShareLog.logDetail("SyncController", "onSambaDeviceConnectFail: failType = ", Integer.valueOf(errorCode));
        String userName = HwSyncUtil.getUserName();
        // Error 4 from a device whose name matches the local user name is ignored entirely.
        if (errorCode == 4 && deviceInfo != null && userName.equals(deviceInfo.getName())) {
            return 0;
        }
        boolean userInfoModifyConfirmed = HwSyncUtil.isUserInfoModifyConfirmed();
        // The tips screen is considered only for a device that connected before the password
        // change, and only while the change is unconfirmed.
        if (this.controller.deviceRecords.isConnectedBeforeChangePwd(deviceInfo) && !userInfoModifyConfirmed) {
            // Synchronizing on this callback makes the isShown check and markShown one step, so
            // concurrent failures launch the screen at most once.
            synchronized (this) {
                if (!PasswordTipsActivity.isShown()) {
                    // Confirming the change here also keeps later failures out of this block.
                    HwSyncUtil.confirmUserInfoModify();
                    PasswordTipsActivity.markShown();
                    Intent intent = new Intent();
                    intent.setClass(HwSyncUtil.getContext(), PasswordTipsActivity.class);
                    // The new-task flag is needed because the start uses a stored context rather
                    // than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HwSyncUtil.getContext().startActivity(intent);
                }
            }
        }
        return 0;
    }

    @Override
    public int onSambaDeviceDisconnect(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            HwShareLog.logDebug("SyncController", "native service report samba device onDeviceDisconnect, " + "name = ", Util.toFrontHalfString(deviceInfo.getSpecialIp()), ", pid = ", Integer.valueOf(deviceInfo.getPid()));
            this.controller.deviceRecords.onDeviceDisconnect(deviceInfo);
        }
        SyncController.SyncStatus status = this.controller.deviceRecords.getSyncStatus();
        HwShareLog.logInfo("SyncController", "onDeviceDisconnect, " + "device num: " + status.num + ", " + "active num: " + status.activeNum + ", " + "echo inactive num: " + status.echoInactiveNum);
        Message message = Message.obtain();
        // Code 13 carries the counts after the disconnect is recorded.
        message.what = 13;
        Bundle bundle = new Bundle();
        bundle.putInt("num", status.num);
        bundle.putInt("active_num", status.activeNum);
        bundle.putInt("echo_inactive_num", status.echoInactiveNum);
        message.setData(bundle);
        SyncStateMachine.peekInstance().sendMessage(message);
        return 0;
    }

    @Override
    public int onSambaDeviceFileOperation(FileOperationInfo fileOperationInfo) {
        HwShareLog.logDebug("SyncController", "native service report samba device onDeviceFileOperation, " + "optype = ", Integer.valueOf(fileOperationInfo.mOpType), ", file_name = ", fileOperationInfo.mPath, ", old_file_name = ", fileOperationInfo.mOldPath);
        File file = new File(fileOperationInfo.mPath);
        String name = file.getName();
        // Files named with a leading "._", a ".tmp" suffix, or exactly ".DS_Store" are logged and
        // ignored.
        if (name.startsWith("._") || name.endsWith(".tmp") || ".DS_Store".equals(name)) {
            HwShareLog.logDebug("SyncController", "Filter file : ", Util.toFrontHalfString(name));
        } else {
            int type = fileOperationInfo.mOpType;
            // Type 3 hands both the new and old paths straight to the media scanner.
            if (type == 3) {
                this.controller.mediaScanner.scanDirectory(fileOperationInfo.mPath, fileOperationInfo.mOldPath);
            } else if (type == 1 || type == 4) {
                // pendingRefreshPaths is shared across binder threads, so adds are made under its
                // monitor.
                synchronized (this.controller.pendingRefreshPaths) {
                    // Canonical paths are queued; if resolution fails, the event is dropped and no
                    // refresh is posted.
                    String path = FileUtils.getCanonicalPath(file);
                    if (path == null) {
                        return 0;
                    }
                    this.controller.pendingRefreshPaths.add(path);
                }
                Message message = Message.obtain();
                message.what = 24;
                // Each queued path posts its own message 24, delayed by 3000 ms.
                SyncStateMachine.peekInstance().sendMessageDelayed(message, 3000L);
            } else {
                HwShareLog.logError("SyncController", "Wrong file operation");
            }
        }
        return 0;
    }

    @Override
    public int onSambaDeviceInactive(int inactiveType, DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            HwShareLog.logDebug("SyncController", "native service report samba device onDeviceInactive, " + "name = ", Util.toFrontHalfString(deviceInfo.getSpecialIp()), ", pid = ", Integer.valueOf(deviceInfo.getPid()));
            // Type 2 marks the device inactive and type 1 echo-inactive. Any other type leaves the
            // records unchanged, yet message 27 is still posted.
            if (inactiveType == 2) {
                this.controller.deviceRecords.onDeviceInActive(deviceInfo);
            } else if (inactiveType == 1) {
                this.controller.deviceRecords.onDeviceEchoInactive(deviceInfo);
            } else {
                HwShareLog.logDetail("SyncController", "inactiveType is not COMMON_INACTVE and ECHO_INACTVE");
            }
        }
        SyncController.SyncStatus status = this.controller.deviceRecords.getSyncStatus();
        HwShareLog.logInfo("SyncController", "onDeviceInactive, " + "device num: " + status.num + ", " + "active num: " + status.activeNum + ", " + "echo inactive num: " + status.echoInactiveNum);
        Message message = Message.obtain();
        message.what = 27;
        Bundle bundle = new Bundle();
        bundle.putInt("num", status.num);
        bundle.putInt("active_num", status.activeNum);
        bundle.putInt("echo_inactive_num", status.echoInactiveNum);
        message.setData(bundle);
        SyncStateMachine.peekInstance().sendMessage(message);
        return 0;
    }

    @Override
    public int onSambaServerStart(int result) {
        HwShareLog.logInfo("SyncController", "native service report samba server start, retCode = " + result);
        Message message = Message.obtain();
        Bundle data = new Bundle();
        // The native result code is forwarded unchanged under "retCode" in message 3.
        data.putInt("retCode", result);
        message.setData(data);
        message.what = 3;
        SyncStateMachine.peekInstance().sendMessage(message);
        return 0;
    }

    @Override
    public int onSambaServerStop(int result) {
        HwShareLog.logInfo("SyncController", "native service report samba server stop, retCode = " + result);
        // Only result 1 releases the link observer and clears device records. This happens before
        // message 5 is posted, so the state machine sees them already cleared.
        if (result == 1) {
            this.controller.syncDirManager.releaseLinkObserver();
            this.controller.deviceRecords.clearDevices();
        }
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putInt("retCode", result);
        message.setData(data);
        message.what = 5;
        SyncStateMachine.peekInstance().sendMessage(message);
        return 0;
    }
}
