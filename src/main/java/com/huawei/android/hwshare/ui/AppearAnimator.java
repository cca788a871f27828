/*
 * Plays an appear animation on one users-list item view in two 150 ms phases. First the icon group
 * scales from 0.4 to 1.0 while fading in. Then a damped-sine bounce on the icon runs together with
 * the info group fading in. The constructor loads the interpolators once, setTarget builds a new
 * AnimatorSet for the given view, and start plays it, so setTarget must accept a
 * ContentUsersItemView before start is called.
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

public class AppearAnimator extends UsersListAnimator {
    /**
     * Assigned only in setTarget and played by start; it stays null until a valid target has been
     * set.
     */
    private AnimatorSet animatorSet;

    private Interpolator alphaInterpolator;

    private Interpolator scaleInterpolator;

    private Interpolator bounceInterpolator;

    public AppearAnimator(Context context) {
        alphaInterpolator = AnimationUtils.loadInterpolator(context, R.interpolator.cubic_standard);
        scaleInterpolator =
                AnimationUtils.loadInterpolator(context, R.interpolator.cubic_decelerate);
        // Amplitude 0.1, two sine cycles over the run and decay 6 give a small overshoot that has
        // mostly died out before the end.
        bounceInterpolator = new DampedSineInterpolator(0.1f, 2.0f, 6.0f);
    }

    /**
     * 设置需要设置动画的控件
     * @param view object
     */
    @Override
    public void setTarget(Object view) {
        // Any other target is logged and ignored, so a set built for an earlier target stays in
        // place.
        if (!(view instanceof ContentUsersItemView)) {
            HwShareLog.logWarn("AppearAnimator", "target is not ContentUsersItemView");
            return;
        }
        ContentUsersItemView itemView = (ContentUsersItemView) view;

        // Icon部分动画
        View userIconSet = itemView.findViewById(R.id.user_icon_set);
        ObjectAnimator iconScaleX =
                ObjectAnimator.ofFloat(userIconSet, "scaleX", 0.4f, 1.0f).setDuration(150);
        iconScaleX.setInterpolator(this.scaleInterpolator);
        ObjectAnimator iconScaleY =
                ObjectAnimator.ofFloat(userIconSet, "scaleY", 0.4f, 1.0f).setDuration(150);
        iconScaleY.setInterpolator(this.scaleInterpolator);
        ObjectAnimator iconAlpha =
                ObjectAnimator.ofFloat(userIconSet, "alpha", 0.0f, 1.0f).setDuration(150);
        iconAlpha.setInterpolator(this.alphaInterpolator);
        AnimatorSet iconAmimatorSet = new AnimatorSet();
        iconAmimatorSet.play(iconScaleX).with(iconScaleY).with(iconAlpha);

        //弹跳部分
        ObjectAnimator bunceAnimatorX =
                ObjectAnimator.ofFloat(userIconSet, "scaleX", 1.0f, 2.0f).setDuration(150);
        bunceAnimatorX.setInterpolator(bounceInterpolator);
        ObjectAnimator bunceAnimatorY =
                ObjectAnimator.ofFloat(userIconSet, "scaleY", 1.0f, 2.0f).setDuration(150);
        bunceAnimatorY.setInterpolator(bounceInterpolator);
        AnimatorSet bunceAnimatorSet = new AnimatorSet();
        // The bounce animates scale over 1.0..2.0, so the scale is 1 plus the interpolator output.
        // That output is 0 at both ends, so the icon starts and ends at 1.0, which matches where
        // the first phase stops.
        bunceAnimatorSet.play(bunceAnimatorX).with(bunceAnimatorY);

        // Info部分动画
        View userInfoSet = itemView.findViewById(R.id.user_info_set);
        // Hidden at once so the info group stays invisible during the icon phase rather than
        // showing until its own fade begins.
        userInfoSet.setAlpha(0.0f);
        AnimatorSet infoAnimatorSet = new AnimatorSet();
        ObjectAnimator infoAlpha =
                ObjectAnimator.ofFloat(userInfoSet, "alpha", 0.0f, 1.0f).setDuration(150);
        infoAlpha.setInterpolator(this.alphaInterpolator);
        infoAnimatorSet.play(infoAlpha);

        animatorSet = new AnimatorSet();
        // Icon phase first, then the bounce and the info fade start together, for 150 + 150 = 300
        // ms in total.
        animatorSet.play(iconAmimatorSet).before(bunceAnimatorSet);
        animatorSet.play(bunceAnimatorSet).with(infoAnimatorSet);
    }

    @Override
    public void start() {
        animatorSet.start();
    }

    @Override
    public long getDuration() {
        // Sum of the two sequential 150 ms phases built in setTarget.
        return 150 * 2;
    }

    /**
     * Interpolator whose output starts and ends at zero and swings around it, instead of running
     * from 0 to 1.
     */
    private static class DampedSineInterpolator implements Interpolator {
        // The base value of sine wave
        private float amplitude;

        // Frequency of sine wave
        private float frequency;

        // Damped factor
        private float decay;

        DampedSineInterpolator(float amplitude, float frequency, float decay) {
            this.amplitude = amplitude;
            this.frequency = frequency;
            this.decay = decay;
        }

        @Override
        public float getInterpolation(float elementInput) {
            // Inputs at or beyond either end return 0, which pins the animated property to its
            // start value.
            if (elementInput <= 0 || elementInput >= 1.0f) {
                return 0.0f;
            }
            // Computes amplitude * sin(2π * frequency * t) / e^(decay * t). With the constructor
            // values, t = 0.125 gives 0.1 / e^0.75 ≈ 0.047 (scale ≈ 1.047). At t = 0.375 the sine
            // is -1, giving -0.1 / e^2.25 ≈ -0.011 (scale ≈ 0.989).
            return (float) (amplitude * Math.sin(frequency * elementInput * 2.0f * Math.PI)
                    / Math.exp(decay * elementInput));
        }
    }
}
