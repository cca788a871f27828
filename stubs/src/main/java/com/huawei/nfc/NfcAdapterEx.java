// Stand-in for the vendor OS's NFC extension: the airlink switch follows the commands it is
// given while NFC is on, and fails while NFC is off.
package com.huawei.nfc;

import android.nfc.NfcAdapter;

import java.io.IOException;

public class NfcAdapterEx {
    private final NfcAdapter adapter;
    private static boolean sAirlinkOpen;

    private NfcAdapterEx(NfcAdapter adapter) {
        this.adapter = adapter;
    }

    public static NfcAdapterEx getNfcAdapterEx(NfcAdapter adapter) {
        return adapter == null ? null : new NfcAdapterEx(adapter);
    }

    public String getNfcInfo(String command) throws IOException {
        if (!"status_open_airlink".equals(command) && !"status_close_airlink".equals(command)) {
            throw new IOException("unknown command " + command);
        }
        if (!adapter.isEnabled()) {
            return "Failed";
        }
        sAirlinkOpen = "status_open_airlink".equals(command);
        return "Success";
    }
}
