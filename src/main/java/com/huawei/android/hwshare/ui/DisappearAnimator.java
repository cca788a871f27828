/*
 * Plays a disappear animation on one users-list item, with all parts starting at once. The icon
 * group shrinks from 1.0 to 0.4 on an accelerating curve while the icon and the info group fade
 * out. setTarget builds the set for a ContentUsersItemView and start plays it, so a target must be
 * accepted first. getDuration reports 250 ms, the length of the longest part.
 */
package com.huawei.android.hwshare.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

public class DisappearAnimator extends UsersListAnimator {
    private AnimatorSet animatorSet;

    private Interpolator alphaInterpolator;

    private Interpolator scaleInterpolator;

    public DisappearAnimator(Context context) {
        alphaInterpolator = AnimationUtils.loadInterpolator(context, R.interpolator.cubic_standard);
        scaleInterpolator =
                AnimationUtils.loadInterpolator(context, R.interpolator.cubic_accelerate);
    }

    @Override
    public void setTarget(Object view) {
        ContentUsersItemView itemView = null;
        if (view instanceof ContentUsersItemView) {
            itemView = (ContentUsersItemView) view;
        } else {
            // Other targets are logged and ignored, keeping whatever set was built earlier.
            HwShareLog.logError("DisappearAnimator", "setTarget instanceof");
            return;
        }

        // Icon部分动画
        View userIconSet = itemView.findViewById(R.id.user_icon_set);
        AnimatorSet iconAmimatorSet = new AnimatorSet();
        ObjectAnimator iconScaleX =
                ObjectAnimator.ofFloat(userIconSet, "scaleX", 1.0f, 0.4f).setDuration(250);
        iconScaleX.setInterpolator(this.scaleInterpolator);
        ObjectAnimator iconScaleY =
                ObjectAnimator.ofFloat(userIconSet, "scaleY", 1.0f, 0.4f).setDuration(250);
        iconScaleY.setInterpolator(this.scaleInterpolator);
        // The scale parts run 250 ms while both fades run 200 ms, so the item is fully transparent
        // 50 ms before the shrink ends.
        iconAmimatorSet.play(iconScaleX).with(iconScaleY);

        AnimatorSet iconAlphaAnimator = new AnimatorSet();
        ObjectAnimator iconAlpha =
                ObjectAnimator.ofFloat(userIconSet, "alpha", 1.0f, 0.0f).setDuration(200);
        iconAlpha.setInterpolator(this.alphaInterpolator);
        iconAlphaAnimator.play(iconAlpha);

        // Info部分动画
        View userInfoSet = itemView.findViewById(R.id.user_info_set);
        AnimatorSet infoAnimatorSet = new AnimatorSet();
        ObjectAnimator infoAlpha =
                ObjectAnimator.ofFloat(userInfoSet, "alpha", 1.0f, 0.0f).setDuration(200);
        infoAlpha.setInterpolator(this.alphaInterpolator);
        infoAnimatorSet.play(infoAlpha);

        animatorSet = new AnimatorSet();
        // All three sets start together, unlike the appear animation, whose phases run one after
        // another.
        animatorSet.play(iconAmimatorSet).with(iconAlphaAnimator).with(infoAnimatorSet);
    }

    @Override
    public void start() {
        animatorSet.start();
        HwShareLog.logDetail("DisappearAnimator", "start");
    }

    @Override
    public long getDuration() {
        return 250;
    }
}
