/*
 * Main-looper callback for message 2, which connect posts 3000 ms after binding starts. If the
 * client is still binding (state 5), it goes idle and reports 12 to the result callback. Other
 * messages return false and are left unhandled.
 */
package kit.client;

import android.os.Handler;
import android.os.Message;

import kit.log.KitLogger;

class ConnectTimeoutCallback implements Handler.Callback {
    final KitApiClientImpl client;

    ConnectTimeoutCallback(KitApiClientImpl kitApiClient) {
        this.client = kitApiClient;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        if (msg == null || msg.what != 2) {
            return false;
        }
        KitLogger.logError("KitApiClientImpl", "In connect, bind core service time out");
        if (this.client.connectionStatus.get() == 5) {
            this.client.setConnectionStatus(1);
            if (this.client.resultCallback != null) {
                this.client.resultCallback.onResult(new KitStatus(12));
            }
        }
        return true;
    }
}
