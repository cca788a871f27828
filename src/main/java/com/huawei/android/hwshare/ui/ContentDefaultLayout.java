/*
 * Shows the idle share panel: a scan icon, a title, a retry text, and a help icon that opens a
 * find-more screen. After inflation it binds its child views and asks DeviceRestrictionManager
 * whether Bluetooth is disabled. Unless sharing is disabled or the layout is in third-interface
 * mode, it then starts a repeating pulse on the icon. A click stops the pulse, clears the
 * controller's share list and plays the scanning drawable; one second later a Handler switches
 * back to showScanningView, while showTurnScanView cancels that switch and shows the help prompt.
 * Window visibility changes re-read the disabled state and start or stop the pulse, and the inner
 * horizontal padding is computed from the measured width in posted runnables.
 */
package com.huawei.android.hwshare.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

/**
 * Default content layout with the scan icon, title and prompt text.
 */

public class ContentDefaultLayout extends RelativeLayout {
    private static final String TAG = "DefaultLayout";
    private Context mContext;
    /**
     * False when built from code; from XML it comes from ShareUtils.isShareFromThird.
     * When true, the third-interface prompt views are used and the pulse animation never starts.
     */
    private final boolean isThirdInterface;
    private TextView mTitle;
    private TextView mContent;
    private ImageView mIcon;
    private ImageView mHelpChannelIcon;
    private ImageView mHelpChannelThirdIcon;
    private final DeviceRestrictionManager mDeviceRestrictionManager =
        new DeviceRestrictionManager();
    /**
     * Receives clearShareList on the first handled click; when null, clicks skip that step but
     * still play the scanning drawable.
     */
    private ShareController mIconClickListener;
    /**
     * Pulse set built by createPulseAnimation on the first startScanAnimation and reused
     * afterwards; it stays null until then, which stopScanAnimation allows for.
     */
    private AnimatorSet mAnimatorSet;
    private ShareCheckable mViewStatus;
    private ImageView mScaleImageView;
    private RelativeLayout mDefaultLayout;
    private RelativeLayout mConnectStepLayoutThird;
    private RelativeLayout mConnectStepLayout;
    /**
     * Mirrors the last window visibility: true only when the window reported VISIBLE.
     */
    private boolean mIsVisibilityChange = true;
    /**
     * Cached result of isShareDisabled, refreshed on inflate and on every window visibility
     * change; it gates the pulse, clickability, content text and text alpha.
     */
    private boolean mIsDisable;
    /**
     * Clickability requested by callers, kept apart from the enabled state so setEnabled can
     * reapply it.
     */
    private volatile boolean mIsClickable;
    /**
     * Set by the first handled click so later clicks skip clearing the share list and the zoom;
     * showScanningView and showTurnScanView reset it.
     */
    private boolean mIsIconClicked;
    private boolean mDirectArrival;
    /**
     * Chooses between the aging and normal item width rounding in computeHorizontalPadding.
     */
    private boolean mIsForAging;
    /**
     * Copied from ShareCheckable.isReady when the status interface is attached.
     */
    private boolean mIsInGrallery;
    private boolean mShareViaHmFa;

    /**
     * onFinishInflate runs only after XML inflation, so a code-built instance has no child views
     * bound by it.
     */
    public ContentDefaultLayout(Context context) {
        super(context);
        mContext = context;
        isThirdInterface = false;
    }

