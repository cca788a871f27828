/*
 * Drives one user's bubble in a floating share window: it picks a device icon or avatar, animates
 * transfer progress and plays the completion and device-switch animations. setDevice chooses the
 * icon: it tries the avatar file first and falls back to a type-specific default icon. The icon
 * views come from lazily inflated stubs. updateProgress feeds animateProgress. That method builds
 * the animators on demand and, at 100 percent, runs the completion sequence. onFinishInflate must
 * bind the child views before any of these run. Density changes rescale every child through
 * updateIconSizes.
 */
package com.huawei.android.hwshare.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import java.io.FileInputStream;
import java.io.IOException;

public class FloatContentUsersItemView extends RelativeLayout {

    private static final String TAG = "FloatContentUsersItemView";
    /**
     * Half of the outer circle's size in dp. The circle-sized views in updateIconSizes use twice
     * this, 44 dp.
     */
    private static final float CIRCLE_SIZE_HALF = 22.0f;
    /**
     * Half of the inner icon and tick size in dp, giving 36 dp views.
     */
    private static final float TICK_SIZE_HALF = 18.0f;
    private static final float SMALL_ICON_SIZE = 14.0f;
    /**
     * Fraction of the 44 dp circle width used as the slide distance when devices switch.
     */
    private static final float CHANGE_ANIM_DISTANCE = 0.2f;
    private static final int PROGRESS_COMPLETETIME = 300;
    private static final int PROGRESS_ANIM_TIME = 100;
    private static final int PROGRESS_SCALE_ALPHA_TIME = 200;
    private static final int PROGRESS_SCALECIRCLE_HALF_TICK_TIME = 300;
    private static final int PROGRESS_SCALECIRCLE_HALF_ICON_TIME = 250;
    /**
     * Peak shrink of the icon set during the completion pulse. It scales 1 to 0.7 and back to 1.
     */
    private static final float PROGRESS_SMALL_ICON_MAX = 0.7f;
    /**
     * Starting scale for the appear animation and ending scale for the disappear animation.
     */
    private static final float PROGRESS_SMALL_ICON_MIN = 0.6f;

    private Context mContext;
    /**
     * Density seen at the last layout. onConfigurationChanged compares against it so that only
     * real density changes trigger a resize.
     */
    private int mLastDensityDpi;

    private CircleProgressView mProgressView;
    private FrameLayout mIconSetLayout;
    private UserIconView mIconView;
    private View mDefaultIconView;
    private View mPcIconView;
    private View mTvIconView;
    private View mPadIconView;
    private View mCustomIconView;
    private RelativeLayout mSmallIconLayout;
    private UserIconView mSmallIconView;
    private Animator mProgressAnimator;
    private AnimatorSet mDisappearAnimator;
    private AnimatorSet mAppearAnimator;
    private CircleView mCircleView;
    private AnimatorSet mScaleAnimator;
    private AnimatorSet mCircleShowAnimator;
    private AnimatorSet mHideCircleAnimator;
    private ImageView mTickImage;
    private ImageView mSmallIconImage;
    /**
     * Holds the tick frames only when the tick_gif resource loads as an AnimationDrawable;
     * otherwise it keeps its earlier value.
     */
    AnimationDrawable mTickDrawable;
    private AnimatorSet mTickAnimator;
    private AnimatorSet mFadeOutAnimator;

    private Interpolator mInterpolator;
    private Interpolator mCompleteInterpolator;

    public FloatContentUsersItemView(Context context) {
        super(context);
        initView(context);
    }

    public FloatContentUsersItemView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public FloatContentUsersItemView(Context context, AttributeSet set,
            int defStyleAttr) {
        super(context, set, defStyleAttr);
        initView(context);
    }

    /**
     * When context is null this returns before anything is set, so mContext and both interpolators
     * stay null.
     */
    private void initView(Context context) {
        if (context == null) {
            HwShareLog.logError(TAG, "context is null");
            return;
        }

        // Interpolators from the app resources
        mInterpolator = AnimationUtils.loadInterpolator(context, R.interpolator.cubic_standard);
        mCompleteInterpolator = AnimationUtils.loadInterpolator(context, R.interpolator.cubic_decelerate);

        mContext = context;
        // Records the starting density so the first configuration change at the same density does
        // not resize anything.
        mLastDensityDpi = getResources().getConfiguration().densityDpi;
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Other configuration changes, such as orientation, leave the sizes alone; only a new
        // densityDpi recomputes them.
        if (mLastDensityDpi != config.densityDpi) {
            HwShareLog.logDetail(TAG, "onConfigurationChanged Dpi changed");
            mLastDensityDpi = config.densityDpi;
            updateIconSizes();
        }
    }

