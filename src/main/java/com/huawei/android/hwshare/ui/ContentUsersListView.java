/*
 * Keeps a horizontally scrolling row of nearby-device item views inside contentLayout.
 * findDeviceItem inflates and configures one item per new device, or recolors an existing one,
 * counts it and records its Bluetooth MAC in userDeviceIds; removeDevice reverses these steps.
 * Once the item count passes maxColumnCount, the row switches from start and end padding to slim
 * padding on both sides. onMeasure recomputes maxColumnCount from the width and gives every item
 * an equal share of the padded width. initPadding loads the padding values the other methods read
 * and runs when the status interface is attached and on configuration changes.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.nearbysdk.NearbyDevice;

import java.util.HashSet;

/**
 * provide custom list view of users to share
 */
public class ContentUsersListView extends UserHorzScrollView implements
        DeviceListView {
    private static final String TAG = "UsersListView";
    /**
     * Items added minus items removed; compared with maxColumnCount to pick the padding.
     */
    private int currentCount;
    /**
     * Starts at the orientation code and is replaced in onMeasure by any differing positive
     * estimate; a value of zero makes onMeasure return before computing widths.
     */
    private int maxColumnCount;
    private Context context;
    private LinearLayout contentLayout;
    private ShareCheckable viewStatusInterface;
    private boolean shareDirectArrival;
    private boolean shareForAging;
    /**
     * paddingStart, paddingEnd and paddingSlim stay 0 until initPadding runs.
     */
    private int paddingStart;
    private int paddingEnd;
    private int paddingSlim;
    private LayoutInflater inflater;
    private boolean inGallery;
    /**
     * Last width pushed to the items; new items receive it when they are created.
     */
    private int mItemWidth;
    private boolean shareFromThird;

    public ContentUsersListView(Context context) {
        super(context);
        initContext(context);
        shareFromThird = false;
    }

    private void initContext(Context context) {
        // Gives a starting column count before any measurement.
        maxColumnCount = ShareUiUtils
                .getCodeForMode(getResources().getConfiguration().orientation);
        this.context = context;
    }

    public ContentUsersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
        shareFromThird = ShareUtils.isShareFromThird(context, attrs);
    }

    public ContentUsersListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
        shareFromThird = ShareUtils.isShareFromThird(context, attrs);
    }

    private void updateLayoutPadding() {
        // With four columns, a fifth item switches to slim padding; at four or fewer the regular
        // start and end values apply.
        if (currentCount > maxColumnCount) {
            contentLayout.setPaddingRelative(paddingSlim, 0, paddingSlim, 0);
        } else {
            contentLayout.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
        }
    }

    /**
     * Returns early on any null field. Once the Bluetooth MAC is known, the summary is removed
     * from its entry in userDeviceIds, and the entry is dropped once it is empty.
     */
    private void clearBluetoothInfo(NearByDeviceEx device) {
        HwShareLog.logDetail(TAG, "clearBluetoothInfo");
        if (device == null) {
            return;
        }
        NearbyDevice nearbyDevice = device.getNearbyDevice();
        if (nearbyDevice == null) {
            return;
        }
        String bluetoothMac = nearbyDevice.getBluetoothMac();
        if (bluetoothMac == null) {
            return;
        }
        String summary = nearbyDevice.getSummary();
        if (summary == null) {
            return;
        }
        // A key that maps to a null set is dropped like an empty one.
        if (userDeviceIds.containsKey(bluetoothMac)) {
            HashSet<String> ids = userDeviceIds.get(bluetoothMac);
            if (ids == null) {
                userDeviceIds.remove(bluetoothMac);
                return;
            }
            ids.remove(summary);
            if (ids.isEmpty()) {
                userDeviceIds.remove(bluetoothMac);
                return;
            }
            return;
        }
        userDeviceIds.remove(bluetoothMac);
    }

    /**
     * Records the device's summary under its Bluetooth MAC. When one MAC collects more than one
     * summary, say A and B, every item view stored in userViews under A or B is flagged dangerous,
     * and lookups that find nothing are skipped.
     */
    private void putBluetoothInfo(NearByDeviceEx device) {
        HwShareLog.logDetail(TAG, "putBluetoothInfo");
        NearbyDevice nearbyDevice = device.getNearbyDevice();
        if (nearbyDevice == null) {
            return;
        }
        String bluetoothMac = nearbyDevice.getBluetoothMac();
        if (bluetoothMac == null) {
            return;
        }
        String summary = nearbyDevice.getSummary();
        if (summary == null) {
            return;
        }
        if (userDeviceIds.containsKey(bluetoothMac)) {
            HashSet<String> ids = userDeviceIds.get(bluetoothMac);
            // A key that maps to a null set gets a fresh set, which is stored back below.
            if (ids == null) {
                ids = new HashSet<>();
            }
            ids.add(summary);
            userDeviceIds.put(bluetoothMac, ids);
            if (ids.size() > 1) {
                for (String address : ids) {
                    HwShareLog.logDetail(TAG, "dangerous bluetooth mac: ", bluetoothMac);
                    HwShareLog.logDetail(TAG, "dangerous summary: ", summary);
                    ContentUsersItemView itemView = userViews.get(address);
                    if (itemView == null) {
                        continue;
                    }
                    itemView.setIsDangerous(true);
                }
            }
        } else {
            HashSet<String> ids = new HashSet<>();
            ids.add(summary);
            userDeviceIds.put(bluetoothMac, ids);
        }
    }

    public boolean isInSendingStatus() {
        // An empty map gives false; otherwise the result is true as soon as any item reports
        // sending.
        if (userViews.isEmpty()) {
            return false;
        }
        for (ContentUsersItemView userView : userViews.values()) {
            if (userView.isSending()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ContentUsersItemView findDeviceItem(NearByDeviceEx device) {
        if (device == null) {
            HwShareLog.logError(TAG, "addUser, device is null");
            return null;
        }
        HwShareLog.logDetail(TAG, "addUser:", device.getCommonDeviceId());

        // The inflater is created on first use.
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        String deviceId = getDeviceId(device);
        if (userViews.containsKey(deviceId)) {
            ContentUsersItemView updateUserItem = updateUserItem(deviceId, 0, device);
            if (updateUserItem != null) {
                userViews.put(deviceId, updateUserItem);
                return updateUserItem;
            }
            return userViews.get(deviceId);
        }
        final View view;
        // Passing contentLayout with attachToRoot false gives the root its layout params without
        // attaching it; addView below attaches it after setup.
        if (shareForAging) {
            HwShareLog.logDetail(TAG, "for aging");
            view = inflater.inflate(R.layout.layout_instantshare_content_user_item_suitable_aging,
                    contentLayout, false);
        } else {
            HwShareLog.logDetail(TAG, "not for aging");
            view = inflater.inflate(R.layout.layout_instantshare_content_user_item,
                    contentLayout, false);
        }
        if (!(view instanceof ContentUsersItemView)) {
            return null;
        }
        ContentUsersItemView deviceView = (ContentUsersItemView) view;
        deviceView.setShareFromeThird(shareFromThird);
        deviceView.setShareDirectArrival(shareDirectArrival);
        deviceView.setShareForAging(shareForAging);
        deviceView.setNearByDevice(device, 0);
        deviceView.setItemClickListener(itemClickListener);
        deviceView.setViewStatusInterface(viewStatusInterface);
        deviceView.setEnabled(enabledFlag);
        deviceView.setMeasuredWidth(mItemWidth);
        contentLayout.addView(deviceView);
        currentCount++;
        // Slim padding starts with the item that overflows the columns.
        if (currentCount > maxColumnCount) {
            HwShareLog.logDetail(TAG, "set ContentLayout padding slim:", currentCount, paddingSlim);
            contentLayout.setPaddingRelative(paddingSlim, 0, paddingSlim, 0);
        }

        userViews.put(device.getAddress(), deviceView);
        putBluetoothInfo(device);
        return deviceView;
    }

    /**
     * findDeviceItem always passes 0 as deviceType; address is only logged, and the lookup uses
     * the device's own address, returning null when no view is stored there.
     */
    private ContentUsersItemView updateUserItem(String address, int deviceType,
            NearByDeviceEx device) {
        HwShareLog.logDetail(TAG, "update item", address);
        ContentUsersItemView deviceView = userViews.get(device.getAddress());
        if (deviceView != null) {
            deviceView.setDeviceColor(device, deviceType);
        }
        return deviceView;
    }

    @Override
    public void removeDevice(NearByDeviceEx device) {
        String deviceId = ShareUtils.getDeviceId(device);
        ContentUsersItemView item = userViews
                .get(deviceId);
        contentLayout.removeView(item);
        currentCount--;
        if (currentCount <= maxColumnCount) {
            HwShareLog.logDetail(TAG, "set ContentLayout padding slim:", currentCount, paddingStart);
            contentLayout.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
        }
        userViews.remove(deviceId);
        clearBluetoothInfo(device);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Reloads the padding sizes for the new configuration; they take effect on the next
        // measure or item change.
        super.onConfigurationChanged(newConfig);
        initPadding();
    }

    @Override
    protected void onFinishInflate() {
        HwShareLog.logDetail(TAG, "onFinishInflate");
        super.onFinishInflate();
        // Binds contentLayout, which every item method uses, and passes it to initAnimator.
        contentLayout = (LinearLayout) findViewById(R.id.listview_content_user_list_content);
        initAnimator(contentLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prevents the division by maxColumnCount below from dividing by zero.
        if (maxColumnCount == 0) {
            HwShareLog.logError(TAG, "max count is 0");
            return;
        }
        int columns = ShareUiUtils.roundFloatToInt(
                (getMeasuredWidth() - paddingStart - paddingEnd) /
                        (shareForAging ? context.getResources()
                                .getDimension(R.dimen.user_item_width_suitable_aging)
                                : context.getResources()
                                        .getDimension(R.dimen.user_item_width)),
                shareForAging);
        if (columns > 0 && maxColumnCount != columns) {
            maxColumnCount = columns;
            updateLayoutPadding();
            HwShareLog.logDetail(TAG, "mMaxContentLayoutCounter: ", maxColumnCount);
        }
        int idealItemWidth = (getMeasuredWidth() - paddingStart - paddingEnd) / maxColumnCount;
        updateItemWidth(idealItemWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setShareDirectArrival(boolean shareDirectArrival) {
        this.shareDirectArrival = shareDirectArrival;
    }

    public void setShareForAging(boolean shareForAging) {
        this.shareForAging = shareForAging;
    }

    @Override
    public void setViewStatusInterface(ShareCheckable viewStatusInterface) {
        this.viewStatusInterface = viewStatusInterface;
        // viewStatusInterface must be non-null, since isReady is called on it at once.
        inGallery = this.viewStatusInterface.isReady();
        HwShareLog.logDetail(TAG, "mIsInGallery", inGallery);
        initPadding();
    }

    /**
     * Loads the three padding sizes into fields without applying them to contentLayout.
     */
    void initPadding() {
        paddingStart = getContext().getResources()
                .getDimensionPixelSize(R.dimen.user_list_view_padding_default);
        paddingEnd = getContext().getResources()
                .getDimensionPixelSize(R.dimen.user_list_view_padding_default_end);
        paddingSlim = getContext().getResources()
                .getDimensionPixelSize(R.dimen.user_list_view_padding_slim);
        HwShareLog.logDetail(TAG, "initPadding:{", currentCount, paddingSlim,
                paddingStart, paddingEnd, "} mMaxContentLayoutCounter:", maxColumnCount);
    }

    private void updateItemWidth(int idealItemWidth) {
        // Returning when the width is unchanged means repeated measure passes at the same width
        // touch no children.
        if (mItemWidth == idealItemWidth) {
            return;
        }
        mItemWidth = idealItemWidth;
        int count = contentLayout.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = contentLayout.getChildAt(index);
            if (child instanceof ContentUsersItemView) {
                ((ContentUsersItemView) child).setMeasuredWidth(mItemWidth);
            }
        }
    }
}
