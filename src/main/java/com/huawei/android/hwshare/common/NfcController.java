/*
 * Switches NFC on or off on a private handler thread, with debouncing and bounded retries.
 * scheduleEnable and scheduleDisable both go through postMessage, which drops every pending
 * message and queues the new request 100 ms later, so the last request wins. A failed switch
 * queues a retry message, carrying the operation and an attempt count, three seconds later. The
 * shared lock stops the queue check in scheduleRetry from interleaving with a new request being
 * posted.
 */
package com.huawei.android.hwshare.common;

import android.nfc.NfcAdapter;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.nfc.NfcAdapterEx;

import java.io.IOException;

public class NfcController implements WeakHandler.MessageCallback {

    private static final String TAG = "NfcController";

    private static final int MSG_SWITCH_NFC_ON = 1;

    private static final int MSG_SWITCH_NFC_OFF = 2;

    private static final int MSG_SWITCH_NFC_RETRY = 3;

    private static final int MAX_RETRY_COUNT = 3;

    private static final int RETRY_DELAY_IN_MILLIS = 3000;

    private static final int SWITCH_DELAY_IN_MILLIS = 100;

    private WeakHandler handler;

    private final Object lock = new Object();

    private static final class NfcControllerHolder {
        private static final NfcController INSTANCE = new NfcController();
    }

    /**
     * Method for: get NfcController instance.
     */
    public static NfcController getInstance() {
        return NfcControllerHolder.INSTANCE;
    }

    private NfcController() {
        // start handler thread
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new WeakHandler(this, handlerThread.getLooper());
    }

    /**
     * Method for: schedule switching NFC off.
     */
    public void scheduleDisable() {
        postMessage(MSG_SWITCH_NFC_OFF);
    }

    /**
     * Method for: schedule switching NFC on.
     */
    public void scheduleEnable() {
        postMessage(MSG_SWITCH_NFC_ON);
    }

    private void postMessage(int messageWhat) {
        synchronized (lock) {
            HwShareLog.logDetail(TAG, "sendMessageWithInitValue messageWhat:", messageWhat);
            // Removing all messages also cancels any pending retry, so a stale retry cannot undo a
            // newer request.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(messageWhat, SWITCH_DELAY_IN_MILLIS);
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        if (msg == null) {
            HwShareLog.logError(TAG, "handle msg failed, msg is null.");
            return;
        }
        boolean result;
        switch (msg.what) {
            case MSG_SWITCH_NFC_ON:
                result = switchNfc(true);
                if (!result) {
                    scheduleRetry(MSG_SWITCH_NFC_ON, 0);
                }
                break;
            case MSG_SWITCH_NFC_OFF:
                result = switchNfc(false);
                if (!result) {
                    scheduleRetry(MSG_SWITCH_NFC_OFF, 0);
                }
                break;
            case MSG_SWITCH_NFC_RETRY:
                // arg1 holds the original operation; any value other than MSG_SWITCH_NFC_ON is
                // treated as off.
                result = switchNfc(msg.arg1 == MSG_SWITCH_NFC_ON);
                if (!result) {
                    scheduleRetry(msg.arg1, msg.arg2);
                }
                break;
            default:
                HwShareLog.logWarn(TAG, "invalid msg.");
                break;
        }
    }

    /**
     * Trace: the first failure passes 0 and queues arg2 = 1. Failing retries pass 1 and 2, queuing
     * 2 and 3, and a call with 3 stops. That gives one attempt plus at most three retries, three
     * seconds apart.
     */
    private void scheduleRetry(int operations, int retryTimes) {
        if (retryTimes >= MAX_RETRY_COUNT) {
            HwShareLog.logInfo(TAG, "Retry times has reached limit number, do not retry again.");
            return;
        }
        synchronized (lock) {
            // A newer on or off request already queued takes precedence, so this retry is dropped.
            if (handler.hasMessages(MSG_SWITCH_NFC_ON) || handler.hasMessages(MSG_SWITCH_NFC_OFF)) {
                // has operation give up retry
                HwShareLog.logInfo(TAG, "Message queue has init msg, do not retry.");
                return;
            }
            Message retryMsg = Message.obtain(handler, MSG_SWITCH_NFC_RETRY);
            retryMsg.arg1 = operations;
            retryMsg.arg2 = retryTimes + 1;
            handler.sendMessageDelayed(retryMsg, RETRY_DELAY_IN_MILLIS);
        }
    }

    /**
     * The switch is requested through getNfcInfo with an open or close command, and only the exact
     * reply "Success" counts. A missing adapter, an IOException (which leaves the empty string) or
     * any other reply returns false and triggers a retry.
     */
    private boolean switchNfc(boolean isOpen) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(HwShareApplication.getAppContext());

        if (adapter == null) {
            HwShareLog.logError(TAG, "switchNfcStatus failed, nfcAdapter is null.");
            return false;
        }

        NfcAdapterEx adapterEx = NfcAdapterEx.getNfcAdapterEx(adapter);
        if (adapterEx == null) {
            HwShareLog.logError(TAG, "switchNfcStatus failed, nfcAdapterEx is null.");
            return false;
        }
        String result = "";
        try {
            result = adapterEx.getNfcInfo(isOpen ? "status_open_airlink" : "status_close_airlink");
        } catch (IOException e) {
            HwShareLog.logError(TAG, "switchNfcStatus error.");
        }

        HwShareLog.logInfo(TAG, "switchNfcStatus end, isOpen:" + isOpen + " result:" + result);
        return "Success".equals(result);
    }
}
