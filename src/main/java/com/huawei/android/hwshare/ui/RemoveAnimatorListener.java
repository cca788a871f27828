package com.huawei.android.hwshare.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Brings the default layout back once the emptied device list has faded out.
 */
class RemoveAnimatorListener extends AnimatorListenerAdapter {
    private final InstantshareView view;

    RemoveAnimatorListener(InstantshareView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.resetToDefaultLayout();
    }
}
