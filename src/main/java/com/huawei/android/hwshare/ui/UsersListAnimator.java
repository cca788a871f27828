/*
 * Base for the users-list animators. It keeps only a start delay and ignores the Animator duration
 * and interpolator setters, leaving subclasses to build their own sets and report their own
 * duration.
 */
package com.huawei.android.hwshare.ui;

import android.animation.Animator;
import android.animation.TimeInterpolator;

import com.huawei.android.hwshare.utils.HwShareLog;

public abstract class UsersListAnimator extends Animator {
    @Override
    public long getStartDelay() {
        return startDelay;
    }

    @Override
    public boolean isRunning() {
        HwShareLog.logDetail("UsersListAnimator", "isRunning");
        // Always reports false, whatever a subclass has started.
        return false;
    }

    @Override
    public Animator setDuration(long duration) {
        return this;
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        HwShareLog.logDetail("UsersListAnimator", "setInterpolator");
    }

    @Override
    public void setStartDelay(long delayTime) {
        this.startDelay = delayTime;
    }

    private long startDelay;
}
