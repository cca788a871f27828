/*
 * Callback that receives a service reply's status, error text and parsed entity.
 */
package kit.client;

import c.b.e.c.entity.KitResponseEntity;

public interface ResultHandler {
    void onResult(int status, String errorMessage, KitResponseEntity responseEntity);
}
