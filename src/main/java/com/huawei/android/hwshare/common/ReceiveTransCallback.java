/*
 * Receives transfer events as a binder callback stub and forwards them to a ReceiveResultListener,
 * skipping each forward when the listener is null. Progress, error, import and success events pass
 * straight through. Total length, head image and speed events are only logged or ignored, and
 * status codes are filtered before forwarding.
 */
package com.huawei.android.hwshare.common;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.nearbysdk.DTCP.ITransmitCallback;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.NearbyRecvBean;

public class ReceiveTransCallback extends ITransmitCallback.Stub {

    private ReceiveResultListener callback;

    public ReceiveTransCallback(ReceiveResultListener receiveCallback) {
        callback = receiveCallback;
    }

    @Override
    public void onSuccess(String[] fileList) {
        HwShareLog.logDetail("ReceiveTransCallback", "onSuccess ");
        if (callback != null) {
            callback.onSuccess(fileList);
        }
    }

    @Override
    public void onError(int error) {
        HwShareLog.logDetail("ReceiveTransCallback", "FTS onError errorCode =", error);
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onProgress(int progress) {
        HwShareLog.logDetail("ReceiveTransCallback", "progress percent", progress);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    @Override
    public void onTotalFileLength(long fileLength) {

    }

    @Override
    public void onImportStarted() {
        HwShareLog.logDetail("ReceiveTransCallback", "Start import files.");
        if (callback != null) {
            callback.onImportStarted();
        }
    }

    @Override
    public void onImportProgress(int percent) {
        HwShareLog.logDetail("ReceiveTransCallback", "Import progress percent = " + percent);
        if (callback != null) {
            callback.onImportProgress(percent);
        }
    }

    @Override
    public void onHwIDHeadImageReceive(NearbyDevice recvDevice, byte[] pictureBytes) {
        HwShareLog.logDetail("ReceiveTransCallback", "FTS onHwIDHeadImageReceive is call! recvDevice = ", recvDevice);
    }

    /**
     * Method for: speed updates are ignored.
     */
    public void onSpeed(int speed) {
    }

    /**
     * A present bean is forwarded as onFileResult with its send type, file paths and new
     * directories; a null bean falls back to onSuccess with a null list.
     */
    @Override
    public void onRecvSuccess(NearbyRecvBean nearbyRecvBean) {
        HwShareLog.logDetail("ReceiveTransCallback", "On receive success.");
        if (callback == null) {
            HwShareLog.logWarn("ReceiveTransCallback", "Callback is null.");
            return;
        }
        if (nearbyRecvBean != null) {
            callback.onFileResult(nearbyRecvBean.getSendType(),
                    nearbyRecvBean.getFilePathList(), nearbyRecvBean.getNewDirArray());
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onStatus(int status) {
        HwShareLog.logDetail("ReceiveTransCallback", "onStatus", status);
        // Only 2003, 2004 and 2007 reach the listener. 2001, 2002, 2005 and 2006 are logged and
        // dropped, and any other code is dropped silently.
        switch (status) {
            case 2001:
            case 2002:
            case 2005:
            case 2006:
                HwShareLog.logDetail("ReceiveTransCallback", "onStatus is received ,but not use!");
                break;
            case 2003:
            case 2004:
            case 2007:
                if (callback != null) {
                    callback.onStatus(status);
                }
                break;
            default:
                break;
        }
    }
}