    /**
     * Rewrites the width and height of each child's existing layout params from dp constants.
     * Outer views get 44 dp, the icon and tick views 36 dp, and the badge and small icon 14 dp.
     * The pixel values come from ShareUiUtils.dpToPx for the current density.
     */
    private void updateIconSizes() {
        mIconSetLayout.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 2 * CIRCLE_SIZE_HALF);
        mIconSetLayout.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 2 * CIRCLE_SIZE_HALF);

        View viewShadow = findViewById(R.id.float_relative_view);
        viewShadow.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 2 * CIRCLE_SIZE_HALF);
        viewShadow.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 2 * CIRCLE_SIZE_HALF);

        mProgressView.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 2 * CIRCLE_SIZE_HALF);
        mProgressView.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 2 * CIRCLE_SIZE_HALF);

        View iconBg = findViewById(R.id.float_user_icon);
        iconBg.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 2 * TICK_SIZE_HALF);
        iconBg.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 2 * TICK_SIZE_HALF);

        View iconBgBig = findViewById(R.id.float_user_icon_big);
        iconBgBig.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 2 * TICK_SIZE_HALF);
        iconBgBig.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 2 * TICK_SIZE_HALF);

        View tickBg = findViewById(R.id.float_tick_image);
        tickBg.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 2 * TICK_SIZE_HALF);
        tickBg.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 2 * TICK_SIZE_HALF);

        View failedBadgeBg = findViewById(R.id.failed_badge);
        failedBadgeBg.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), SMALL_ICON_SIZE);
        failedBadgeBg.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), SMALL_ICON_SIZE);

        mSmallIconLayout.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), SMALL_ICON_SIZE);
        mSmallIconLayout.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), SMALL_ICON_SIZE);
        // mSmallIconImage comes from findViewById in onFinishInflate and is checked here before
        // its params are used.
        if (mSmallIconImage != null) {
            mSmallIconImage.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), SMALL_ICON_SIZE);
            mSmallIconImage.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), SMALL_ICON_SIZE);
        }
        View userItemView = findViewById(R.id.float_user_item_view);
        userItemView.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 2 * CIRCLE_SIZE_HALF);
        userItemView.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 2 * CIRCLE_SIZE_HALF);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the child views once inflation is done; every animation and icon method below
        // reads these fields.
        mProgressView = (CircleProgressView) findViewById(R.id.float_user_progress);
        mCircleView = (CircleView) findViewById(R.id.float_user_circle);
        mIconSetLayout = (FrameLayout) findViewById(R.id.float_user_icon_set);
        mSmallIconImage = (ImageView) findViewById(R.id.float_user_icon_small);
        mSmallIconLayout = (RelativeLayout) findViewById(R.id.float_user_icon_small_layout);
        mTickImage = (ImageView) findViewById(R.id.float_tick_image);
        // Both icon references start empty. setDefaultIcon fills mIconView and setSmallIcon fills
        // mSmallIconView after a device is applied.
        mIconView = null;
        mSmallIconView = null;
    }

    /**
     * A null device is ignored, leaving whatever icon is already shown.
     */
    public void setDevice(NearByDeviceEx device) {
        if (device == null) {
            return;
        }
        setSendDevice(device);
    }

    /**
     * set device Appear animation
     *
     * @param deviceDirName
     *            the device dir of devices
     */
    public void setDeviceChangeAppearAnimator(boolean deviceDirName) {
        // Builds a new set on every call. For example, if dpToPx gives 132 px for 44 dp, the slide
        // distance is 132 × 0.2 = 26.4 px.
        mAppearAnimator = new AnimatorSet();
        float animTranslationDistance = ShareUiUtils.dpToPx(mContext, 2 * CIRCLE_SIZE_HALF) * CHANGE_ANIM_DISTANCE;

        // true starts the view 26.4 px to the right and false to the left; both slide to 0. The
        // disappear method uses the mirrored direction for the same flag, so an outgoing and
        // incoming pair move the same way.
        Animator translationAnimator = deviceDirName
                ? ObjectAnimator.ofFloat(this, "translationX", animTranslationDistance, 0)
                : ObjectAnimator.ofFloat(this, "translationX", -animTranslationDistance, 0);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", PROGRESS_SMALL_ICON_MIN, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", PROGRESS_SMALL_ICON_MIN, 1);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);

        mAppearAnimator.setInterpolator(new FastOutSlowInInterpolator());
        mAppearAnimator.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator, translationAnimator);
        // Alpha, scale (0.6 to 1) and slide all run together over 250 ms after a 1 ms delay.
        mAppearAnimator.setStartDelay(1);
        mAppearAnimator.setDuration(PROGRESS_SCALECIRCLE_HALF_ICON_TIME);
        mAppearAnimator.start();
        HwShareLog.logDetail(TAG, "Device change appear animators start");
    }

    /**
     * set device Disappear animation
     *
     * @param deviceDirName
     * the device dir of devices
     */
    public void setDeviceChangeDisappearAnimator(boolean deviceDirName) {
        // The reverse of the appear animation: alpha 1 to 0, scale 1 to 0.6 and a slide away, also
        // over 250 ms.
        mDisappearAnimator = new AnimatorSet();
        float animTranslationDistance = ShareUiUtils.dpToPx(mContext, 2 * CIRCLE_SIZE_HALF) * CHANGE_ANIM_DISTANCE;

        Animator translationAnimator = deviceDirName
                ? ObjectAnimator.ofFloat(this, "translationX", 0, -animTranslationDistance)
                : ObjectAnimator.ofFloat(this, "translationX", 0, animTranslationDistance);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1, PROGRESS_SMALL_ICON_MIN);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1, PROGRESS_SMALL_ICON_MIN);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);

        mDisappearAnimator.setInterpolator(new FastOutSlowInInterpolator());
        mDisappearAnimator.playTogether(scaleXAnimator, scaleYAnimator, translationAnimator, alphaAnimator);
        mDisappearAnimator.setStartDelay(1);
        mDisappearAnimator.setDuration(PROGRESS_SCALECIRCLE_HALF_ICON_TIME);
        mDisappearAnimator.start();
        HwShareLog.logDetail(TAG, "Device change disappear animators start");
    }

    /**
     * get disappear Running flag
     *
     * @return disappear Running
     */
    public boolean isDisappearRunning() {
        // Before the first disappear animation has been built this reports false.
        if (mDisappearAnimator != null) {
            return mDisappearAnimator.isRunning();
        } else {
            HwShareLog.logDetail(TAG, "DisappearAnimators is null");
            return false;
        }
    }

    private void setSendDevice(NearByDeviceEx device){
        // Assumes getNearbyDevice() is non-null; updateDevice checks this before use but setDevice
        // does not.
        int deviceType = device.getNearbyDevice().getDeviceType();
        HwShareLog.logDetail(TAG, "DeviceType :", deviceType);
        applyDeviceIcon(device, deviceType);
    }

    private void applyDeviceIcon(NearByDeviceEx device, int deviceType) {
        // The avatar wins when its file decodes and its stub view exists; any false result falls
        // back to the type-specific default icon.
        if (!setAvatarIcon(device, deviceType)) {
            setDefaultIcon(device, deviceType);
        }
    }

    private void setAvatarBitmap(NearByDeviceEx device, int deviceType, Bitmap bitmap) {
        // The avatar and the default icon are exclusive. This shows the avatar view and hides
        // mIconView at the end.
        mCustomIconView.setVisibility(View.VISIBLE);
        UserIconAvatarView iconBg = (UserIconAvatarView) mCustomIconView.findViewById(R.id.custom_user_icon_avatar);
        iconBg.setCircleImageBitmap(bitmap);
        // The small device-type badge over the avatar is shown only while the failed badge is not
        // visible.
        if (!ShareUiUtils.isViewVisible(findViewById(R.id.failed_badge))) {
            setSmallIcon(device, deviceType);
            mSmallIconLayout.setVisibility(View.VISIBLE);
        }
        ShareUiUtils.setViewVisibility(mIconView, View.GONE);
    }

    /**
     * Returns true only after a bitmap has decoded and been placed. A null path, a null context,
     * an unreadable file, a failed decode or a missing stub all return false.
     */
    private boolean setAvatarIcon(NearByDeviceEx device, int deviceType) {
        String avatarPath = device.getAvatar();
        HwShareLog.logDetail(TAG, "Avatar=", avatarPath);
        if (avatarPath != null && mContext != null) {
            // The avatar value is a file name opened through openFileInput from the app's private
            // files. try-with-resources closes the stream on every path, including the early
            // returns.
            try (FileInputStream fis = mContext.openFileInput(avatarPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                if (bitmap == null) {
                    return false;
                }
                // Inflates the stub on first use. When findViewStub yields nothing, the view
                // inflated earlier is kept, so repeated calls reuse it.
                mCustomIconView = ShareUiUtils.findViewStub(R.id.float_custom_user_icon, this).orElse(mCustomIconView);
                if (mCustomIconView == null) {
                    return false;
                }
                setAvatarBitmap(device, deviceType, bitmap);
                return true;
            } catch (IOException | IllegalArgumentException e) {
                HwShareLog.logError(TAG, "Set avatar Exception: " + e.getMessage());
            }
        }
        return false;
    }

    private void setDefaultIcon(NearByDeviceEx device, int deviceType) {
        // Types 3, 4 and 5 pick the pc, tv and pad stubs and strings. Any other value, including
        // unknown ones, takes the phone branch.
        if (deviceType == 3) {
            mPcIconView = ShareUiUtils.findViewStub(R.id.float_default_user_icon_com, this).orElse(mPcIconView);
            // If the stub cannot be produced, the method returns before touching mIconView, so the
            // previous icon state stays as it was.
            if (mPcIconView == null) {
                HwShareLog.logWarn(TAG, "mPcIconView is null");
                return;
            }
            CharSequence contentDescription = getResources().getString(R.string.float_window_accessible_tip,
                    getResources().getString(R.string.device_type_pc));
            mPcIconView.setContentDescription(contentDescription);
            // mIconView is switched to the icon inside the chosen stub; updateDevice later
            // recolors whichever one was last set.
            mIconView = (UserIconView) mPcIconView.findViewById(R.id.icon_com_view);
        } else if (deviceType == 4) {
            mTvIconView = ShareUiUtils.findViewStub(R.id.float_default_user_icon_tv, this).orElse(mTvIconView);
            if (mTvIconView == null) {
                HwShareLog.logWarn(TAG, "mTvIconView is null");
                return;
            }
            CharSequence contentDescription = getResources().getString(R.string.float_window_accessible_tip,
                getResources().getString(R.string.device_type_tv));
            mTvIconView.setContentDescription(contentDescription);
            mIconView = (UserIconView) mTvIconView.findViewById(R.id.icon_tv_view);
        } else if (deviceType == 5) {
            mPadIconView = ShareUiUtils.findViewStub(R.id.float_default_user_icon_pad, this).orElse(mPadIconView);
            if (mPadIconView == null) {
                HwShareLog.logWarn(TAG, "mPadIconView is null");
                return;
            }
            CharSequence contentDescription = getResources().getString(R.string.float_window_accessible_tip,
                    getResources().getString(R.string.device_type_pad));
            mPadIconView.setContentDescription(contentDescription);
            mIconView = (UserIconView) mPadIconView.findViewById(R.id.icon_pad_view);
        } else {
            // Fallback branch for every type other than 3, 4 and 5.
            mDefaultIconView = ShareUiUtils.findViewStub(R.id.float_default_user_icon, this).orElse(mDefaultIconView);
            if (mDefaultIconView == null) {
                HwShareLog.logWarn(TAG, "mDefaultIconView is null");
                return;
            }

            CharSequence contentDescription = getResources().getString(R.string.float_window_accessible_tip,
                getResources().getString(R.string.device_type_phone));
            mDefaultIconView.setContentDescription(contentDescription);
            mIconView = (UserIconView) mDefaultIconView.findViewById(R.id.icon_default_view);
        }

        // The shared tail runs for whichever branch succeeded. It colors the icon and hides the
        // small badge and any avatar view.
        mIconView.setVisibility(View.VISIBLE);
        HwShareLog.logDetail(TAG, "set DrawColor = ", device.getColor());
        mIconView.setDrawColor(device.getColor());
        mSmallIconLayout.setVisibility(View.GONE);
        ShareUiUtils.setViewVisibility(mCustomIconView, View.GONE);
    }

    /**
     * Uses the same type mapping as setDefaultIcon, but picks drawables for the small badge image
     * instead of inflating stubs.
     */
    private void setSmallIcon(NearByDeviceEx device, int deviceType) {
        if (deviceType == 3) {
            mSmallIconImage.setImageResource(R.drawable.ic_pc_icon);
            CharSequence contentDescription = getResources().getString(R.string.float_window_accessible_tip,
                    getResources().getString(R.string.device_type_pc));
            mSmallIconImage.setContentDescription(contentDescription);
        } else if (deviceType == 4) {
            mSmallIconImage.setImageResource(R.drawable.ic_tv_icon);
            CharSequence contentDescription = getResources().getString(R.string.float_window_accessible_tip,
                getResources().getString(R.string.device_type_tv));
            mSmallIconImage.setContentDescription(contentDescription);
        } else if (deviceType == 5) {
            mSmallIconImage.setImageResource(R.drawable.ic_pad_icon);
            CharSequence contentDescription = getResources().getString(R.string.float_window_accessible_tip,
                    getResources().getString(R.string.device_type_pad));
            mSmallIconImage.setContentDescription(contentDescription);
        } else {
            mSmallIconImage.setImageResource(R.drawable.ic_phone_icon);
            CharSequence contentDescription = getResources().getString(R.string.float_window_accessible_tip,
                getResources().getString(R.string.device_type_phone));
            mSmallIconImage.setContentDescription(contentDescription);
        }

        // Looked up on each call so that mSmallIconView is set before updateDevice reads it with
        // flag 2.
        mSmallIconView = (UserIconView) mSmallIconLayout.findViewById(R.id.float_user_icon_small_view);
        HwShareLog.logDetail(TAG, "set smallIcon DrawColor = ", device.getSmallIconColor());
        mSmallIconView.setDrawColor(device.getSmallIconColor());
    }

    /**
     * update single user item progress
     *
     * @param percent progress percent
     * @param status transfer status, progress is only updated when it is 0
     * @param isAllFinished whether to play the fade-out and tick animations on completion
     */
    public void updateProgress(int percent, int status, boolean isAllFinished) {
        // Only status 0 moves the ring. A zero percent is also skipped, so resetting the ring to 0
        // is left to resetProgress.
        if (status != 0 || percent == 0) {
            return;
        }
        // For example, percent 50 with status 0 animates the ring from its current value to 50
        // over 100 ms.
        animateProgress(percent, isAllFinished);
    }

    /**
     * Reset progress of single user's item
     */
    public void resetProgress() {
        HwShareLog.logDetail(TAG, "resetProgress");
        // Cancelling first keeps a running animation from writing a value after the ring is set to
        // 0.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }

        if (mProgressView != null) {
            mProgressView.setProgress(0F);
        }
    }

    /**
     * Cancels any animation in flight, then animates from the ring's current value to progress.
     * This makes successive updates continuous instead of restarting from 0.
     */
    private void animateProgress(int progress, boolean isAllFinished) {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        mProgressAnimator = ObjectAnimator.ofFloat(mProgressView, "progress",
                mProgressView.getProgress(), progress);
        mProgressAnimator.setDuration(PROGRESS_ANIM_TIME);

        // Builds the animators the completion branch plays. Scale and circle animators are built
        // only once, while the tick animator is rebuilt on every call.
        initScaleAnimator();
        initCircleAnimators();
        initTickAnimator();

        // progress animator finished
        if (progress == 100) {
            HwShareLog.logDetail(TAG, "Set progress success percent");
            mProgressAnimator.setInterpolator(mCompleteInterpolator);
            resetProgress();
            playCompleteAnimators(isAllFinished);
            ShareUiUtils.runOnceOnTimer(new FloatItemStartTask(this), PROGRESS_COMPLETETIME);
        } else {
            // Intermediate values use the standard curve and start right away; the decelerate
            // curve is only set on the 100 branch.
            mProgressAnimator.setInterpolator(mInterpolator);
            mProgressAnimator.start();
        }
    }

    /**
     * Depends on animateProgress having run the init methods first; otherwise these fields are
     * null.
     */
    private void playCompleteAnimators(boolean isAllFinished) {
        // The 1 ms hide forces the circle's alpha to 0 before it is made visible. The 300 ms
        // fade-in then starts from fully transparent.
        mHideCircleAnimator.start();
        mCircleView.setVisibility(View.VISIBLE);
        mScaleAnimator.start();
        mCircleShowAnimator.start();
        // When all items are finished, the circle and tick fade out 900 ms after start and take
        // 200 ms, ending 1100 ms after completion.
        if (isAllFinished) {
            mFadeOutAnimator.start();
            mTickAnimator.start();
        }
    }

    private void initScaleAnimator() {
        // Built once and reused; later completions replay the same 1 → 0.7 → 1 pulse of the icon
        // set over 300 ms.
        if(mScaleAnimator != null) {
            return;
        }

        mScaleAnimator = new AnimatorSet();
        ObjectAnimator iconSetLayoutScaleXAnimator = ObjectAnimator
                .ofFloat(mIconSetLayout, "scaleX", 1, PROGRESS_SMALL_ICON_MAX, 1);
        ObjectAnimator iconSetLayoutScaleYAnimator = ObjectAnimator
                .ofFloat(mIconSetLayout, "scaleY", 1, PROGRESS_SMALL_ICON_MAX, 1);

        mScaleAnimator.setInterpolator(mInterpolator);
        mScaleAnimator.playTogether(iconSetLayoutScaleXAnimator, iconSetLayoutScaleYAnimator);
        mScaleAnimator.setStartDelay(1);
        mScaleAnimator.setDuration(PROGRESS_SCALECIRCLE_HALF_TICK_TIME);
    }

    private void initCircleAnimators() {
        // The hide, show and fade-out sets are created together, so a non-null hide set means all
        // three already exist.
        if(mHideCircleAnimator != null) {
            return;
        }

        mHideCircleAnimator = new AnimatorSet();
        ObjectAnimator circleAlphaAnimator = ObjectAnimator.ofFloat(mCircleView, "alpha", 0f, 0f);
        mHideCircleAnimator.setInterpolator(mInterpolator);
        mHideCircleAnimator.play(circleAlphaAnimator);
        mHideCircleAnimator.setDuration(1);

        mCircleShowAnimator = new AnimatorSet();
        ObjectAnimator showCircleAlphaAnimator = ObjectAnimator.ofFloat(mCircleView, "alpha", 0f, 1f);
        mCircleShowAnimator.setInterpolator(mInterpolator);
        mCircleShowAnimator.setStartDelay(1);
        mCircleShowAnimator.play(showCircleAlphaAnimator);
        mCircleShowAnimator.setDuration(PROGRESS_SCALECIRCLE_HALF_TICK_TIME);

        mFadeOutAnimator = new AnimatorSet();
        ObjectAnimator hideCircleAlphaAnimator = ObjectAnimator.ofFloat(mCircleView, View.ALPHA, 1F, 0F);
        mFadeOutAnimator.setInterpolator(mInterpolator);
        mFadeOutAnimator.play(hideCircleAlphaAnimator);
        mFadeOutAnimator.setStartDelay(900);
        mFadeOutAnimator.setDuration(PROGRESS_SCALE_ALPHA_TIME);
    }

    private void initTickAnimator() {
        // Reloading the resource on each call puts the tick image back to its drawable before the
        // fade replays.
        mTickImage.setImageResource(R.drawable.tick_gif);
        if (mTickImage.getDrawable() instanceof AnimationDrawable) {
            mTickDrawable = (AnimationDrawable) mTickImage.getDrawable();
        }

        mTickAnimator = new AnimatorSet();
        // The tick image fades from fully opaque to transparent, 900 ms after start and over 200
        // ms, in step with the circle's fade-out.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTickImage, View.ALPHA, 1F, 0F);
        mTickAnimator.setInterpolator(mInterpolator);
        mTickAnimator.play(alphaAnimator);
        mTickAnimator.setStartDelay(900);
        mTickAnimator.setDuration(PROGRESS_SCALE_ALPHA_TIME);
    }

    /**
     * Applies a partial refresh chosen by selectFlag. It returns true only when the default icon
     * was newly applied (flag 1) or an avatar was set (flag 3). A null device or null nearby
     * device returns false with no change.
     */
    public boolean updateDevice(NearByDeviceEx device, int selectFlag) {
        boolean res = false;
        if (device != null && device.getNearbyDevice() != null) {
            int deviceType = device.getNearbyDevice().getDeviceType();
            if (selectFlag == 1) {
                // If the default icon is already showing, only its color changes. Otherwise the
                // full default icon is installed, replacing any avatar.
                if(ShareUiUtils.isViewVisible(mIconView)) {
                    mIconView.setDrawColor(device.getColor());
                } else {
                    setDefaultIcon(device, deviceType);
                    res = true;
                }
            } else if (selectFlag == 2) {
                // Flag 2 recolors the small badge only while it is visible; otherwise nothing
                // happens and the result stays false.
                if(ShareUiUtils.isViewVisible(mSmallIconView)) {
                    mSmallIconView.setDrawColor(device.getSmallIconColor());
                }
            } else if (selectFlag == 3) {
                // Flag 3 retries the avatar without a fallback, so a failure leaves the current
                // icon in place and returns false.
                res = setAvatarIcon(device, deviceType);
            } else {
                HwShareLog.logWarn(TAG, "unknown type=" + selectFlag);
            }
        }
        return res;
    }
}
