/*
 * Callback contract for a receive session: each method gets the IDTCPReceiver involved and reports
 * its start, share info, raw incoming data or an error before confirmation.
 */
package com.huawei.android.hwshare.service;

import com.huawei.nearbysdk.DTCP.IDTCPReceiver;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseShareInfo;

public interface DtcpShareListener {
    void onDataReceived(byte[] rawdata, int size, String from, IDTCPReceiver receiver);

    void onErrorBeforeConfirm(IDTCPReceiver receiver, int res);

    void onShareInfo(BaseShareInfo info, IDTCPReceiver receiver);

    void onStart(IDTCPReceiver receiver);
}
