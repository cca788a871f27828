/*
 * Runs when the load timeout fires and reports status 800 to the controller's current load
 * listener, if there is one.
 */
package kit.update;

class TimeoutTask implements Runnable {
    final CompatibleController controller;

    TimeoutTask(CompatibleController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (this.controller.mLoadListener != null) {
            this.controller.mLoadListener.onLoadResult(800);
        }
    }
}
