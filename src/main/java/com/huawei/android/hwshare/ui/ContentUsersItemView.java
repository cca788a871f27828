/*
 * Renders one nearby-device entry in a share list: a title, an avatar (a decoded bitmap or a
 * per-type default icon with a small type badge), a status line and a circular progress ring with
 * a completion animation. Callers attach a ShareController with setItemClickListener and a
 * ShareCheckable with setViewStatusInterface, then supply the device with setNearByDevice or
 * setDeviceColor. Status changes then arrive through setStatus, which rewrites the text, colour,
 * mStatus and ring. A click on the click layout is routed by the current mStatus either to
 * starting a send or to asking the controller for state 201. onFinishInflate must run before
 * device or status calls, because it binds the child views those calls write to.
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
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.hwshare.utils.WifiUtil;
import com.huawei.android.instantshare.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Every constructor ends in init, which needs only the Context; child views are bound later, in
 * onFinishInflate.
 */
public class ContentUsersItemView extends RelativeLayout {
    /**
     * Duration in ms of each ring animation, both toward a new value in setProgress and back to
     * zero in animateProgressToZero.
     */
    private static final int PROGRESS_ANIMATION_TIME = 100;

    /**
     * The icon set shrinks and returns within this many ms.
     */
    private static final int SCALE_ANIMATION_DURATION_TIME = 300;

    /**
     * The circle's fade-in from alpha 0 to 1 lasts this many ms.
     */
    private static final int ALPHA_ANIMATION_DURATION_TIME = 300;

    /**
     * Shared by the circle's fade-out and the tick's fade-out.
     */
    private static final int CIRCLE_ANIMATION_DURATION_TIME = 200;

    private static final int GIF_START_TIME = 300;

    /**
     * Start delay in ms before the circle and tick fade out, so both stay at full alpha until
     * about 900 ms into the completion sequence.
     */
    private static final int GIF_TOTAL_TIME = 900;

    /**
     * An int that ObjectAnimator.ofFloat widens to 0f.
     */
    private static final int ALPHA_ZERO = 0;

    private static final float ALPHA_ONE = 1.0f;

    private static final float SCALE_1 = 1.0f;

    private static final float SCALE_0_7 = 0.7f;

    private static final String TAG = "UsersItemView";

    /**
     * Statuses whose text is still shown but is not passed to announceForAccessibility; filled by
     * the static block below.
     */
    private static final List<Integer> ignoredStatuses = new ArrayList<>(3);

    private TextView mTitleView;

    private TextView mContentView;

    private UserIconView mUserIcon;

    private RelativeLayout mClickLayout;

    private RelativeLayout mSmallIconLayout;

    /**
     * Current status read by onClickItem, isSending and the speed-event filter in setStatus; 101
     * is one of the statuses that makes a click start a send.
     */
    private int mStatus = 101;

    private ShareController mItemClickListener;

    /**
     * Width forced by onMeasure; stays 0 until setMeasuredWidth is called.
     */
    private int mMeasuredWidth;

    /**
     * Copied from mStatusProvider.isReady() in setViewStatusInterface.
     */
    private boolean mIsInGallery;

    private CircleProgressView mProgressView;

    private CircleView mCircleView;

    private NearByDeviceEx mNearByDevice;

    /**
     * Pending text written by setStatusText and shown by updateStatusText; it persists, so a
     * status with no case in updateStatusView reuses the previous text.
     */
    private String mStatusText = "";

    /**
     * Colour resource paired with mStatusText; setStatus resolves it against the Theme_Emui theme.
     */
    private int mStatusColor = R.color.attr_color;

    private ShareStatusCallback mSmallIconColorListener;

    private DeviceCallback mIconColorListener;

    /**
     * Statuses during which a status 9 event is dropped by setStatus; it holds the same eleven
     * values as the send-click cases in onClickItem.
     */
    private HashSet<Integer> mStatusSet = new HashSet<>();

    private boolean mShareFromThird = false;

    private boolean mShareDirectArrival = false;

    private boolean mShareForAging = false;

    /**
     * When true, the first send click shows a warning tip instead of sending.
     */
    private boolean mIsDangerous = false;

    /**
     * Set on the first dangerous-device click; nothing in this class clears it, so every later
     * click on the same view passes that check.
     */
    private boolean mDangerousConfirmed = false;

    private Context mContext;

    private RelativeLayout mInfoSetLayout;

    private RelativeLayout mBigIconLayout;

    private FrameLayout mIconSetLayout;

    private ShareCheckable mStatusProvider;

    /**
     * The only ring animator; each new ring animation cancels it first, so two animators never
     * write the progress property at once.
     */
    private Animator mProgressAnimator;

    private ImageView mSmallIconView;

    private View mPcIconView;

    private View mTvIconView;

    private View mPadIconView;

    private View mDefaultIconView;

    private View mCustomIconView;

    private ImageView mTickImage;

