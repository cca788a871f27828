/*
 * Passes the service's reply to a disconnect request, with every argument unchanged, to
 * KitApiClientImpl.onDisconnectionResult.
 */
package kit.client;

import c.b.e.c.entity.KitResponseEntity;

class DisconnectCallback implements ResultHandler {
    final KitApiClientImpl client;

    DisconnectCallback(KitApiClientImpl kitApiClient) {
        this.client = kitApiClient;
    }

    @Override // kit.client.ResultHandler
    public void onResult(int status, String errorMessage, KitResponseEntity responseEntity) {
        this.client.onDisconnectionResult(status, errorMessage, responseEntity);
    }
}
