/*
 * Abstract base for a horizontal device list: it keeps item views keyed by device address and
 * pushes status updates to them. Lookups try userViews first and fall back to findDeviceItem. Once
 * a subclass passes its content container to initAnimator, a drag moves the container sideways by
 * half the finger distance, and a spring pulls it back to 0 on release. Before that call, touches
 * get plain HorizontalScrollView behaviour.
 */
package com.huawei.android.hwshare.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.HwShareLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class UserHorzScrollView extends HorizontalScrollView implements DeviceListView {
    private static final String TAG = "UserHorzScrollView";

    protected ShareController itemClickListener;

    /**
     * Volatile so that reads on other threads see the latest value; setEnabled also copies it to
     * every item.
     */
    protected volatile boolean enabledFlag = false;

    /**
     * Keyed by the value of getDeviceId, which is the device address; isEmpty reports on this map.
     */
    protected Map<String, ContentUsersItemView> userViews = new HashMap<>();

    protected Map<String, HashSet<String>> userDeviceIds = new HashMap<>();

    private SpringAnimation springAnimation;

    private ViewGroup animatedContainer;

    /**
     * dragStartX of 0 means no drag is in progress; both fields return to 0 on up or cancel.
     */
    private float dragOffset = 0.0f;

    private float dragStartX = 0.0f;

    public UserHorzScrollView(Context context) {
        super(context);
    }

    public UserHorzScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHorzScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateDeviceProgress(final NearByDeviceEx device, final int progress, final int max) {
        // Looks up by address first and falls back to findDeviceItem.
        ContentUsersItemView item = userViews.get(getDeviceId(device));
        if (item == null) {
            item = findDeviceItem(device);
        }

        if (item != null) {
            // progress and max become the item's status and status value, and the third setStatus
            // argument is always 0. A device with no item is ignored.
            applyDeviceStatus(progress, max, item);
        }
    }

    @Override
    public void addDevice(NearByDeviceEx device) {
        if (device == null)
            return;
        HwShareLog.logDetail(TAG, "addUserWithStatus");
        // status update
        ContentUsersItemView item = findDeviceItem(device);
        // Only updates an item that findDeviceItem already finds; nothing is put into userViews
        // here.
        if (item != null) {
            applyDeviceStatus(device.getUiStatus(), device.getUiStatusValue(), item);
        }
    }

    protected String getDeviceId(NearByDeviceEx device) {
        if (device == null) {
            HwShareLog.logError(TAG, "getDeviceId, device is null");
            return null;
        }
        // The address is the key used by userViews.
        String id = device.getAddress();
        HwShareLog.logDetail(TAG, "deviceId=", ShareUtils.formatDeviceAddress(id));
        return id;
    }

    @Override
    public boolean isEmpty() {
        return userViews.isEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            HwShareLog.logWarn(TAG, "touch event null");
            return false;
        }

        // Before initAnimator has run, touches get plain scroll handling.
        if (springAnimation == null || animatedContainer == null) {
            HwShareLog.logDetail(TAG, "Animation not init");
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The first move of a drag records the raw start x.
                if (dragStartX == 0.0f) {
                    dragStartX = event.getRawX();
                }

                // Stops a running spring so that it does not fight the finger; skipToEnd may only
                // be called when canSkipToEnd is true.
                if (springAnimation.isRunning() && springAnimation.canSkipToEnd()) {
                    HwShareLog.logDetail(TAG, "springAnimation skip");
                    springAnimation.skipToEnd();
                }

                // Halving gives resistance; a finger moved 100 px right shifts the container 50
                // px.
                dragOffset = (event.getRawX() - dragStartX) / 2.0f;
                animatedContainer.setTranslationX(dragOffset);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                HwShareLog.logDetail(TAG, "springAnimation start");
                // The spring starts from the last drag offset and settles at the final position 0
                // set in initAnimator.
                springAnimation.setStartValue(dragOffset);
                springAnimation.start();
                dragStartX = 0.0f;
                dragOffset = 0.0f;
                break;
            default:
                break;
        }
        // The event still reaches the scroll view, so normal scrolling continues during the drag
        // effect.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabledFlag = enabled;
        for (ContentUsersItemView itemView : userViews.values()) {
            itemView.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setItemClickListener(ShareController itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void applyDeviceStatus(int deviceStatus, int deviceStatusValue, ContentUsersItemView item) {
        item.setStatus(deviceStatus, deviceStatusValue, 0);
    }

    protected void initAnimator(ViewGroup viewGroup) {
        if (viewGroup == null) {
            HwShareLog.logError(TAG, "initAnimator, viewGroup is null");
            return;
        }
        // 动画设置
        LayoutTransition layoutTransition = new LayoutTransition();
        AppearAnimator appearAnimator = new AppearAnimator(getContext());
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearAnimator);
        layoutTransition.setDuration(LayoutTransition.APPEARING, appearAnimator.getDuration());

        // A null animator means siblings do not animate when an item appears, but the duration is
        // still set.
        layoutTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
        layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, appearAnimator.getDuration());

        DisappearAnimator disappearAnimator = new DisappearAnimator(getContext());
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimator);
        layoutTransition.setDuration(LayoutTransition.DISAPPEARING, disappearAnimator.getDuration());
        // Siblings move only after the disappear animation has had its full duration.
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, disappearAnimator.getDuration());
        viewGroup.setLayoutTransition(layoutTransition);

        animatedContainer = viewGroup;
        // Final position 0 returns the container to its resting offset; damping 0.9 and stiffness
        // 200 set how the spring settles.
        springAnimation = new SpringAnimation(animatedContainer, DynamicAnimation.TRANSLATION_X, 0f);
        SpringForce force = springAnimation.getSpring();
        force.setDampingRatio(0.9f);
        force.setStiffness(200.0f);
    }
}
