package com.huawei.android.hwshare.ui;

import android.net.Uri;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.SendBean;

import java.util.List;

/**
 * What the share panel's views ask of the panel controller (InstantShareViewManager): scan, send
 * or cancel (action 200 / 201) for a device, and the content to share.
 */
public interface ShareController {
    void clearShareList();

    void updateDeviceState(NearByDeviceEx deviceEx, int action);

    boolean isShareIdValid(String shareId);

    void onDestroy();

    boolean isDeviceSelected(NearByDeviceEx deviceEx);

    void startSharing(List<Uri> uriList, boolean inDistributedGallery, String toast, int minVersion,
            List<Object> sceneParams);

    void refreshDevices();

    void setDeviceProgress(NearByDeviceEx deviceEx, int progress);

    void clearDevices();

    void removeDevice(NearByDeviceEx deviceEx);

    void showSendInfo(SendBean sendBean);

    void showMessage(CharSequence text, List<Object> sceneParams);

    void setButtonsEnabled(boolean enabled, boolean isShareSuccess);

    void updateDeviceProgress(NearByDeviceEx deviceEx, int progress);

    void showHint(String message);
}
