/*
 * Floating ball shown in its own window, holding one device item with progress and a failed badge;
 * it can be dragged and slides to the left or right edge its centre is nearest to when released.
 * Its WindowManager.LayoutParams are changed in place and pushed with updateViewLayout, and each
 * settled position is also handed to FloatWindowManager. The touch listener tracks the drag,
 * updateFinalPosition clamps y, and slideTo animates x to the value from computeEdgeX, with the
 * last frame restoring the docked background. y is also kept as a fraction of screen height so
 * configuration changes and rotations can rebuild sizes, background and position. setParams must
 * be called before positions can be reset or updated, because the constructor uses its params only
 * to compute a start position.
 */
package com.huawei.android.hwshare.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.FloatBallViewUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.android.util.HwNotchSizeUtil;

import java.lang.reflect.Field;

public class FloatBallView extends LinearLayout {
    /**
     * Color resource for the 1-pixel stroke drawn around every ball background.
     */
    private static final int DEFAULT_FLOAT_APP_ICON_COLOR = R.color.colorForegroundInverse;

    /**
     * Fill color resource for the backgrounds; onConfigurationChanged re-reads it when the UI mode
     * changes.
     */
    private static final int DEFAULT_FLOAT_BAR_COLOR = R.color.emui_dialog_bg;


    /**
     * Resolved in pixels by getDefaultWidth and used as the corner radius of the backgrounds.
     */
    private static final int DEFAULT_FLOAT_VIEW_ROUND_DIMEN = R.dimen.float_ball_default_width;

    // Dock mode while the ball is being dragged
    private static final int DOCK_MODE_MOVE = 2;

    private static final String TAG = "FloatWindowView";

    /**
     * Static, so the rotation saved in onDetachedFromWindow is still there when the next
     * FloatBallView is built; computeLocationX compares it with the current rotation.
     */
    private static int savedRotation = 0;

    /**
     * Running edge slide; slideTo and resetPosition cancel it first so two animations do not write
     * mParams.x at once.
     */
    private ValueAnimator mPositionAnim;

    private AnimatorSet mShowAnim;

    private AnimatorSet mHideAnim;

    private FrameLayout mFloatBallLayout;

    private LinearLayout mSmallWindowLayout;

    private LinearLayout mContentLayout;

    /**
     * Image whose drawable is the visible ball shape; swapping mBackground into it changes between
     * the docked and moving looks.
     */
    private FloatImageView mBackgroundImage;

    /**
     * Most recently inflated device item; status, progress and failure updates reach only this
     * one.
     */
    private FloatContentUsersItemView mContentItemView;

    private GradientDrawable mBackground;

    private WindowManager mWindowManager;

    /**
     * Window params of this view, set through setParams and changed in place before each
     * updateViewLayout.
     */
    private WindowManager.LayoutParams mParams;

    /**
     * Pointer position in raw screen coordinates, with the status bar height subtracted from y.
     */
    private float mCurrentX;

    private float mCurrentY;

    /**
     * Pointer position inside the touched view at ACTION_DOWN; subtracting it during moves keeps
     * the same point of the ball under the finger.
     */
    private float mDownX;

    private float mDownY;

    private int mViewWidth;

    private int mViewHeight;

    /**
     * Content padding on the inner and vertical sides; mEdgePadding goes on the start or end side
     * next to the docked edge.
     */
    private int mPadding;

    private int mEdgePadding;

    // 1 = docked on the left edge, 2 = being dragged, 3 = docked on the right edge
    private int mDockMode;

    /**
     * Last display rotation seen; the insets listener compares it to detect a rotation.
     */
    private int mRotation;

    private int mStatusBarHeight;

    /**
     * mParams.y as a fraction of screen height, e.g. y 540 on a 2160-pixel screen gives 0.25;
     * resetPosition maps it back onto the new height.
     */
    private float mScaleInCurrentScreenHeight;

    private LayoutInflater mInflate;

    /**
     * Set at the end of init; the insets listener ignores callbacks until it is true.
     */
    private volatile boolean mInitDone;

    /**
     * Handle returned by FloatBallViewUtil.registerInsetsListener, kept to unregister in
     * onDetachedFromWindow; stays null when none was returned.
     */
    private Object mTouchRegion;

    /**
     * Scaled touch slop in pixels; moving past it on either axis turns a gesture into a drag.
     */
    private int mTouchSlop;

    private int[] mLocationInWindow = new int[2];

    private int mCornerRadius = 0;

