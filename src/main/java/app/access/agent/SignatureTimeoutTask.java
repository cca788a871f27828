package app.access.agent;

/**
 * Notifies the signature listeners when no signature result arrived in time.
 *
 */
class SignatureTimeoutTask implements Runnable {
    final AccessAgent agent;
    final int appUid;

    SignatureTimeoutTask(AccessAgent agent, int appUid) {
        this.agent = agent;
        this.appUid = appUid;
    }

    @Override
    public void run() {
        // Releases queued signature listeners without storing a result, so the signature code
        // keeps its previous value.
        agent.notifySignatureResult(appUid);
    }
}