    /**
     * Package-visible; initTickAnimation assigns it only when the tick drawable is an
     * AnimationDrawable and otherwise leaves its previous value, null at first.
     */
    AnimationDrawable mTickDrawable;

    /**
     * These five sets are rebuilt on each setProgress call and started together by
     * startAnimations.
     */
    private AnimatorSet mScaleAnimatorSet;

    private AnimatorSet mShowAnimatorSet;

    private AnimatorSet mResetAnimatorSet;

    private AnimatorSet mHideAnimatorSet;

    private AnimatorSet mTickAnimatorSet;

    private Interpolator mAccelerateInterpolator;

    private Interpolator mDecelerateInterpolator;

    static {
        // Statuses 109, 112 and 114 each show a Toast along their updateStatusView path, and
        // updateStatusText skips the accessibility announcement for them.
        ignoredStatuses.add(109);
        ignoredStatuses.add(112);
        ignoredStatuses.add(114);
    }

    public ContentUsersItemView(Context context) {
        super(context);
        init(context);
    }

    public ContentUsersItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentUsersItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Fills mStatusSet once from init; mStatusSet is not modified anywhere else.
     */
    private void initStatusSet() {
        mStatusSet.add(101);
        mStatusSet.add(104);
        mStatusSet.add(105);
        mStatusSet.add(106);
        mStatusSet.add(11004);
        mStatusSet.add(107);
        mStatusSet.add(109);
        mStatusSet.add(112);
        mStatusSet.add(110);
        mStatusSet.add(113);
        mStatusSet.add(114);
    }

    /**
     * Re-applies three size dimensions from the current resources, so a configuration change picks
     * up the values for the new configuration; it returns early without a Context.
     */
    private void updateLayoutSizes() {
        Context context = getContext();
        if (context == null) {
            HwShareLog.logError(TAG, "context is null");
            return;
        }
        ShareUiUtils.setViewSize(mProgressView, context.getResources()
                .getDimensionPixelOffset(R.dimen.content_user_item_progress_circle_layout_width), context.getResources()
                .getDimensionPixelOffset(R.dimen.content_user_item_progress_circle_layout_height));
        ShareUiUtils.setViewSize(mBigIconLayout, context.getResources()
                .getDimensionPixelOffset(
                        R.dimen.content_user_item_icon_bit_layout_width), context.getResources()
                .getDimensionPixelOffset(R.dimen.content_user_item_icon_bit_layout_height));
        ShareUiUtils.setViewSize(
                mIconSetLayout, LayoutParams.MATCH_PARENT, context.getResources()
                        .getDimensionPixelOffset(R.dimen.content_user_item_icon_layout_height));
    }

    /**
     * Animates the ring toward the given percent. Every call rebuilds all the completion animator
     * sets, so no set is reused after it has run. At 100 the completion sequence runs and
     * ContentUsersStartTask is scheduled on a Timer thread GIF_START_TIME (300 ms) later, after
     * which that thread ends. Other values only start the ring animator.
     */
    private void setProgress(int progress) {
        // Cancelling first stops the old animator from writing its later values over the new
        // animation.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        // Starts from the value currently drawn, not from the last target; for example a ring
        // showing 40 animates to 70 over 100 ms.
        mProgressAnimator = ObjectAnimator.ofFloat(mProgressView, "progress",
                mProgressView.getProgress(), progress);
        mProgressAnimator.setDuration(PROGRESS_ANIMATION_TIME);
        initScaleAnimator();
        initAlphaAnimators();
        initTickAnimation();
        // Only an exact 100 triggers completion; 99 takes the plain path below.
        if (progress == 100) {
            mProgressAnimator.setInterpolator(mDecelerateInterpolator);
            mProgressAnimator.start();
            startAnimations();
            ShareUiUtils.runOnceOnTimer(new ContentUsersStartTask(this), GIF_START_TIME);
        } else {
            mProgressAnimator.setInterpolator(mAccelerateInterpolator);
            mProgressAnimator.start();
        }
    }

    /**
     * Builds three alpha sets on the circle. Traced from a common start: reset holds alpha at 0
     * for 1 ms, show fades it from 0 to 1 between 1 and 301 ms, and hide fades it from 1 to 0
     * between 900 and 1100 ms, leaving the circle at alpha 0.
     */
    private void initAlphaAnimators() {
        mResetAnimatorSet = new AnimatorSet();
        ObjectAnimator animator0 =
                ObjectAnimator.ofFloat(mCircleView, "alpha", ALPHA_ZERO, ALPHA_ZERO);
        mResetAnimatorSet.setInterpolator(mAccelerateInterpolator);
        mResetAnimatorSet.play(animator0);
        mResetAnimatorSet.setDuration(1);
        mShowAnimatorSet = new AnimatorSet();
        ObjectAnimator animator1 =
                ObjectAnimator.ofFloat(mCircleView, "alpha", ALPHA_ZERO, ALPHA_ONE);
        mShowAnimatorSet.setInterpolator(mAccelerateInterpolator);
        // This 1 ms delay matches the reset set's 1 ms duration, so the fade-in begins as the
        // reset ends.
        mShowAnimatorSet.setStartDelay(1);
        mShowAnimatorSet.play(animator1);
        mShowAnimatorSet.setDuration(ALPHA_ANIMATION_DURATION_TIME);
        mHideAnimatorSet = new AnimatorSet();
        ObjectAnimator animator2 =
                ObjectAnimator.ofFloat(mCircleView, "alpha", ALPHA_ONE, ALPHA_ZERO);
        mHideAnimatorSet.setInterpolator(mAccelerateInterpolator);
        mHideAnimatorSet.play(animator2);
        // The 900 ms delay leaves the circle fully visible for about 600 ms after the fade-in
        // ends.
        mHideAnimatorSet.setStartDelay(GIF_TOTAL_TIME);
        mHideAnimatorSet.setDuration(CIRCLE_ANIMATION_DURATION_TIME);
    }

