/*
 * Forwards the version-table load status to the manager's permission listener as onGranted, and
 * does nothing while no listener is set.
 */
package kit.manager;

import kit.update.DataController;

class KitManagerCallback implements DataController.LoadListener {
    final KitManager kitManager;

    KitManagerCallback(KitManager kitManager) {
        this.kitManager = kitManager;
    }

    @Override
    public void onLoadResult(int status) {
        if (this.kitManager.mResultListener != null) {
            this.kitManager.mResultListener.onGranted(status);
        }
    }
}
