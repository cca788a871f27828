package com.huawei.android.hwshare.ui;

import android.view.View;

import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.ShareFaInfo;

/**
 * Open on the FA preview: starts the shared ability and closes the dialog as a user answer.
 */
class PreviewShareClickListener implements View.OnClickListener {
    PreviewShareClickListener(PreviewInfoFaActivity activity, ShareFaInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        FaUtils.startAbility(activity, info);
        activity.openThirdFa = true;
        activity.suppressDismiss = true;
        activity.dismissDialog();
    }

    final PreviewInfoFaActivity activity;

    final ShareFaInfo info;
}