    /**
     * Shrinks the icon set to 0.7 on both axes and back to 1 in one 300 ms set; with three
     * keyframes the 0.7 value is reached at the halfway point of the interpolated fraction.
     */
    private void initScaleAnimator() {
        mScaleAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleX =
                ObjectAnimator.ofFloat(mIconSetLayout, "scaleX", SCALE_1, SCALE_0_7, SCALE_1);
        ObjectAnimator scaleY =
                ObjectAnimator.ofFloat(mIconSetLayout, "scaleY", SCALE_1, SCALE_0_7, SCALE_1);
        mScaleAnimatorSet.setInterpolator(mAccelerateInterpolator);
        mScaleAnimatorSet.playTogether(scaleX, scaleY);
        mScaleAnimatorSet.setStartDelay(1);
        mScaleAnimatorSet.setDuration(SCALE_ANIMATION_DURATION_TIME);
    }

    /**
     * Reloads the tick image and restores alpha 1 before each run, because the previous run's fade
     * ended at alpha 0.
     */
    private void initTickAnimation() {
        mTickImage.setImageResource(R.drawable.tick_gif);
        mTickImage.setAlpha(ALPHA_ONE);
        // The cast only happens when the resource yields an AnimationDrawable.
        if (mTickImage.getDrawable() instanceof AnimationDrawable) {
            mTickDrawable = (AnimationDrawable) mTickImage.getDrawable();
        }
        mTickAnimatorSet = new AnimatorSet();
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(mTickImage, "alpha", ALPHA_ONE, ALPHA_ZERO);
        mTickAnimatorSet.setInterpolator(mAccelerateInterpolator);
        mTickAnimatorSet.play(animator);
        mTickAnimatorSet.setStartDelay(GIF_TOTAL_TIME);
        mTickAnimatorSet.setDuration(CIRCLE_ANIMATION_DURATION_TIME);
    }

    /**
     * All sets start in one call and are staggered only by their delays: 0 ms reset, 1 ms scale
     * and fade-in, 900 ms circle and tick fade-out, all finished by 1100 ms. The circle is left
     * VISIBLE at alpha 0.
     */
    private void startAnimations() {
        mResetAnimatorSet.start();
        mCircleView.setVisibility(View.VISIBLE);
        mScaleAnimatorSet.start();
        mShowAnimatorSet.start();
        mHideAnimatorSet.start();
        mTickAnimatorSet.start();
    }

    /**
     * Used for status 107: snaps the ring to 0 with no animation, after cancelling so a running
     * animator cannot write a later value back.
     */
    private void resetProgress() {
        HwShareLog.logDetail(TAG, "resetProgress to end" );
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        mProgressView.setProgress(0);
    }

