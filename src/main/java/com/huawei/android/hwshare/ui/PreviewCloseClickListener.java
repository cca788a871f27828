package com.huawei.android.hwshare.ui;

import android.view.View;

/**
 * Cancel on the FA preview: closes the dialog as a user answer.
 */
class PreviewCloseClickListener implements View.OnClickListener {
    PreviewCloseClickListener(PreviewInfoFaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.suppressDismiss = true;
        activity.dismissDialog();
    }

    final PreviewInfoFaActivity activity;
}
