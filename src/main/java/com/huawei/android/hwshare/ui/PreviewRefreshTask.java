package com.huawei.android.hwshare.ui;

/**
 * The 60 s timeout of the FA preview: the card turns into a notification.
 */
class PreviewRefreshTask implements Runnable {
    PreviewRefreshTask(PreviewInfoFaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.saveAndDismiss();
    }

    final PreviewInfoFaActivity activity;
}