    /**
     * Last uiMode and orientation seen, so onConfigurationChanged rebuilds only on a real change.
     */
    private int mUiMode = 0;

    private int mOrientation;

    /**
     * Cached near-square-screen result, compared the same way to detect when that state flips.
     */
    private boolean mIsAppearance;

    /**
     * Display height in pixels from the default display's metrics, or 0 without a WindowManager;
     * only computeLocationX uses it.
     */
    private int getScreenHeight() {
        DisplayMetrics dm;
        if (mWindowManager == null) {
            HwShareLog.logError("FloatWindowView", "windowManager is null, cannot get screenHeight");
            return 0;
        }
        dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Display rotation as a Surface.ROTATION_* constant, read through the window manager from
     * FloatWindowManager rather than mWindowManager.
     */
    private int getScreenOrientation() {
        return FloatWindowManager.getInstance().getWindowManager(getContext()).getDefaultDisplay().getRotation();
    }

    /**
     * Display width in pixels, or 0 without a WindowManager; the edge positions and isOnRightSide
     * measure from it.
     */
    private int getScreenWidth() {
        DisplayMetrics dm;
        if (mWindowManager == null) {
            HwShareLog.logError("FloatWindowView", "windowManager is null, cannot get screenWidth");
            return 0;
        }
        dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Chooses the docked look from x: right when x exceeds the status bar height plus -15 dp,
     * otherwise left. With a 72 px bar at density 3 the threshold is 27, so a left x of -45 stays
     * left and a right x of 885 goes right. A null params counts as left.
     */
    private void setFloatBackground(WindowManager.LayoutParams windowParams) {
        if (windowParams != null
                && windowParams.x > getStatusBarHeight() + ShareUiUtils.dpToPx(getContext(), -15)) {
            // Already right-docked: keep the current drawable and padding. Mode 2 never matches
            // either check, so leaving a drag always rebuilds.
            if (mDockMode == 3) {
                return;
            }
            mBackground = createBackground(UiUtil.isLandscape(getContext()), true);
            mContentLayout.setPaddingRelative(mPadding, mPadding, mEdgePadding, mPadding);
            mDockMode = 3;
        } else {
            if (mDockMode == 1) {
                return;
            }
            mBackground = createBackground(UiUtil.isLandscape(getContext()), false);
            mContentLayout.setPaddingRelative(mEdgePadding, mPadding, mPadding, mPadding);
            mDockMode = 1;
        }
        // Restore the docked size that move mode may have changed.
        mSmallWindowLayout.getLayoutParams().width = mViewWidth;
        mSmallWindowLayout.getLayoutParams().height = mViewHeight;
        mBackgroundImage.setImageDrawable(mBackground);
        HwShareLog.logDetail("FloatWindowView", "set floatBackground");
    }


    /**
     * Status bar height looked up once by reflection on the internal dimension resource and
     * cached; while it is still 0 the lookup runs again on each call, and a failure just logs and
     * returns 0.
     */
    int getStatusBarHeight() {
        if (mStatusBarHeight == 0) {
            try {
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                Field field = clazz.getField("status_bar_height");
                if (field.get(object) instanceof Integer) {
                    int i = (Integer) field.get(object);
                    mStatusBarHeight = getResources().getDimensionPixelSize(i);
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
                     NoSuchFieldException exception) {
                HwShareLog.logError("FloatWindowView", "Get status bar height exception.");
            }
        }
        return mStatusBarHeight;
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        HwShareLog.logDetail("FloatWindowView", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Layout sizes are recomputed for the new configuration before the window is placed again
        // from the stored height fraction.
        resizeViews();
        resetPosition();

        // When the near-square-screen state flips, the background is rebuilt for the current side
        // and the ball slides to its edge again.
        if (mIsAppearance != ShareUiUtils.isNearSquareScreen(getContext(), (Activity) null)) {
            mIsAppearance = ShareUiUtils.isNearSquareScreen(getContext(), (Activity) null);
            mBackground = createBackground(UiUtil.isLandscape(getContext()), isOnRightSide(mParams));
            updateFinalPosition(false);
            mBackgroundImage.setImageDrawable(mBackground);
        }
        if (mUiMode != newConfig.uiMode) {
            mUiMode = newConfig.uiMode;
            // Only the fill of the current drawable is refreshed; its corners and stroke are kept.
            mBackground.setColor(getContext().getColor(DEFAULT_FLOAT_BAR_COLOR));
        }

        // An orientation change rebuilds the background, since landscape phones round all four
        // corners, and slides the ball to its edge again.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mBackground = createBackground(UiUtil.isLandscape(getContext()), isOnRightSide(mParams));
            updateFinalPosition(false);
            mBackgroundImage.setImageDrawable(mBackground);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        HwShareLog.logDetail("FloatWindowView", "onDetached FloatBallView");
        super.onDetachedFromWindow();
        // Keep the rotation for the next instance's computeLocationX, then remove the
        // FloatBallViewUtil registration and this view's own insets listener.
        savedRotation = mRotation;
        FloatBallViewUtil.unregisterInsetsListener(this, mTouchRegion);
        setOnApplyWindowInsetsListener(null);
    }

    @Override
    protected void onFinishInflate() {
        HwShareLog.logDetail("FloatWindowView", "On finish inflate");
        super.onFinishInflate();

    }

    /**
     * Must be called before resetPosition, updateViewPosition or slideTo can act; also records y
     * as a screen-height fraction.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
        updateScale(mParams);
    }

    /**
     * Re-places the window after a configuration change, cancelling any slide first so it cannot
     * overwrite x. Right-docked goes to width minus 65 dp, mid-drag snaps to 0 or width minus the
     * view width, and anything else goes to -15 dp, partly off screen. y is the stored fraction
     * times the new height, e.g. 0.25 of 1080 gives 270.
     */
    private void resetPosition() {
        Context context = getContext();
        if (mWindowManager == null || mParams == null || context == null) {
            HwShareLog.logError("FloatWindowView", "windowManager or mParams or context is null");
            return;
        }
        HwShareLog.logDetail("FloatWindowView", new Object[]{"change final position: original x= ",
                Integer.valueOf(mParams.x), ", y=", Integer.valueOf(mParams.y)});

        if (mPositionAnim != null) {
            mPositionAnim.cancel();
        }
        mViewWidth = ShareUiUtils.dpToPx(context, 80);
        mViewHeight = ShareUiUtils.dpToPx(context, 80);

        int screenHeight = UiUtil.getScreenHeight(context);
        int screenWidth = getScreenWidth();

        if (mDockMode == 3) {
            mParams.x = screenWidth - ShareUiUtils.dpToPx(context, 65);
        } else if (mDockMode == 2) {
            mParams.x = isOnRightSide(mParams) ? screenWidth - mViewWidth : 0;
        } else {
            mParams.x = ShareUiUtils.dpToPx(context, -15);
        }

        mParams.y = (int) (screenHeight * mScaleInCurrentScreenHeight);
        // Apply the docked look and report the new position before pushing the layout.
        setFloatBackground(mParams);
        FloatWindowManager.getInstance().setPosition(mParams.x, mParams.y);
        mWindowManager.updateViewLayout(this, mParams);
        updateScale(mParams);
    }

    /**
     * Free-floating shape used while dragging: all four corners rounded, with the same fill and
     * stroke as the docked shapes.
     */
    private GradientDrawable createMoveBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getContext().getColor(DEFAULT_FLOAT_BAR_COLOR));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        float mCornerRadius = this.mCornerRadius;
        gradientDrawable.setCornerRadii(
                new float[]{mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius,
                        mCornerRadius, mCornerRadius});
        gradientDrawable.setStroke(1, getContext().getColor(DEFAULT_FLOAT_APP_ICON_COLOR));
        return gradientDrawable;
    }

    /**
     * Edge x for the slide: -15 dp on the left, width minus 65 dp on the right, so -45 and 885 at
     * density 3 on a 1080-pixel width. Tablets and phones at rotation 0 or 270 use these directly,
     * a notched phone at rotation 90 adds the status bar height to both, and rotation 180 returns
     * 0.
     */
    private int computeEdgeX() {
        int rotation;
        if (ShareUiUtils.isTabletDevice()) {
            if (!isOnRightSide(mParams)) {
                return (int) ShareUiUtils.dpToPx(getContext(), -15);
            }
            return getScreenWidth() - ShareUiUtils.dpToPx(getContext(), 65);
        }
        rotation = getScreenOrientation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
            if (!isOnRightSide(mParams)) {
                return (int) ShareUiUtils.dpToPx(getContext(), -15);
            }
            return getScreenWidth() - ShareUiUtils.dpToPx(getContext(), 65);
        } else if (rotation == Surface.ROTATION_90) {
            int statusBarHeight = 0;
            if (HwNotchSizeUtil.hasNotchInScreen()) {
                statusBarHeight = getStatusBarHeight();
            }
            if (isOnRightSide(mParams)) {
                return statusBarHeight + getScreenWidth() - ShareUiUtils.dpToPx(getContext(), 65);
            }
            return statusBarHeight + ShareUiUtils.dpToPx(getContext(), -15);
        } else {
            return 0;
        }
    }

    /**
     * Reapplies fixed dp sizes in pixels from the current context: 80 for this view and the
     * container, 52 by 54 for the ball frame and content, 50 for the background image.
     */
    private void resizeViews() {
        getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 80);
        getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 80);
        mSmallWindowLayout.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 80);
        mSmallWindowLayout.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 80);
        mFloatBallLayout.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 52);
        mFloatBallLayout.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 54);
        mBackgroundImage.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 50);
        mBackgroundImage.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 50);
        mContentLayout.getLayoutParams().width = ShareUiUtils.dpToPx(getContext(), 52);
        mContentLayout.getLayoutParams().height = ShareUiUtils.dpToPx(getContext(), 54);
    }

    public FloatBallView(Context context, WindowManager.LayoutParams params) {
        super(context);

        init(context, params);
    }

    /**
     * Registers a supplier for the ball's touch rectangle: a float_ball_default_width square
     * offset from mLocationInWindow by float_ball_touch_width on both axes. The array is read each
     * time the supplier runs.
     */
    private void initTouchRect() {
        FloatBallViewUtil.registerInsetsListener(this, () -> {
            int floatBallLeftMargin = dimenToPixel(R.dimen.float_ball_touch_width);
            int dimen = dimenToPixel(R.dimen
                    .float_ball_default_width);
            Rect rect = new Rect();
            rect.set(mLocationInWindow[0] + floatBallLeftMargin, mLocationInWindow[1] + floatBallLeftMargin,
                    mLocationInWindow[0] + floatBallLeftMargin + dimen,
                    mLocationInWindow[1] + floatBallLeftMargin + dimen);
            return rect;
        }).ifPresent(rect -> mTouchRegion = rect);
    }

    /**
     * Start x for a new instance. When the previous instance was at rotation 0 and the display is
     * now at 90 or 270, an x whose right end reaches the current screen height goes to the right
     * edge, and savedRotation is updated so this check fires only once. Otherwise the side from
     * isOnRightSide decides; on a notched phone at rotation 90 the left edge moves by the status
     * bar height.
     */
    private int computeLocationX(WindowManager.LayoutParams params) {
        boolean isLandToPortrait = false;
        if (savedRotation == Surface.ROTATION_0 && (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270)) {
            isLandToPortrait = true;
        }
        if (isLandToPortrait) {
            int width = getScreenHeight();
            HwShareLog.logDetail("FloatWindowView", "refreshLocationX, portrait to land");
            savedRotation = mRotation;
            if (params.x + mViewWidth >= width) {
                return getScreenWidth() - ShareUiUtils.dpToPx(getContext(), 65);
            }
        }
        if (isOnRightSide(params)) {
            return getScreenWidth() - ShareUiUtils.dpToPx(getContext(), 65);
        }
        if (getScreenOrientation() == Surface.ROTATION_90 && HwNotchSizeUtil.hasNotchInScreen()) {
            return getStatusBarHeight() + ShareUiUtils.dpToPx(getContext(), -15);
        } else {
            return ShareUiUtils.dpToPx(getContext(), -15);
        }
    }

    /**
     * A null context returns before anything is set, including mInitDone.
     */
    private void init(Context context, WindowManager.LayoutParams params) {
        if (context == null) {
            HwShareLog.logError("FloatWindowView", "context is null");
            return;
        }

        Object windowObject = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowObject instanceof WindowManager) {
            mWindowManager = (WindowManager) windowObject;

            // Inflates the layout into this view; the child lookups below depend on it.
            LayoutInflater.from(context).inflate(R.layout.float_window_small, this);

            mSmallWindowLayout = (LinearLayout) findViewById(R.id.small_window_layout);
            mFloatBallLayout = (FrameLayout) findViewById(R.id.float_ball_frame_layout);
            // The container's own background is made fully transparent; the visible shape comes
            // from mBackgroundImage.
            mSmallWindowLayout.getBackground().setAlpha(0);
            mContentLayout = (LinearLayout) findViewById(R.id.float_view_content_user);
            mStatusBarHeight = 0;
            mScaleInCurrentScreenHeight = 1.0F;
            mBackgroundImage = (FloatImageView) findViewById(R.id.float_background_imageview);
            // Mode 0 matches neither docked mode, so the first setFloatBackground always builds a
            // drawable.
            mDockMode = 0;
            mCornerRadius = getDefaultWidth(context);
            mRotation = getScreenOrientation();
            mIsAppearance = ShareUiUtils.isNearSquareScreen(getContext(), (Activity) null);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            mTouchSlop = configuration.getScaledTouchSlop();
            mFloatBallLayout.setOnTouchListener(new DragTouchListener());
            setOnApplyWindowInsetsListener(new WindowInsetsListener());
            mSmallWindowLayout.getLocationInWindow(mLocationInWindow);
            mViewWidth = ShareUiUtils.dpToPx(context, 80);
            mViewHeight = ShareUiUtils.dpToPx(context, 80);
            int horizontalPadding = ShareUiUtils.dpToPx(context, 4);
            mPadding = horizontalPadding;
            mEdgePadding = ShareUiUtils.dpToPx(context, 4);
            mOrientation = getResources().getConfiguration().orientation;
            mUiMode = getResources().getConfiguration().uiMode;
            // Only the start position goes to FloatWindowManager here; mParams stays unset until
            // setParams.
            if (params != null) {
                int x = computeLocationX(params);
                FloatWindowManager.getInstance().setPosition(x, params.y);
            }
            // With null params this picks the left-docked look.
            setFloatBackground(params);
            initTouchRect();
        } else {
            HwShareLog.logError("FloatWindowView", "cannot get windowManager");
        }
        // Set last, so the insets listener reacts only after setup has run.
        mInitDone = true;
    }

    /**
     * Stores y as a fraction of the current screen height; a height of 0 falls back to 1.0 instead
     * of dividing by zero.
     */
    private void updateScale(WindowManager.LayoutParams windowParams) {
        int screenHeight = UiUtil.getScreenHeight(getContext());
        mScaleInCurrentScreenHeight = screenHeight > 0 ? windowParams.y * 1.0F / screenHeight : 1.0F;
        HwShareLog.logDetail("FloatWindowView", "ScaleScreenHeight:", Float.valueOf(mScaleInCurrentScreenHeight));
    }

    /**
     * Settles the ball after a drag; a click returns without moving it. y is moved below the
     * status bar and clamped above a bottom margin, then x slides to the edge. The fraction is
     * recorded at once from the clamped y, since the slide changes only x.
     */
    private void updateFinalPosition(boolean isClick) {
        if (isClick) {
            return;
        }
        HwShareLog.logDetail("FloatWindowView", "update final position");

        if (mWindowManager == null) {
            HwShareLog.logError("FloatWindowView", "windowManager is null, cannot update view position");
            return;
        }
        WindowManager.LayoutParams params = mParams;
        if (params == null) {
            HwShareLog.logError("FloatWindowView", "updatepos par is null");
            return;
        }

        // A y above the status bar moves down by the bar height minus 15 dp: y 10 with a 72 px bar
        // at density 3 becomes 10 + 72 - 45 = 37.
        if (params.y < getStatusBarHeight()) {
            params.y += getStatusBarHeight() - ShareUiUtils.dpToPx(getContext(), 15);
        }

        int notchScreenHeight;
        int screenHeight;
        // Bottom limit: tablets subtract the status bar and 65 dp, landscape phones 90 dp,
        // portrait phones 63 dp with a notch or 100 dp without. A notched 2340 px portrait screen
        // at density 3 gives 2340 - 189 = 2151.
        if (ShareUiUtils.isTabletDevice()) {
            screenHeight = UiUtil.getScreenHeight(getContext()) - getStatusBarHeight() - ShareUiUtils
                    .dpToPx(getContext(), 65);
            if (params.y > screenHeight) {
                params.y = screenHeight;
            }
        } else if (UiUtil.isLandscape(getContext())) {
            screenHeight = UiUtil.getScreenHeight(getContext()) - ShareUiUtils.dpToPx(getContext(), 90);
            if (params.y > screenHeight) {
                params.y = screenHeight;
            }
        } else {
            if (HwNotchSizeUtil.hasNotchInScreen()) {
                notchScreenHeight = 63;
            } else {
                notchScreenHeight = 100;
            }
            screenHeight = UiUtil.getScreenHeight(getContext()) - ShareUiUtils.dpToPx(getContext(), notchScreenHeight);
            if (params.y > screenHeight) {
                params.y = screenHeight;
            }
        }

        slideTo(computeEdgeX());
        updateScale(mParams);
    }

    /**
     * Moves the window with the finger during a drag; clicks, or a missing window manager or
     * params, change nothing. The first move of a drag switches to the all-round shape, equal
     * padding and a square size, and mode 2 stops this from repeating on later frames.
     */
    public void updateViewPosition(boolean isClick) {
        if (isClick) {
            return;
        }

        if (mWindowManager == null) {
            HwShareLog.logError("FloatWindowView", "windowManager is null, cannot update view position");
            return;
        }

        if (mParams == null) {
            HwShareLog.logError("FloatWindowView", "viewpos par is null");
            return;
        }

        HwShareLog.logDetail("FloatWindowView", "Update view position");
        // Raw pointer minus the grab offset keeps the same point of the ball under the finger.
        mParams.x = (int) (mCurrentX - mDownX);
        mParams.y = (int) (mCurrentY - mDownY);

        // Only the top is clamped while dragging; the bottom is clamped when the drag ends.
        if (mParams.y < 0) {
            mParams.y = 0;
        }

        if (mDockMode != DOCK_MODE_MOVE) {
            HwShareLog.logDetail("FloatWindowView", "set moveBackground.");
            mBackground = createMoveBackground();
            mBackgroundImage.setImageDrawable(mBackground);
            mContentLayout.setPaddingRelative(mPadding, mPadding, mPadding, mPadding);
            mSmallWindowLayout.getLayoutParams().width = mViewHeight;
            mSmallWindowLayout.getLayoutParams().height = mViewHeight;
            mDockMode = DOCK_MODE_MOVE;
        }

        mWindowManager.updateViewLayout(this, mParams);
        updateScale(mParams);
    }

    private int dimenToPixel(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * Docked shape. In portrait, or on any tablet, only the two corners facing the screen centre
     * are rounded: top-left and bottom-left when right-docked, top-right and bottom-right when
     * left-docked. Landscape phones round all four. Radii go in top-left, top-right, bottom-right,
     * bottom-left order.
     */
    private GradientDrawable createBackground(boolean isLandscape, boolean isRight) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getContext().getColor(DEFAULT_FLOAT_BAR_COLOR));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        if (!isLandscape || ShareUiUtils.isTabletDevice()) {
            if (isRight) {
                float mCornerRadius = this.mCornerRadius;
                gradientDrawable.setCornerRadii(
                        new float[]{mCornerRadius, mCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f, mCornerRadius, mCornerRadius
                        });
            } else {
                float mCornerRadius = this.mCornerRadius;
                gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, mCornerRadius, mCornerRadius, mCornerRadius,
                        mCornerRadius, 0.0f, 0.0f});
            }
        } else {
            float mCornerRadius = this.mCornerRadius;
            gradientDrawable.setCornerRadii(
                    new float[]{mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius,
                            mCornerRadius, mCornerRadius});
        }
        gradientDrawable.setStroke(1, getContext().getColor(DEFAULT_FLOAT_APP_ICON_COLOR));
        return gradientDrawable;
    }

    /**
     * Animates mParams.x to targetX, cancelling any earlier slide. Duration is one millisecond per
     * pixel, so moving from 400 to -45 takes 445 ms and a zero distance takes none.
     */
    private void slideTo(final int targetX) {
        if (mParams == null) {
            HwShareLog.logError("FloatWindowView", "slip par is null");
            return;
        }

        if (mPositionAnim != null) {
            mPositionAnim.cancel();
        }
        mPositionAnim = ValueAnimator.ofInt(mParams.x, targetX).setDuration(Math.abs(mParams.x - targetX));
        mPositionAnim.setInterpolator(new FastOutSlowInInterpolator());
        mPositionAnim.addUpdateListener(valueAnimator -> {
            // Without an animated value the frame jumps straight to the target.
            if (valueAnimator.getAnimatedValue() == null) {
                mParams.x = targetX;
            } else {
                mParams.x = (int) valueAnimator.getAnimatedValue();
            }
            // On the final frame the docked look is applied, which also ends move mode, and the
            // settled position goes to FloatWindowManager.
            if (mParams.x == targetX) {
                setFloatBackground(mParams);
                FloatWindowManager.getInstance().setPosition(targetX, mParams.y);
            }
            // updateViewLayout throws IllegalArgumentException when the view is not attached to
            // the window manager; such a frame is only logged.
            try {
                mWindowManager.updateViewLayout(FloatBallView.this, mParams);
            } catch (java.lang.IllegalArgumentException e) {
                HwShareLog.logError("FloatWindowView", "updateview error");
            }
        });

        mPositionAnim.start();
    }

    /**
     * Corner radius in pixels, or 0 without a context.
     */
    private int getDefaultWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDimensionPixelSize(DEFAULT_FLOAT_VIEW_ROUND_DIMEN);
    }

    /**
     * Inflates a device item without attaching it, then adds it, creating the inflater on first
     * use. Only a FloatContentUsersItemView root is kept, and mContentItemView then points at this
     * newest item.
     */
    public void addDevice(NearByDeviceEx device) {
        if (mInflate == null) {
            mInflate = LayoutInflater.from(getContext());
        }

        View mItem = mInflate.inflate(R.layout.lay_out_float_content_user, mContentLayout, false);
        if (mItem instanceof FloatContentUsersItemView) {
            mContentItemView = (FloatContentUsersItemView) mItem;
            mContentItemView.setDevice(device);
            mContentLayout.addView(mContentItemView);
        }
    }

    /**
     * Moves the ball from translation 0 by its own width toward its docked edge, positive on the
     * right and negative on the left, over 500 ms.
     */
    public void animateShow() {
        mShowAnim = new AnimatorSet();
        ObjectAnimator objectAnimator = isOnRightSide(mParams)
                ? ObjectAnimator.ofFloat(this, "translationX", 0.0F, mViewWidth)
                : ObjectAnimator.ofFloat(this, "translationX", 0.0F, -mViewWidth);
        mShowAnim.setInterpolator(new FastOutSlowInInterpolator());
        mShowAnim.playTogether(objectAnimator);
        mShowAnim.setDuration(500L);
        mShowAnim.start();
    }

    /**
     * With no current item the update is dropped.
     */
    public void updateDeviceStatus(NearByDeviceEx device, int status) {
        if (mContentItemView != null) {
            mContentItemView.updateDevice(device, status);
        }
    }

    FrameLayout getFloatBallLayout() {
        return mFloatBallLayout;
    }

    /**
     * true hides the small icon, shows the failed badge and resets progress on a later looper
     * pass; false hides the badge at once. The Handler binds to the calling thread's looper, so
     * this must run on a thread that has one.
     */
    public void setFailedStatus(boolean finishStatus) {
        HwShareLog.logDetail("FloatWindowView", "Update failedFinishStatus");
        if (mContentItemView == null) {
            HwShareLog.logWarn("FloatWindowView", "itemView is null");
            return;
        }
        // The 250 ms delay is used only when isDisappearRunning() returns true. Otherwise the change is still
        // posted and runs on a later pass of the looper.
        long delay = 0;
        if (finishStatus) {
            if (mContentItemView.isDisappearRunning()) {
                delay = 250;
                HwShareLog.logDetail("FloatWindowView", "DisappearAnimator Running, setVisibility later");
            }
            Handler handler = new Handler();
            // mContentItemView is read when this runs, so an item swapped in by updateDevice in
            // the meantime is the one changed.
            handler.postDelayed(() -> {
                    this.mContentItemView.findViewById(R.id.float_user_icon_small_layout).setVisibility(GONE);
                    this.mContentItemView.findViewById(R.id.failed_badge).setVisibility(VISIBLE);
                    this.mContentItemView.resetProgress();
                }, delay);
        } else {
            mContentItemView.findViewById(R.id.failed_badge).setVisibility(GONE);
        }
    }

    /**
     * Passes false as the third argument; does nothing when no item exists.
     */
    public void updateProgress(int progress, int direction) {
        if (mContentItemView != null) {
            mContentItemView.updateProgress(progress, direction, false);
        }
    }

    /**
     * Replaces the shown device, animating the change when a device is already shown.
     */
    public void updateDevice(NearByDeviceEx device) {
        HwShareLog.logDetail("FloatWindowView", "Update device");

        // The side is read once, so both the exit and the entry animations use the same direction
        // even if the ball moves during the delay.
        boolean isOnRight = isOnRightSide(mParams);

        if (mContentItemView != null) {
            // Start the current item's exit animation, then after 250 ms swap in a new item that
            // starts transparent and animates in.
            mContentItemView.setDeviceChangeDisappearAnimator(isOnRight);

            Handler newHandler = new Handler();
            newHandler.postDelayed(() -> {
                if (mContentLayout == null || device == null) {
                    HwShareLog.logDetail("FloatWindowView", "mContentLayout or device is null, cannot update device");
                    return;
                }

                if (mContentItemView != null) {
                    mContentLayout.removeView(mContentItemView);
                }
                // mInflate is already set here, because mContentItemView is assigned only after
                // the inflater has been created.
                View mItem = mInflate.inflate(R.layout.lay_out_float_content_user, mContentLayout, false);
                if (mItem instanceof FloatContentUsersItemView) {
                    mContentItemView = (FloatContentUsersItemView) mItem;
                    mContentItemView.setDevice(device);
                    mContentItemView.setAlpha(0.0f);
                    mContentLayout.addView(mContentItemView);
                    mContentItemView.setDeviceChangeAppearAnimator(isOnRight);
                }
            }, 250);
        } else {
            // No item yet: inflate and add it directly, without animation.
            if (mInflate == null) {
                mInflate = LayoutInflater.from(getContext());
            }
            View mItem = mInflate.inflate(R.layout.lay_out_float_content_user, mContentLayout, false);
            if (mItem instanceof FloatContentUsersItemView) {
                mContentItemView = (FloatContentUsersItemView) mItem;
                mContentItemView.setDevice(device);
                mContentLayout.addView(mContentItemView);
            }
        }
    }


    /**
     * True when the ball's centre lies past the middle of the screen: with width 1080 and view
     * width 240, x 400 gives 520 (left) and x 450 gives 570 (right). A null params counts as left.
     */
    private boolean isOnRightSide(WindowManager.LayoutParams params) {
        if (params == null) {
            HwShareLog.logError(TAG, "windowParams is null");
            return false;
        }
        return params.x + (mViewWidth / 2) > getScreenWidth() / 2;
    }

    /**
     * Reverse of animateShow: starts offset by the view width toward the docked edge and returns
     * to translation 0 in 500 ms.
     */
    public void animateHide() {
        mHideAnim = new AnimatorSet();
        ObjectAnimator objectAnimator = isOnRightSide(mParams)
                ? ObjectAnimator.ofFloat(this, "translationX", mViewWidth, 0.0F)
                : ObjectAnimator.ofFloat(this, "translationX", -mViewWidth, 0.0F);

        mHideAnim.setInterpolator(new FastOutSlowInInterpolator());
        mHideAnim.play(objectAnimator);
        mHideAnim.setDuration(500L);
        mHideAnim.start();
    }

    /**
     * Notices rotation through insets dispatch: once init is done and the rotation differs from
     * mRotation, it stores the new rotation and slides to the matching edge. Insets are returned
     * unchanged.
     */
    private class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            if (mInitDone && mRotation != getScreenOrientation()) {
                HwShareLog.logDetail(TAG, "RotationAngle change");
                mRotation = getScreenOrientation();
                slideTo(computeEdgeX());
            }
            return insets;
        }
    }

    /**
     * Drag handling on the ball frame. A gesture stays a click until it passes the touch slop;
     * only drags move the window, settle at the edge and get reported with their start and end
     * height fraction and side.
     */
    private class DragTouchListener implements OnTouchListener {

        /**
         * Reset on each ACTION_DOWN and cleared once the pointer passes the slop.
         */
        private boolean isClick;

        /**
         * Height fraction and side at ACTION_DOWN, reported with the end values when a drag
         * finishes.
         */
        private float startScale;

        private boolean startOnRight;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == null || event == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mCurrentX = event.getRawX();
                    // The grab offset uses view-local coordinates while the current position uses
                    // raw ones.
                    mCurrentY = event.getRawY() - getStatusBarHeight();
                    isClick = true;
                    startScale = mScaleInCurrentScreenHeight;
                    startOnRight = isOnRightSide(mParams);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurrentX = event.getRawX();
                    mCurrentY = event.getRawY() - getStatusBarHeight();
                    // A gesture stops being a click once either axis passes the touch slop. Until
                    // then updateViewPosition returns early and the ball does not move.
                    if ((int) Math.abs(event.getX() - mDownX) > mTouchSlop
                            || (int) Math.abs(event.getY() - mDownY) > mTouchSlop) {
                        isClick = false;
                    }
                    updateViewPosition(isClick);
                    break;
                case MotionEvent.ACTION_UP:
                    // Called for clicks too, but it returns at once for them.
                    updateFinalPosition(isClick);
                    if (!isClick) {
                        DataReport.reportDrag(startScale, startOnRight, mScaleInCurrentScreenHeight,
                                isOnRightSide(mParams));
                        // A finished drag consumes the up event so the view does not also handle
                        // it as a click; every other event returns false.
                        return true;
                    }
                    break;
                default:
                    break;
            }

            return false;
        }

    }
}