    /**
     * Used for statuses 105 and 110: animates from the drawn value down to 0 over 100 ms with the
     * decelerate curve.
     */
    private void animateProgressToZero() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        mProgressAnimator = ObjectAnimator.ofFloat(mProgressView, "progress",
                mProgressView.getProgress(), 0);
        mProgressAnimator.setDuration(PROGRESS_ANIMATION_TIME);
        mProgressAnimator.setInterpolator(mDecelerateInterpolator);
        mProgressAnimator.start();
        HwShareLog.logDetail(TAG, "progressAnimator start" );
    }

    /**
     * Sets the title from the display name, then chooses the avatar from the device type.
     */
    private void setSendDevice(NearByDeviceEx device) {
        setTitle(ShareUiUtils.getDeviceDisplayName(mContext, device));
        int deviceType = device.getNearbyDevice().getDeviceType();
        HwShareLog.logDetail(TAG, "deviceType = ", deviceType);
        loadAvatar(device, deviceType);
    }

    /**
     * The avatar string is a file name opened through openFileInput, and the stream is closed by
     * try-with-resources. The default avatar is used instead when the name is null, the bitmap
     * decodes to null, no custom view is available, or an IOException or IllegalArgumentException
     * is thrown.
     */
    private void loadAvatar(NearByDeviceEx device, int deviceType) {
        String avatar = device.getAvatar();
        HwShareLog.logError(TAG, "avatar = ", avatar);
        if (avatar != null) {
            try (FileInputStream fs = mContext.openFileInput(avatar)) {
                Bitmap bm = BitmapFactory.decodeStream(fs);
                if (bm != null) {
                    // If findViewStub yields nothing, orElse keeps the view held from an earlier
                    // call, so repeated device updates reuse it.
                    mCustomIconView = (View) ShareUiUtils
                            .findViewStub(R.id.custom_user_icon, this)
                            .orElse(mCustomIconView);
                    if (mCustomIconView != null) {
                        showCustomAvatar(bm, deviceType);
                        // Returning here skips the default avatar below.
                        return;
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                HwShareLog.logError(TAG, "setAvatar Exception: " + e.getMessage());
            }
        }
        setDefaultAvatar(deviceType);
    }

    /**
     * Picks a default icon by type: 3 uses the default_user_icon_com stub, 4 the tv stub, 5 the
     * pad stub, and any other value the plain one. Each branch keeps its own field so
     * showCustomAvatar can hide the matching view later. A missing view returns early, before the
     * custom avatar and badge are hidden.
     */
    private void setDefaultAvatar(int deviceType) {
        UserIconView icon;
        if (deviceType == 3) {
            mPcIconView = (View) ShareUiUtils
                    .findViewStub(R.id.default_user_icon_com, this)
                    .orElse(mPcIconView);
            if (mPcIconView == null) {
                HwShareLog.logWarn(TAG, "mPcIconView is null");
                return;
            }
            mPcIconView.setContentDescription(
                    getResources().getString(R.string.device_type_pc));
            ShareUiUtils.setViewVisibility(mPcIconView, View.VISIBLE);
            icon = mPcIconView.findViewById(R.id.icon_com_view);
        } else if (deviceType == 4) {
            mTvIconView = (View) ShareUiUtils
                    .findViewStub(R.id.default_user_icon_tv, this)
                    .orElse(mTvIconView);
            if (mTvIconView == null) {
                HwShareLog.logWarn(TAG, "mTvIconView is null");
                return;
            }
            mTvIconView.setContentDescription(
                    getResources().getString(R.string.device_type_tv));
            ShareUiUtils.setViewVisibility(mTvIconView, View.VISIBLE);
            icon = mTvIconView.findViewById(R.id.icon_tv_view);
        } else if (deviceType == 5) {
            mPadIconView = (View) ShareUiUtils
                    .findViewStub(R.id.default_user_icon_pad, this)
                    .orElse(mPadIconView);
            if (mPadIconView == null) {
                HwShareLog.logWarn(TAG, "mPadIconView is null");
                return;
            }
            mPadIconView.setContentDescription(
                    getResources().getString(R.string.device_type_pad));
            ShareUiUtils.setViewVisibility(mPadIconView, View.VISIBLE);
            icon = mPadIconView.findViewById(R.id.icon_pad_view);
        } else {
            mDefaultIconView = (View) ShareUiUtils
                    .findViewStub(R.id.default_user_icon, this)
                    .orElse(mDefaultIconView);
            if (mDefaultIconView == null) {
                HwShareLog.logWarn(TAG, "mDefaultIconView is null");
                return;
            }
            mDefaultIconView.setContentDescription(
                    getResources().getString(R.string.device_type_phone));
            ShareUiUtils.setViewVisibility(mDefaultIconView, View.VISIBLE);
            icon = mDefaultIconView.findViewById(R.id.icon_default_view);
        }
        // Colour changes reported by the icon reach the controller through IconColorListenerImpl.
        icon.setClickListener(mIconColorListener);
        // Hides a custom avatar left from an earlier device that had one; the small badge is only
        // shown with custom avatars.
        ShareUiUtils.setViewVisibility(mCustomIconView, View.GONE);
        mSmallIconLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the bitmap in the custom avatar with the type badge, then hides only the default view
     * for this device type; a default view of another type that was inflated earlier keeps its
     * visibility.
     */
    private void showCustomAvatar(Bitmap bm, int deviceType) {
        mCustomIconView.setVisibility(View.VISIBLE);
        UserIconAvatarView icon = mCustomIconView
                .findViewById(R.id.custom_user_icon_avatar);
        icon.setCircleImageBitmap(bm);
        icon.setClickListener(mIconColorListener);
        setSmallIcon(deviceType);
        mSmallIconLayout.setVisibility(View.VISIBLE);
        if (deviceType == 3) {
            ShareUiUtils.setViewVisibility(mPcIconView, View.GONE);
        } else if (deviceType == 4) {
            ShareUiUtils.setViewVisibility(mTvIconView, View.GONE);
        } else if (deviceType == 5) {
            ShareUiUtils.setViewVisibility(mPadIconView, View.GONE);
        } else {
            ShareUiUtils.setViewVisibility(mDefaultIconView, View.GONE);
        }
    }

    /**
     * Uses the same 3, 4, 5 and other mapping as setDefaultAvatar to choose the badge drawable and
     * description, then attaches mSmallIconColorListener to the view inside the badge layout.
     */
    private void setSmallIcon(int deviceType) {
        if (deviceType == 3) {
            mSmallIconView.setImageResource(R.drawable.ic_pc_icon);
            mSmallIconView.setContentDescription(
                    getResources().getString(R.string.device_type_pc));
        } else if (deviceType == 4) {
            mSmallIconView.setImageResource(R.drawable.ic_tv_icon);
            mSmallIconView.setContentDescription(
                    getResources().getString(R.string.device_type_tv));
        } else if (deviceType == 5) {
            mSmallIconView.setImageResource(R.drawable.ic_pad_icon);
            mSmallIconView.setContentDescription(
                    getResources().getString(R.string.device_type_pad));
        } else {
            mSmallIconView.setImageResource(R.drawable.ic_phone_icon);
            mSmallIconView.setContentDescription(
                    getResources().getString(R.string.device_type_phone));
        }
        UserIconView smallIconView = mSmallIconLayout
                .findViewById(R.id.user_icon_small_view);
        smallIconView.setSmallIconClickListener(mSmallIconColorListener);
    }

    /**
     * The larger bottom-sheet text size is applied only while mShareFromThird is true, so
     * setShareFromeThird must come before setNearByDevice. Clearing the flag later does not
     * restore the size.
     */
    private void setTitle(CharSequence title) {
        if (mTitleView == null) {
            HwShareLog.logError(TAG, "user title is empty");
            return;
        }
        mTitleView.setText(title);
        if (mShareFromThird) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.hwbottomsheet_device_title_size));
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateIconMargins();
        updateWidth();
        updateLayoutSizes();
    }

    @Override
    protected void onFinishInflate() {
        HwShareLog.logDetail(TAG, "onFinishInflate" );
        super.onFinishInflate();
        mTitleView = findViewById(R.id.user_title);
        mContentView = findViewById(R.id.user_content);
        mUserIcon = findViewById(R.id.user_icon);
        mBigIconLayout = findViewById(R.id.user_icon_big);
        mProgressView = findViewById(R.id.user_progress);
        mCircleView = findViewById(R.id.user_circle);
        mIconSetLayout = findViewById(R.id.user_icon_set);
        mInfoSetLayout = findViewById(R.id.user_info_set);
        mSmallIconView = findViewById(R.id.user_icon_small);
        mTickImage = findViewById(R.id.tick_image);
        mSmallIconLayout = (RelativeLayout) findViewById(R.id.user_icon_small_layout);
        mClickLayout = (RelativeLayout) findViewById(R.id.click_layout);
        // Clicks are taken on mClickLayout, not on the whole item.
        mClickLayout.setOnClickListener(v -> onClickItem());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasuredWidth, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = mMeasuredWidth;
        setLayoutParams(params);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mUserIcon != null) {
            mClickLayout.setClickable(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Arms the one-time warning path in canStartSend.
     */
    public void setIsDangerous(boolean isDangerous) {
        HwShareLog.logDetail(TAG, "setIsDangerous", isDangerous);
        mIsDangerous = isDangerous;
    }

    void setItemClickListener(ShareController listener) {
        mItemClickListener = listener;
    }

    /**
     * Read by onMeasure, which forces this width.
     */
    void setMeasuredWidth(int measuredWidth) {
        this.mMeasuredWidth = measuredWidth;
    }

    public void setShareDirectArrival(boolean shareDirectArrival) {
        HwShareLog.logDetail(TAG, "setShareDirectArrivalboolea", shareDirectArrival);
        this.mShareDirectArrival = shareDirectArrival;
    }

    public void setShareForAging(boolean agingShare) {
        HwShareLog.logDetail(TAG, "setShareForAging", agingShare);
        mShareForAging = agingShare;
    }

    /**
     * Affects title size only if it is called before setNearByDevice, and affects later status
     * text size.
     */
    public void setShareFromeThird(boolean shareFromeThird) {
        HwShareLog.logDetail(TAG, "setShareFromeThird", shareFromeThird);
        mShareFromThird = shareFromeThird;
    }

    /**
     * statusProvider must be non-null. isReady is read once, here. updateWidth writes into
     * getLayoutParams(), so the view needs layout params by this point.
     */
    void setViewStatusInterface(ShareCheckable statusProvider) {
        this.mStatusProvider = statusProvider;
        mIsInGallery = mStatusProvider.isReady();
        HwShareLog.logDetail(TAG, "mIsInGallery: ", mIsInGallery);
        updateIconMargins();
        updateWidth();
        updateLayoutSizes();
    }

    /**
     * In aging mode both margins are left untouched. Otherwise only the top margins of the icon
     * set and info set are replaced from dimensions, and only when the parent uses RelativeLayout
     * params; left, right and bottom margins are kept.
     */
    private void updateIconMargins() {
        if ((mIconSetLayout != null) && !mShareForAging) {
            int marginTop = mContext.getResources()
                    .getDimensionPixelOffset(R.dimen.user_list_view_iconset_margintop);
            ViewGroup.LayoutParams iconSetLayoutParams = mIconSetLayout.getLayoutParams();
            if (iconSetLayoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams iconSetRL = (RelativeLayout.LayoutParams) iconSetLayoutParams;
                iconSetRL.setMargins(
                    iconSetRL.leftMargin, marginTop, iconSetRL.rightMargin, iconSetRL.bottomMargin);
                mIconSetLayout.setLayoutParams(iconSetRL);
            }
        }
        if ((mInfoSetLayout != null) && !mShareForAging) {
            int marginTop =
                    mContext.getResources().getDimensionPixelOffset(R.dimen.user_name_margintop);
            ViewGroup.LayoutParams iconSetLayoutParams = mInfoSetLayout.getLayoutParams();
            if (iconSetLayoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams iconSetRL = (RelativeLayout.LayoutParams) iconSetLayoutParams;
                iconSetRL.setMargins(
                    iconSetRL.leftMargin, marginTop, iconSetRL.rightMargin, iconSetRL.bottomMargin);
                mInfoSetLayout.setLayoutParams(iconSetRL);
            }
        }
    }

    private void init(Context context) {
        // interpolator resource ids
        mAccelerateInterpolator = AnimationUtils.loadInterpolator(context, R.interpolator.cubic_standard);

        mDecelerateInterpolator = AnimationUtils.loadInterpolator(context, R.interpolator.cubic_decelerate);
        // Kept for resources, file access and Toasts throughout the class.
        mContext = context;
        initStatusSet();
        // Created once and shared by every icon view this item sets up.
        mIconColorListener = new IconColorListenerImpl();
        mSmallIconColorListener = new SmallIconColorListenerImpl();
    }

    /**
     * Returns true when a click must not start a send, checked in order: hotspot enabled sets
     * status 106 and shows a Toast; a device the controller reports as not selected sets 106
     * silently; an unconfirmed dangerous device opens the tip. For a dangerous device the first
     * click returns true, and the second passes because mDangerousConfirmed is then set.
     */
    private boolean canStartSend() {
        if (WifiUtil.isWifiApEnabled(mContext)) {
            HwShareLog.logDetail(TAG, "ap on");
            Toast.makeText(mContext, R.string.close_ap_tips, Toast.LENGTH_LONG).show();
            setStatus(106, 0, 0);
            return true;
        }
        if (!mItemClickListener.isDeviceSelected(mNearByDevice)) {
            setStatus(106, 0, 0);
            return true;
        }
        if (mIsDangerous) {
            HwShareLog.logDetail(TAG, "click dangerous device");
            if (!mDangerousConfirmed) {
                mDangerousConfirmed = true;
                ShareUtils.jumpToFakeDeviceTip(
                        mContext, ShareUiUtils.getDeviceDisplayName(mContext, mNearByDevice));
                return true;
            }
        }
        return false;
    }

    /**
     * Without a listener a click does nothing. The statuses in mStatusSet start a send; 111 only
     * logs; 102, 103 and 108, the same three isSending accepts, send 201 to the controller; any
     * other value logs a warning. Unless sharing from a third party, the hint text is then hidden.
     */
    private void onClickItem() {
        if (mItemClickListener != null) {
            switch (mStatus) {
                case 101:
                case 104:
                case 105:
                case 106:
                case 107:
                case 109:
                case 110:
                case 112:
                case 113:
                case 114:
                case 11004:
                    handleSendClick();
                    break;
                case 111:
                    HwShareLog.logDetail(TAG, "onClick:sending in queue");
                    break;
                case 102:
                case 103:
                case 108:
                    HwShareLog.logDetail(TAG, "onClick", mStatus);
                    mItemClickListener
                            .updateDeviceState(mNearByDevice, 201);
                    break;
                default:
                    HwShareLog.logWarn(TAG, "onClick:" + mStatus);
                    break;
            }
            if (!mShareFromThird) {
                RemindTextRefresh.getInstance().hideHintText();
            }
        }
    }

    /**
     * A device supports direct arrival only with nearbyVersion at least 7 and a type other than 3
     * or 4. For example, version 8 with type 4 is rejected while direct-arrival mode is on: a
     * Toast is shown and the status becomes 106. Otherwise the controller gets 200, the status
     * becomes 108, and the ring is set to 0 without animation.
     */
    private void handleSendClick() {
        HwShareLog.logDetail(TAG, "onClick:", mStatus);
        if (canStartSend()) {
            HwShareLog.logDetail(TAG, "stop send" );
            return;
        }
        int deviceType = mNearByDevice.getNearbyDevice().getDeviceType();
        int nearbyVersion = mNearByDevice.getNearbyDevice().getNearbyVersion();
        boolean v7Enable = nearbyVersion >= 7;
        boolean supportDirectArrival = v7Enable && (deviceType != 4) && (deviceType != 3);
        if (mShareDirectArrival && !supportDirectArrival) {
            HwShareLog.logDetail(TAG, "device can not support DA", deviceType, nearbyVersion);
            String tip = mContext.getResources().getString(R.string.unsupport_receive_fa_tip);
            Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
            setStatus(106, 0, 0);
            return;
        }
        mItemClickListener.updateDeviceState(mNearByDevice, 200);
        setStatus(108, 0, 0);
        // Own shares set the primary hint; third-party shares set the secondary hint and, in aging
        // mode, also make the content line visible.
        if (!mShareFromThird) {
            RemindTextRefresh.getInstance()
                    .setPrimaryText(mContentView.getResources()
                            .getText(R.string.click_user_icon_to_cancel_share));
        } else {
            if (mShareForAging) {
                mContentView.setVisibility(View.VISIBLE);
            }
            RemindTextRefresh.getInstance()
                    .setSecondaryText(mContentView.getResources()
                            .getText(R.string.click_user_icon_to_cancel_share));
        }
        mProgressView.setProgress(0);
    }

    /**
     * True for the three statuses that onClickItem routes to state 201.
     */
    public boolean isSending() {
        return (mStatus == 102)
                || (mStatus == 103)
                || (mStatus == 108);
    }

    /**
     * A non-zero colour already stored on the previous device wins over the color argument; 0
     * counts as unset. For example, an old color of 0, an old small colour of 5 and a color of 9
     * give 9 and 5. A null device is ignored and changes nothing.
     */
    public void setDeviceColor(NearByDeviceEx device, int color) {
        if (device == null) {
            return;
        }
        int defaultColor = color;
        int defaultSmallColor = color;
        if (mNearByDevice != null) {
            defaultColor = (mNearByDevice.getColor() == 0) ? color : mNearByDevice.getColor();
            defaultSmallColor = (mNearByDevice.getSmallIconColor() == 0) ? color
                    : mNearByDevice.getSmallIconColor();
        }
        device.setSmallIconColor(defaultSmallColor);
        setNearByDevice(device, defaultColor);
    }

    /**
     * Any non-zero flag discards the call. Status 9 carries a speed in value: it is dropped while
     * mStatus is in mStatusSet, and otherwise mStatus becomes 103 and value is shown as a rate.
     */
    void setStatus(int status, int value, int flag) {
        if (flag != 0) {
            return;
        }
        if (status == 9
                && mStatusSet.contains(mStatus)) {
            HwShareLog.logWarn(TAG, "mDeviceStatus in mStatusSet, status is STATUS_EVENT_SPEED");
            return;
        }
        // Runs before mStatus is reassigned, so it sees the incoming status; updateStatusText then
        // shows what it stored.
        updateStatusView(status);
        mStatus = (status == 9)
                ? 103 : status;
        updateStatusText(status, value);

        // Resolves the colour resource through the Theme_Emui theme so theme-dependent colours get
        // that theme's values.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(
                getContext(), R.style.Theme_Emui);
        int color = wrapper.getColor(mStatusColor);
        mContentView.setTextColor(color);

        // Only non-speed statuses with a non-zero value move the ring. For example, setStatus(103,
        // 45, 0) animates to 45 and setStatus(103, 100, 0) runs the completion sequence; a value
        // of 0 leaves the ring where it is.
        if ((value != 0) && (status != 9)) {
            setProgress(value);
        }
    }

    /**
     * Stores text and colour for each handled status, with side effects on some: 107 snaps the
     * ring to 0 and 105 and 110 animate it down. Statuses -1 and 106 share the failure text.
     * Unmatched values such as 101 or 9 leave the previous text and colour.
     */
    private void updateStatusView(int status) {
        switch (status) {
            case 108:
                setStatusText(R.string.userlist_user_content_state_preparing,
                        R.color.attr_color);
                break;
            case 102:
                setStatusText(R.string.userlist_user_content_state_waiting, R.color.attr_color);
                break;
            case 103:
                setStatusText(R.string.userlist_user_content_state_sending, R.color.attr_color);
                break;
            case 104:
                setStatusText(R.string.userlist_user_content_state_reject,
                        R.color.attr_error_color);
                break;
            case -1:
            case 106:
                setStatusText(R.string.userlist_user_content_state_failure,
                        R.color.attr_error_color);
                break;
            case 107:
                setStatusText(R.string.userlist_user_content_state_success, R.color.attr_color);
                resetProgress();
                break;
            case 110:
                setStatusText(R.string.userlist_user_content_state_canceled_receiver,
                        R.color.attr_error_color);
                animateProgressToZero();
                break;
            case 111:
                setStatusText(R.string.userlist_user_content_state_send_queue,
                        R.color.attr_color);
                break;
            case 109:
                showConflictState();
                break;
            case 112:
            case 113:
            case 114:
                showStatusHint(status);
                break;
            case 105:
                setStatusText(R.string.userlist_user_content_state_canceled,
                        R.color.attr_error_color);
                animateProgressToZero();
                break;
            case 11004:
                setStatusText(R.string.click_to_continue_print_text, R.color.attr_error_color);
                break;
            default:
        }
    }

    /**
     * Handles 112 to 114; 113 sets the busy text with no Toast.
     */
    private void showStatusHint(int status) {
        switch (status) {
            case 112:
                showApBusyState();
                break;
            case 113:
                setStatusText(R.string.userlist_user_content_state_busy, R.color.attr_error_color);
                break;
            case 114:
                showFailureState();
                break;
            default:
                break;
        }
    }

    /**
     * Status 112 sets the failure text and shows a short Toast with the same Wi-Fi conflict string
     * as status 109.
     */
    private void showApBusyState() {
        setStatusText(R.string.userlist_user_content_state_failure,
                R.color.attr_error_color);
        Toast.makeText(mContext, R.string.error_dialogue_p2p_content_wifi_conflict_1,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Status 114 sets the busy text in the error colour and shows a short Toast with
     * close_peer_ap_tips.
     */
    private void showFailureState() {
        setStatusText(R.string.userlist_user_content_state_busy, R.color.attr_error_color);
        Toast.makeText(mContext, R.string.close_peer_ap_tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * Status 109 sets the busy text and shows the Wi-Fi conflict Toast.
     */
    private void showConflictState() {
        setStatusText(R.string.userlist_user_content_state_busy,
                R.color.attr_error_color);
        Toast.makeText(mContext, R.string.error_dialogue_p2p_content_wifi_conflict_1,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Only stores the text and colour; nothing changes on screen until updateStatusText and
     * setStatus apply them.
     */
    private void setStatusText(int stringId, int colorId) {
        mStatusText = getResources().getString(stringId);
        mStatusColor = colorId;
    }

    /**
     * For status 9, value is formatted with Formatter.formatFileSize and suffixed with "/s".
     * Status 103 with a value strictly between 0 and 100 returns before setting text, so ring
     * updates neither rewrite nor announce the sending text; 0 or 100 still set it.
     */
    private void updateStatusText(int status, int value) {
        HwShareLog.logDetail(TAG, "status:", status, "value:", value);
        if (mContentView == null) {
            return;
        }
        if (mShareForAging) {
            mContentView.setVisibility(View.VISIBLE);
        }
        if (status == 9) {
            mContentView.setText(Formatter.formatFileSize(mContext, value) + "/s");
        } else {
            if ((status == 103) && (value > 0) && (value < 100)) {
                return;
            }
            mContentView.setText(mStatusText);
            if (mShareFromThird) {
                mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
                	getResources().getDimension(R.dimen.hwbottomsheet_device_content_size));
            }
            // The three ignored statuses already show a Toast, so no announcement is made for
            // them.
            if (!ignoredStatuses.contains(status)) {
                announceForAccessibility(mStatusText);
            }
        }
    }

    /**
     * Overwrites the device's stored colour with the color argument, then refreshes the title and
     * avatar; a null device is ignored.
     */
    void setNearByDevice(NearByDeviceEx device, int color) {
        if (device == null) {
            return;
        }
        mNearByDevice = device;
        mNearByDevice.setColor(color);
        setSendDevice(device);
    }

    /**
     * Applies the item width dimension; onMeasure still forces mMeasuredWidth over it when
     * measuring.
     */
    void updateWidth() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int width = getContext().getResources()
                .getDimensionPixelSize(R.dimen.user_item_width);
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }

    /**
     * Stores the reported value as the device's small-icon colour and forwards it to the
     * controller. It is attached only during setNearByDevice, after mNearByDevice is assigned.
     */
    private class SmallIconColorListenerImpl implements ShareStatusCallback {
        @Override
        public void onStatus(int status) {
            mNearByDevice.setSmallIconColor(status);
            if (mItemClickListener != null) {
                mItemClickListener.setDeviceProgress(mNearByDevice, status);
            }
        }
    }

    /**
     * Same forwarding for the main icon, stored with setColor and sent through
     * updateDeviceProgress.
     */
    private class IconColorListenerImpl implements DeviceCallback {
        @Override
        public void onStatusChange(int status) {
            mNearByDevice.setColor(status);
            if (mItemClickListener != null) {
                mItemClickListener.updateDeviceProgress(mNearByDevice, status);
            }
        }

        /**
         * Removes the device through the controller only while the custom avatar view is visible;
         * with a default icon it does nothing.
         */
        @Override
        public void onDismiss() {
            if (mItemClickListener == null) {
                return;
            }
            if (!ShareUiUtils.isViewVisible(mCustomIconView)) {
                return;
            }

            mItemClickListener.removeDevice(mNearByDevice);
        }
    }
}
