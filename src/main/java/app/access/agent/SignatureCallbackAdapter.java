/*
 * Passes the remote client's signature reply to the agent's onSignatureCallback, keeping the code
 * and entity and dropping the message text.
 */
package app.access.agent;

import c.b.e.c.entity.KitResponseEntity;
import kit.client.ResultHandler;

/**
 * SignatureCallbackAdapter Class
 *
 */
class SignatureCallbackAdapter implements ResultHandler {
    final AccessAgent agent;

    SignatureCallbackAdapter(AccessAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onResult(int resultCode, String msg, KitResponseEntity responseData) {
        agent.onSignatureCallback(resultCode, responseData);
    }
}
