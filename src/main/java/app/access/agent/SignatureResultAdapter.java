/*
 * Ties a uid to the controller, so the agent's argument-free onValidated call reaches
 * onSignatureResult for that uid.
 */
package app.access.agent;

/**
 * SignatureResultAdapter Class
 *
 */
class SignatureResultAdapter implements AccessController.ValidationListener {
    final AccessController controller;
    final int appUid;

    SignatureResultAdapter(AccessController controller, int appUid) {
        this.controller = controller;
        this.appUid = appUid;
    }

    @Override
    public void onValidated() {
        controller.onSignatureResult(appUid);
    }
}
