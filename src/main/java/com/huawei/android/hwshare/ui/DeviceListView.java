/*
 * Contract for a view that lists nearby devices. It adds, removes and finds device items, reports
 * progress for a device with a direction, and exposes visibility, alpha, background color, enabled
 * state and the click and status listeners.
 */
package com.huawei.android.hwshare.ui;

import com.huawei.android.hwshare.common.NearByDeviceEx;

public interface DeviceListView {
    void removeDevice(NearByDeviceEx dev);

    void addDevice(NearByDeviceEx dev);

    default void insertDevice(NearByDeviceEx dev) {
        findDeviceItem(dev);
    }

    int getVisibility();

    boolean isEmpty();

    void setAlpha(float alpha);

    void setBackgroundColor(int color);

    void setItemClickListener(ShareController listener);

    void setVisibility(int visibility);

    void setViewStatusInterface(ShareCheckable viewStatusInterface);

    void updateDeviceProgress(NearByDeviceEx dev, int progress, int direction);

    ContentUsersItemView findDeviceItem(NearByDeviceEx deviceInfo);

    void setEnabled(boolean isEnable);
}
