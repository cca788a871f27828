/*
 * Keeps one floating ball overlay for the current transfer and relays transfer updates both to the
 * ball and to the FloatProgressManager singleton. The dialog's data therefore stays current even
 * without a ball. show adds the ball once, and removeSmallWindow animates it out and removes its
 * view 500 ms later. FloatBallClickListener reads the package-private status, progress, device,
 * finished and finishedAndFailed fields on a tap.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.android.view.WindowManagerEx;

public class FloatWindowManager {

    /**
     * Starts at 108 and returns to it on reset; changed by updateStatus and updateBallProgress.
     */
    int status = 108;

    /**
     * Set from the show argument of updateFinishStatus, not from finishFlag; while false, a tap
     * opens the progress dialog.
     */
    boolean finished = false;

    boolean finishedAndFailed = false;

    private FloatBallView floatBall = null;

    /**
     * Cached by the first successful getWindowManager lookup and never cleared.
     */
    private volatile WindowManager windowManager = null;

    /**
     * Created once in show; later shows reuse it and update only width and height.
     */
    private WindowManager.LayoutParams layoutParams = null;

    private Context context = null;

    private FrameLayout floatBallLayout = null;

    NearByDeviceEx device = null;

    int progress = 0;

    private static class InstanceHolder {
        private static final FloatWindowManager INSTANCE = new FloatWindowManager();
    }

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Does nothing without a ball, so the tap state is left unchanged too.
     */
    private void updateBallProgress(int progress, int transferProgress) {
        if (floatBall == null) {
            return;
        }
        floatBall.updateProgress(progress, transferProgress);
        this.progress = progress;
        this.status = 103;
    }

    /**
     * Runs only on screens with side areas, and show calls it before the window is added.
     */
    private void adaptCurvedScreen() {
        if (ShareUiUtils.hasSideInScreen()) {
            HwShareLog.logDetail("FloatWindowManager", "adapt to curved screen");
            WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
            layoutParamsEx.setDisplaySideMode(1);
        }
    }

    /**
     * Does nothing when no ball exists or device is null.
     */
    public void resetForDevice(NearByDeviceEx device) {
        if (floatBall == null || device == null) {
            return;
        }
        floatBall.updateDevice(device);
        this.device = device;
        progress = 0;
        status = 108;
    }

    /**
     * Builds and adds a ball only when none exists; otherwise only context is updated and the
     * device argument is ignored.
     */
    public void show(Context appContext, NearByDeviceEx device) {
        if (appContext == null) {
            HwShareLog.logError("FloatWindowManager", "context is null");
            return;
        }
        context = appContext;
        WindowManager windowManager = getWindowManager(appContext);
        if (windowManager == null) {
            HwShareLog.logError("FloatWindowManager", "windowManager is null");
            return;
        }

        // get the size of screen
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        if (floatBall == null) {
            // Created before the params are filled, because initLayoutParams reads its size and
            // status bar height.
            floatBall = new FloatBallView(appContext, layoutParams);
            floatBallLayout = floatBall.getFloatBallLayout();
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                initLayoutParams(screenHeight);
            } else {
                layoutParams.width = floatBall.getViewWidth();
                layoutParams.height = floatBall.getViewHeight();
            }
            HwShareLog.logDetail("FloatWindowManager", "Create float window");
            floatBall.addDevice(device);
            floatBall.setParams(layoutParams);

            adaptCurvedScreen();

            this.device = device;

            floatBallLayout.setOnClickListener(new FloatBallClickListener(this, appContext));
            windowManager.addView(floatBall, layoutParams);
            floatBall.animateShow();
        }
    }

    public void forwardRemoveDevice(NearByDeviceEx device) {
        if (device == null) {
            return;
        }

        FloatProgressManager.getInstance().removeDevice(device);
    }

    public boolean isFinishedAndFailed() {
        return finishedAndFailed;
    }

    /**
     * Turns false as soon as removeSmallWindow starts, before the view is actually removed.
     */
    public boolean isShowing() {
        return (floatBall != null);
    }

    /**
     * floatBall is nulled at once, so show can build a new ball during the 500 ms hide. The
     * delayed task removes the old view, then returns early if a new ball exists, leaving that
     * ball's state intact. new Handler() uses the calling thread's looper.
     */
    public void removeSmallWindow(Context appContext) {
        HwShareLog.logDetail("FloatWindowManager", "Remove small window");
        if (floatBall != null) {
            HwShareLog.logDetail("FloatWindowManager", "Remove small window start");
            floatBall.animateHide();
            final FloatBallView hidingBall = floatBall;
            floatBall = null;

            final WindowManager windowManager = getWindowManager(appContext);
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (windowManager != null && hidingBall != null) {
                    windowManager.removeView(hidingBall);
                }
                if (floatBall != null) {
                    return;
                }
                floatBall = null;
                context = null;
                device = null;
                floatBallLayout = null;
                progress = 0;
                status = 108;
                setFinishedAndFailed(false);
                if (FloatProgressManager.getInstance().isDialogShowing()) {
                    FloatProgressManager.getInstance().setFinishedAndFailed(true);
                }
            }, 500L);
        }
    }

    /**
     * x is -15 dp, so the ball sits partly past the left edge, plus the status bar height when
     * rotated 90 degrees on a notched screen. y is a quarter of screen height, e.g. 2400 px gives
     * 600. FLAG_LAYOUT_NO_LIMITS allows the negative offset.
     */
    private void initLayoutParams(int screenHeight) {
        WindowManager windowManager = getWindowManager(context);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90 && HwNotchSizeUtil.hasNotchInScreen()) {
            layoutParams.x = floatBall.getStatusBarHeight() + ShareUiUtils.dpToPx(context, -15.0F);
        } else {
            layoutParams.x = ShareUiUtils.dpToPx(context, -15.0F);
        }
        layoutParams.y = screenHeight / 4;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = floatBall.getViewWidth();
        layoutParams.height = floatBall.getViewHeight();
    }

    /**
     * Code 1 carries a progress value, 9 becomes 103, 102 and 107 are kept, and any other code is
     * only logged; every code is forwarded to the dialog unchanged.
     */
    public void updateStatus(NearByDeviceEx device, int updateStatus, int updateValue) {
        if (updateStatus == 1) {
            updateBallProgress(updateValue, 0);
        } else if (updateStatus == 102) {
            status = 102;
        } else if (updateStatus == 9) {
            status = 103;
        } else if (updateStatus == 107) {
            status = 107;
        } else {
            HwShareLog.logDetail("FloatWindowManager", "status=", updateStatus, "value=" + updateValue);
        }
        FloatProgressManager.getInstance().updateDeviceProgress(device, updateStatus, updateValue);
    }

    public void updateFileInfo(int num, long size) {
        FloatProgressManager.getInstance().updateFileInfo(num, size);
    }

    public void addDevice(NearByDeviceEx device) {
        FloatProgressManager.getInstance().addDevice(device);
    }

    /**
     * The ball is refreshed only for the device it shows; the dialog is always told.
     */
    public void refreshDevice(NearByDeviceEx device, int status) {
        if (floatBall != null && this.device != null) {
            if (this.device.equals(device)) {
                floatBall.updateDeviceStatus(device, status);
            }
        }
        FloatProgressManager.getInstance().refreshDevice(device, status);
    }

    /**
     * When a ball exists and the dialog is showing, any call, true or false, also removes the
     * ball.
     */
    public void setFinishedAndFailed(boolean finishedAndFailed) {
        HwShareLog.logDetail("FloatWindowManager", "Set FinishedAndFailed:", finishedAndFailed);
        this.finishedAndFailed = finishedAndFailed;
        if (floatBall == null) {
            return;
        }
        floatBall.setFailedStatus(finishedAndFailed);
        if (FloatProgressManager.getInstance().isDialogShowing()) {
            removeSmallWindow(context);
        }
    }

    /**
     * The ball is updated first, which can remove it when the dialog is open; finishFlag marks
     * failure only when show is true.
     */
    public void updateFinishStatus(boolean show, boolean finishFlag) {
        finished = show;
        if (!show) {
            setFinishedAndFailed(false);
        } else {
            setFinishedAndFailed(finishFlag);
        }
        FloatProgressManager.getInstance().updateFinishStatus(show, finishFlag);
    }

    /**
     * needCount is true, so each status 107 result counts toward the success total.
     */
    public void updateDeviceResult(NearByDeviceEx device, int status, boolean finishFlag) {
        FloatProgressManager.getInstance().updateDeviceResult(device, status, finishFlag, true);
    }

    /**
     * Returns null while nothing is cached and the context is null or yields no WindowManager.
     */
    public synchronized WindowManager getWindowManager(Context context) {
        if (windowManager == null && context != null) {
            Object windowService = context.getSystemService(Context.WINDOW_SERVICE);
            if (windowService instanceof WindowManager) {
                windowManager = (WindowManager) windowService;
            }
        }
        return windowManager;
    }

    public void setService(IInstantshareWidgetService service) {
        FloatProgressManager.getInstance().setService(service);
    }

    /**
     * Changes only the stored params; show reuses them, keeping this x and y.
     */
    public void setPosition(int x, int y) {
        if (layoutParams == null) {
            HwShareLog.logError("FloatWindowManager", "winpar is null");
            return;
        }
        layoutParams.x = x;
        layoutParams.y = y;
        HwShareLog.logDetail("FloatWindowManager", "Set windowParams: ", layoutParams.x + "," + layoutParams.y);
    }
}
