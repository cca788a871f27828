/*
 * Adapts the client's result callback to CompatibleController, passing the error code and entity
 * to onLoadDataResult and dropping the message text.
 */
package kit.update;

import kit.client.ResultHandler;
import c.b.e.c.entity.KitResponseEntity;

class LoadCallbackAdapter implements ResultHandler {
    final CompatibleController controller;

    LoadCallbackAdapter(CompatibleController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(int errorCode, String message, KitResponseEntity entity) {
        this.controller.onLoadDataResult(errorCode, entity);
    }
}