    public ContentDefaultLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentDefaultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        isThirdInterface = ShareUtils.isShareFromThird(context, attrs);
    }

    /**
     * A true result means the panel starts disabled: no pulse, not clickable, the disabled text
     * and dimmed title and content.
     */
    private boolean isShareDisabled() {
        return mDeviceRestrictionManager.isBluetoothDisabled(null);
    }

    /**
     * Builds one 2000 ms cycle in which X and Y scale go 1.0 to 1.1 and back while alpha goes 0.5
     * to 1.0 and back, all three together and repeating forever; it only builds and stores the
     * set, and the caller starts it.
     */
    private void createPulseAnimation(ImageView imageView) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0F,
                1.1f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0F,
                1.1f, 1.0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(imageView, "alpha", 0.5F,
                1.0f, 0.5f);
        scaleXAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnim.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
        mAnimatorSet.setDuration(2000);
    }

    /**
     * Resolves the theme attribute to a resource id, then tints the drawable with that color, so
     * the attribute must resolve to a color resource; a null context leaves the drawable untinted.
     */
    private void tintDrawable(Drawable imageDrawable, Context context, int tint) {
        HwShareLog.logDetail(TAG, "setButtonColor");
        if (context == null) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        Resources res = context.getResources();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(tint, typedValue, true);
        imageDrawable.setTint(res.getColor(typedValue.resourceId));
    }

    /**
     * Hides the help icon and drops the START_OF rule so the tip layout is no longer placed before
     * the help layout; if the params are not RelativeLayout params it only logs, and the icon
     * stays hidden.
     */
    private void hidePromptNormal() {
        mHelpChannelIcon.setVisibility(GONE);
        ViewGroup.LayoutParams layoutParams = mConnectStepLayout.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            HwShareLog.logWarn(TAG, "fail to remove prompt image of normal interface");
            return;
        }
        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) layoutParams;
        relative.removeRule(RelativeLayout.START_OF);
        mConnectStepLayout.setLayoutParams(relative);
    }

    /**
     * Third-interface counterpart of hidePromptNormal, acting on the third help icon and tip
     * layout.
     */
    private void hidePromptThird() {
        mHelpChannelThirdIcon.setVisibility(GONE);
        ViewGroup.LayoutParams layoutParams = mConnectStepLayoutThird.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            HwShareLog.logWarn(TAG, "fail to remove prompt image of third interface");
            return;
        }
        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) layoutParams;
        relative.removeRule(RelativeLayout.START_OF);
        mConnectStepLayoutThird.setLayoutParams(relative);
    }

    /**
     * Disabled sharing gets the disabled text, otherwise the retry prompt; callers run it whenever
     * mIsDisable may have changed.
     */
    private void updateContentText() {
        String retryContent = mIsDisable ? getResources().getString(R.string.text_wlandirect01)
                : getResources().getString(R.string.open_share_again);
        mContent.setText(retryContent);
    }

    /**
     * Shows the help icon tinted with the theme's colorSecondary and makes it open
     * FindMoreActivity. It then anchors the tip layout to the start of layout_help_channel so the
     * two sit side by side; hidePromptNormal removes the rule again.
     */
    private void showPromptNormal() {
        mHelpChannelIcon.setVisibility(VISIBLE);
        mHelpChannelIcon.setImageResource(R.drawable.ic_about);
        tintDrawable((mHelpChannelIcon.getDrawable()), getContext(),
                android.R.attr.colorSecondary);
        mHelpChannelIcon.setOnClickListener((View image) -> {
            FindMoreActivity.start(getContext());
        });
        ViewGroup.LayoutParams layoutParams = mConnectStepLayout.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            HwShareLog.logWarn(TAG, "fail to set prompt image of normal interface");
            return;
        }
        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) layoutParams;
        relative.addRule(RelativeLayout.START_OF, R.id.layout_help_channel);
        mConnectStepLayout.setLayoutParams(relative);
    }

    /**
     * Same as showPromptNormal for the third interface, except that the click goes through FaUtils
     * when sharing via HmFa and otherwise logs mDirectArrival and opens FindMoreActivity.
     */
    private void showPromptThird() {
        mHelpChannelThirdIcon.setVisibility(VISIBLE);
        mHelpChannelThirdIcon.setImageResource(R.drawable.ic_about);
        tintDrawable((mHelpChannelThirdIcon.getDrawable()), getContext(),
                android.R.attr.colorSecondary);
        mHelpChannelThirdIcon.setOnClickListener((View image) -> {
            if (mShareViaHmFa) {
                FaUtils.startFindMoreActivity(getContext(), mShareViaHmFa);
            } else {
                HwShareLog.logDetail(TAG, "the current page is direct arrival : ",
                        mDirectArrival);
                FindMoreActivity.start(getContext());
            }
        });
        ViewGroup.LayoutParams layoutParams = mConnectStepLayoutThird.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            HwShareLog.logWarn(TAG, "fail to set prompt image of third interface");
            return;
        }
        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) layoutParams;
        relative.addRule(RelativeLayout.START_OF, R.id.layout_help_channel_third);
        mConnectStepLayoutThird.setLayoutParams(relative);
    }

    /**
     * Builds a new one-shot set on each call that zooms the background image from scale 1.0 to 1.5
     * over 1000 ms.
     */
    private void startScaleAnimation() {
        ObjectAnimator scaleXAnim =
                ObjectAnimator.ofFloat(mScaleImageView, "scaleX", 1.0F, 1.5f);
        ObjectAnimator scaleYAnim =
                ObjectAnimator.ofFloat(mScaleImageView, "scaleY", 1.0F, 1.5f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * Skipped when sharing is disabled or in third-interface mode; it builds the pulse on first
     * use and leaves a running set alone rather than restarting it mid-cycle.
     */
    private void startScanAnimation() {
        if (mIsDisable || isThirdInterface) {
            return;
        }
        if (mAnimatorSet != null) {
            if (!mAnimatorSet.isRunning()) {
                mAnimatorSet.start();
            }
        } else {
            createPulseAnimation(mIcon);
            mAnimatorSet.start();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final int paddingStart = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.default_layout_padding_start);
        setPaddingRelative(paddingStart, getPaddingTop(), paddingStart,
                getPaddingBottom());
        // Posted because computeHorizontalPadding reads getMeasuredWidth, which reflects the new
        // configuration only after the view is measured again.
        post(() -> {
            mDefaultLayout.setPadding(computeHorizontalPadding(true), getPaddingTop(),
                    computeHorizontalPadding(false), getPaddingBottom());
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every other method here dereferences these child views, so none of them may run before
        // inflation finishes.
        mTitle = findViewById(R.id.text_title);
        mContent = findViewById(R.id.text_content);
        mIcon = findViewById(R.id.ic_share_button);
        mScaleImageView = findViewById(R.id.scale_background_imageview);
        mDefaultLayout = findViewById(R.id.layout_default);
        mConnectStepLayoutThird = findViewById(R.id.layout_tip_text_third);
        mConnectStepLayout = findViewById(R.id.layout_tip_text);
        mHelpChannelThirdIcon = findViewById(R.id.ic_help_channel_third);
        mHelpChannelIcon = findViewById(R.id.ic_help_channel);
        // Initial disabled state; startScanAnimation at the end of this method relies on it.
        mIsDisable = isShareDisabled();
        HwShareLog.logDetail(TAG, "shareDisable = ", mIsDisable);
        // clickListener is a field initializer, so it is already set by the time inflation
        // finishes.
        setOnClickListener(clickListener);
        // The measured width is still zero during inflation, hence the post.
        post(() -> {
            mDefaultLayout.setPadding(computeHorizontalPadding(true), getPaddingTop(),
                    computeHorizontalPadding(false), getPaddingBottom());
        });
        // start the icon's own animation if its drawable has one
        if (mIcon.getDrawable() instanceof Animatable) {
            HwShareLog.logDetail(TAG, "onFinishInflate mIconView = ", mIcon.getDrawable());
            ((Animatable) (mIcon.getDrawable())).start();
        }
        startScanAnimation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            mIsVisibilityChange = true;
        } else {
            mIsVisibilityChange = false;
        }
        HwShareLog.logDetail(TAG, "mIsVisibilityChange", mIsVisibilityChange);
        // check whether the start condition changes before the user re-enter the interface
        mIsDisable = isShareDisabled();
        // Disabled sharing makes the whole panel unclickable.
        setClickable(!mIsDisable);
        updateContentText();
        if (mIsDisable || !mIsVisibilityChange) {
            stopScanAnimation();
        } else {
            startScanAnimation();
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        mIsClickable = clickable;
        super.setClickable(mIsClickable && isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        HwShareLog.logDetail(TAG, "setEnabled = ", enabled);
        // super.setClickable is used so that mIsClickable keeps the caller's request instead of
        // being overwritten.
        super.setClickable(mIsClickable && enabled);
        super.setEnabled(enabled);
    }

    public void setIconClickListener(ShareController iconClickListener) {
        mIconClickListener = iconClickListener;
    }

    public void setShareDirectArrival(boolean shareDirectArrival) {
        mDirectArrival = shareDirectArrival;
    }

    public void setShareForAging(boolean shareForAging) {
        mIsForAging = shareForAging;
        HwShareLog.logDetail(TAG, "mIsForAging: ", mIsForAging);
    }

    public void setShareHmFa(boolean sharedViaHmFa) {
        mShareViaHmFa = sharedViaHmFa;
    }

    /**
     * viewStatus must be non-null, since isReady is called on it at once; the outer padding is
     * also reset here.
     */
    void setViewStatusInterface(ShareCheckable viewStatus) {
        mViewStatus = viewStatus;
        mIsInGrallery = mViewStatus.isReady();
        HwShareLog.logDetail(TAG, "mIsInGrallery: ", mIsInGrallery);
        updatePadding();
    }

    /**
     * end() rather than cancel() moves the animators to their final values, leaving the icon at
     * scale 1.0 and alpha 0.5, so callers that want full opacity set the alpha afterwards.
     */
    private void stopScanAnimation() {
        if (mAnimatorSet == null) {
            return;
        }
        if (mAnimatorSet.isRunning()) {
            mAnimatorSet.end();
        }
    }

    /**
     * Applies the same start dimension to both sides.
     */
    private void updatePadding() {
        final int paddingStart = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.default_layout_padding_start);
        setPaddingRelative(paddingStart, getPaddingTop(), paddingStart,
                getPaddingBottom());
    }

    /**
     * Spreads item-width slots evenly: it estimates how many user items fit between the paddings,
     * subtracts that many app item widths, splits the rest into count+1 gaps and adds the side's
     * icon padding. For example, a width of 1000 with paddings of 40 and 40 and a count of 4 with
     * an item width of 180 leaves 920-720=200, giving a gap of 40; an icon padding of 8 then
     * yields 48.
     */
    private int computeHorizontalPadding(boolean isStart) {
        final int paddingStart = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.default_layout_padding_start);
        final int paddingEnd = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.default_layout_padding_end);
        final int userListMoreColumnCount = ShareUiUtils
                .getCodeForMode(getResources().getConfiguration().orientation);
        int maxContentLayoutCounter = ShareUiUtils.roundFloatToInt(
                (getMeasuredWidth() - paddingStart - paddingEnd) / getResources().getDimension(
                        R.dimen.user_item_width), mIsForAging);
        // A zero or negative estimate, as when the view is not yet measured, falls back to the
        // orientation's column code.
        if (maxContentLayoutCounter <= 0) {
            maxContentLayoutCounter = userListMoreColumnCount;
        }
        int itemSpace = getMeasuredWidth() - paddingStart - paddingEnd -
                getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.resolver_app_item_width) * maxContentLayoutCounter;
        // There are count+1 gaps: one before each item and one after the last.
        itemSpace = itemSpace / (maxContentLayoutCounter + 1);
        final int contentPadding = isStart ? getContext().getResources()
                .getDimensionPixelOffset(R.dimen.resolver_app_icon_padding_start)
                : getContext().getResources()
                        .getDimensionPixelOffset(R.dimen.resolver_app_icon_padding_end);
        // A negative result, when the items are wider than the space, is clamped to 0.
        return Math.max(itemSpace + contentPadding, 0);
    }

    public void showScanningView() {
        // Cancelling first keeps a click's pending runnable from running this a second time after
        // a direct call.
        handler.removeCallbacks(showScanningRunnable);
        mIcon.setImageDrawable(mContext.getDrawable(R.drawable.img_scan_icon));
        mTitle.setText(getResources().getString(R.string.default_content_disabled_title_1));
        // Title and content drop to 0.7 alpha while sharing is disabled.
        mTitle.setAlpha(mIsDisable ? 0.7f : 1.0f);
        mContent.setAlpha(!mIsDisable ? 1.0f : 0.7f);
        updateContentText();
        mContent.setVisibility(VISIBLE);
        post(() -> {
            mDefaultLayout.setPadding(computeHorizontalPadding(true), getPaddingTop(),
                    computeHorizontalPadding(false), getPaddingBottom());
        });
        // reset the status and start scanning
        setClickable(!mIsDisable);
        mIsIconClicked = false;
        startScanAnimation();
        if (isThirdInterface) {
            hidePromptThird();
        } else {
            hidePromptNormal();
        }
    }

    public void showTurnScanView() {
        // The pulse ends at alpha 0.5, so full opacity is restored next.
        stopScanAnimation();
        mIcon.setAlpha(1.0f);
        // Cancels the delayed switch back to scanning so it cannot overwrite the turn-scan state.
        handler.removeCallbacks(showScanningRunnable);
        // only needs to start or refresh animation if the current icon does not play
        if (!(mIcon.getDrawable() instanceof Animatable)
                || !((Animatable) mIcon.getDrawable()).isRunning()) {
            // Calling stop before start makes the newly set drawable play from its first frame.
            mIcon.setImageDrawable(mContext.getDrawable(R.drawable.scan_icon_scanning_anim));
            ((Animatable) mIcon.getDrawable()).stop();
            ((Animatable) mIcon.getDrawable()).start();
        }
        mTitle.setText(getResources().getString(R.string.default_content_disabled_title_1));
        mContent.setText(getResources().getString(R.string.hw_share_third_text_turn_scan));
        if (isThirdInterface) {
            showPromptThird();
        } else {
            showPromptNormal();
        }
        // The panel stays unclickable in this state until showScanningView re-enables it.
        setClickable(false);
        mIsIconClicked = false;
        mScaleImageView.setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);
        mContent.setVisibility(VISIBLE);
    }

    private class ScanClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            HwShareLog.logDetail(TAG, "onClick iconClickListen = ",
                    mIsIconClicked);
            // Runs only on the first click with a controller: the pulse is ended and opacity is
            // restored, the share list is cleared and the background zooms; mIsIconClicked then
            // blocks this until a view switch resets it.
            if (mIconClickListener != null && !mIsIconClicked) {
                stopScanAnimation();
                mIcon.setAlpha(1.0f);
                mIconClickListener.clearShareList();
                startScaleAnimation();
                mIsIconClicked = true;
            }
            // nothing to do while the scanning animation is still running
            if (mIcon.getDrawable() instanceof Animatable
                    && ((Animatable) mIcon.getDrawable()).isRunning()) {
                HwShareLog.logDetail(TAG, "anim running, return");
                return;
            }
            // Reached only when the scanning drawable is idle, so each such click schedules one
            // switch back to showScanningView 1000 ms later.
            mIcon.setImageDrawable(mContext.getDrawable(R.drawable.scan_icon_scanning_anim));
            HwShareLog.logDetail(TAG, "notRunning onClick " +
                    "iconClickListen = ", mIsIconClicked);
            ((Animatable) mIcon.getDrawable()).stop();
            ((Animatable) mIcon.getDrawable()).start();
            HwShareLog.logDetail(TAG, "click to showScanningView");
            handler.postDelayed(showScanningRunnable, 1000);
        }
    }

    /**
     * Created on the thread that constructs the view, so delayed runnables run on that thread's
     * Looper.
     */
    private Handler handler = new Handler();
    /**
     * Field initializers run during construction, before onFinishInflate registers this listener.
     */
    private View.OnClickListener clickListener = new ScanClickListener();
    private Runnable showScanningRunnable = () -> {
        showScanningView();
        HwShareLog.logDetail(TAG, "showScanningView end");
    };
}
