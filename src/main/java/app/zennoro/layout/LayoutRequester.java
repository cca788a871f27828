/*
 * Runnable that, when run, requests a fresh layout pass on the host's target view.
 */
package app.zennoro.layout;

class LayoutRequester implements Runnable {
    final CutoutLayout host;

    LayoutRequester(CutoutLayout cutoutLayout) {
        this.host = cutoutLayout;
    }

    @Override
    public void run() {
        this.host.targetView.requestLayout();
    }
}
