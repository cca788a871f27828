/*
 * Main-looper callback for message 3, which connect posts 3000 ms after binding starts. If the
 * client is still awaiting the connect reply (state 2), it goes idle and reports 12. Despite its
 * name, it times out the connect handshake.
 */
package kit.client;

import android.os.Handler;
import android.os.Message;

import kit.log.KitLogger;

class DisconnectTimeoutCallback implements Handler.Callback {
    final KitApiClientImpl client;

    DisconnectTimeoutCallback(KitApiClientImpl kitApiClient) {
        this.client = kitApiClient;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        if (msg == null || msg.what != 3) {
            return false;
        }
        KitLogger.logError("KitApiClientImpl", "In kit connect, process time out");
        if (this.client.connectionStatus.get() == 2) {
            this.client.setConnectionStatus(1);
            if (this.client.resultCallback != null) {
                this.client.resultCallback.onResult(new KitStatus(12));
            }
        }
        return true;
    }
}
