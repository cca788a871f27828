/*
 * Relays DTCP receive callbacks from the nearby SDK's binder stub to the DtcpShareListener given
 * at construction, logging each event first. Each event goes to a differently named listener
 * method. Events are dropped when the listener is null. Status changes are only logged and never
 * forwarded.
 */
package com.huawei.android.hwshare.service;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.nearbysdk.DTCP.IDTCPReceiveListener;
import com.huawei.nearbysdk.DTCP.IDTCPReceiver;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;

public class DtcpReceiveListener extends IDTCPReceiveListener.Stub {
    private static final String TAG = "DtcpRecListen";

    /**
     * Held for the object's lifetime and may be null; every forwarding method checks it before
     * each call.
     */
    private DtcpShareListener callback;

    public DtcpReceiveListener(DtcpShareListener callback) {
        this.callback = callback;
    }

    public void onErrorBeforeConfirm(IDTCPReceiver dtcpRecv, int errcode) {
        HwShareLog.logDetail(TAG, "onErrorBeforeConfirm dtcpRecv =", dtcpRecv, "|errcode = ", errcode);
        if (callback != null) {
            callback.onErrorBeforeConfirm(dtcpRecv, errcode);
        }
    }

    public void onPreviewReceive(BaseShareInfo baseFileTransferInfo, IDTCPReceiver dtcpRecv) {
        HwShareLog.logDetail(TAG, "onPreviewReceive dtcpRecv = ", dtcpRecv);
        if (callback != null) {
            callback.onShareInfo(baseFileTransferInfo, dtcpRecv);
        }
    }

    public void onRecvBytesInfo(byte[] bytefield, int fieldlen, String sharedir, IDTCPReceiver dtcpRecv) {
        HwShareLog.logDetail(TAG, "onRecvBytesInfo dtcpRecv = ", dtcpRecv);
        if (callback != null) {
            callback.onDataReceived(bytefield, fieldlen, sharedir, dtcpRecv);
        }
    }

    /**
     * A sender cancelling before confirmation is forwarded as callback.onStart with the same
     * receiver handle, and nothing is logged.
     */
    public void onSendCancelBeforeConfirm(IDTCPReceiver dtcpRecv) {
        if (callback != null) {
            callback.onStart(dtcpRecv);
        }
    }

    public void onStatusChanged(int status) {
        HwShareLog.logDetail(TAG, "onStatusChanged state =", status);
        // Only status 1 and status 4 get a second, descriptive log line. Any other value has
        // already been logged once above and is otherwise ignored.
        switch (status) {
            case 1:
                HwShareLog.logDetail(TAG, "The hishare button is ready to close when receiver callback from the ble!");
                break;
            case 4:
                HwShareLog.logDetail(TAG, "The hishare button status is subscribed");
                break;
            default:
                break;
        }
    }
}
