/*
 * Passes the service's reply to a connect request, with its status, error text and entity
 * unchanged, to KitApiClientImpl.onConnectionResult.
 */
package kit.client;

import c.b.e.c.entity.KitResponseEntity;

class ConnectCallback implements ResultHandler {
    final KitApiClientImpl client;

    ConnectCallback(KitApiClientImpl kitApiClient) {
        this.client = kitApiClient;
    }

    @Override // kit.client.ResultHandler
    public void onResult(int status, String errorMessage, KitResponseEntity responseEntity) {
        this.client.onConnectionResult(status, errorMessage, responseEntity);
    }
}
