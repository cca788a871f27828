package app.access.agent;

/**
 * Notifies the permission listeners when no permission result arrived in time.
 *
 */
class PermissionTimeoutTask implements Runnable {
    final AccessAgent agent;
    final int appUid;

    PermissionTimeoutTask(AccessAgent agent, int appUid) {
        this.agent = agent;
        this.appUid = appUid;
    }

    @Override
    public void run() {
        // Releases queued permission listeners without storing a result, so the permission code
        // keeps its previous value.
        agent.notifyPermissionResult(appUid);
    }
}
