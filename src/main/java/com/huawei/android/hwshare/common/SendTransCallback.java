/*
 * Receives transmit callbacks from the nearby transport layer as an ITransmitCallback binder stub
 * and relays most of them, after logging, to the ReceiveResultListener given at construction.
 * Every forward is skipped when that listener is null. Two kinds of event also act on the device.
 * A sender's head image is written to a private app file, and its save time is stored in shared
 * preferences. Some status and total-length events call WifiManagerEx.setWifiMode before
 * forwarding, based on the device's discovery types and the two flags held from construction.
 */
package com.huawei.android.hwshare.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.net.wifi.WifiManagerEx;
import com.huawei.nearbysdk.DTCP.ITransmitCallback;
import com.huawei.nearbysdk.NearbyDevice;
import com.huawei.nearbysdk.NearbyRecvBean;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Transport module's callback
 */
public class SendTransCallback extends ITransmitCallback.Stub {
    private static final String TAG = "SendTransCallback";
    /**
     * Together with isCoapDiscovery and a device type of 3, this flag keeps onTotalFileLength from
     * ever switching the Wi-Fi mode.
     */
    private boolean isDistributedGallery = false;
    private boolean isCoapDiscovery = false;
    private ReceiveResultListener callback = null;
    /**
     * Application context read once when the object is built and used for every WifiManagerEx
     * call.
     */
    private Context context = HwShareApplication.getAppContext();
    /**
     * May be null; then onTotalFileLength keeps apBusiness true and never switches the Wi-Fi mode.
     */
    private NearbyDevice device = null;

    public SendTransCallback(
        ReceiveResultListener callback, NearbyDevice device, boolean isDistributedGallery, boolean coapDiscovery) {
        this.callback = callback;
        this.device = device;
        this.isDistributedGallery = isDistributedGallery;
        this.isCoapDiscovery = coapDiscovery;
    }

    public void onError(int errorCode) {
        HwShareLog.logDetail(TAG, "onError errorCode = ", errorCode);
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    /**
     * Returns without writing when either argument is null or no avatar path can be derived for
     * the device. Otherwise the bytes are saved first and the timestamp recorded after.
     * saveHeadImage only logs its failures, so the timestamp is written even when the save failed.
     */
    public void onHwIDHeadImageReceive(NearbyDevice recvDevice, byte[] headImage) {
        if (headImage == null || recvDevice == null) {
            HwShareLog.logError(TAG, "headImage or recvDevice is null");
            return;
        }
        String avatarPath = ShareUiUtils.getAvatarPath(recvDevice);
        if (avatarPath == null) {
            HwShareLog.logError(TAG, "onHwIDHeadImageReceive: avatarPath is null");
            return;
        }
        saveHeadImage(avatarPath, headImage);
        recordCacheTime(avatarPath);
    }

    private void saveHeadImage(String avatarPath, byte[] headImage) {
        FileOutputStream fos = null;
        try {
            HwShareLog.logDetail(TAG, "start save file:", avatarPath);
            // openFileOutput takes the path as a file name inside the app's private files
            // directory, and MODE_PRIVATE replaces any earlier content. A name containing a path
            // separator raises IllegalArgumentException, which is caught below.
            fos = HwShareApplication.getAppContext().openFileOutput(avatarPath, Context.MODE_PRIVATE);
            fos.write(headImage);
        } catch (FileNotFoundException e) {
            HwShareLog.logError(TAG, "saveHeadImage: File does not exist");
        } catch (IOException e) {
            HwShareLog.logError(TAG, "saveHeadImage IOException");
        } catch (IllegalArgumentException e) {
            HwShareLog.logError(TAG, "saveHeadImage invalid path Exception: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    HwShareLog.logError(TAG, "saveHeadImage finally IOException");
                }
            }
        }
    }

    /**
     * Stores the current time in milliseconds, keyed by the avatar path, in a private preferences
     * file. commit writes synchronously on the calling thread.
     */
    private void recordCacheTime(String avatarPath) {
        SharedPreferences pref =
            HwShareApplication.getAppContext().getSharedPreferences("instantshare_cache_picture_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(avatarPath, System.currentTimeMillis());
        edit.commit();
    }

    /**
     * Import callbacks are accepted but never forwarded to the listener.
     */
    public void onImportProgress(int receiveSize) {
    }

    public void onImportStarted() {
    }

    public void onProgress(int progress) {
        HwShareLog.logDetail(TAG, "progress percent", progress);
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    /**
     * A null bean is still reported as success, with a null path array.
     */
    public void onRecvSuccess(NearbyRecvBean bean) {
        HwShareLog.logDetail(TAG, "On receive success.");
        if (callback != null) {
            if (bean != null) {
                callback.onSuccess(bean.getFilePathList());
            } else {
                callback.onSuccess(null);
            }
        }
    }

    public void onSpeed(int speed) {
        HwShareLog.logDetail(TAG, "send bytesPerSecond:", speed);
        if (callback != null) {
            callback.onSpeed(speed);
        }
    }

    /**
     * Status codes fall into three groups: the first list is only logged, 1004 adjusts Wi-Fi
     * before forwarding, and the last list is forwarded unchanged. Any other code is dropped
     * silently. The whole switch sits inside the null check, so without a listener even the Wi-Fi
     * change for 1004 is skipped.
     */
    public void onStatus(int status) {
        HwShareLog.logDetail(TAG, "onStatus status", status);
        if (callback != null) {
            switch (status) {
                case 1001:
                case 1002:
                case 1003:
                case 1006:
                case 1010:
                case 1011:
                case 1012:
                    HwShareLog.logDetail(TAG, new Object[] {
                        "onStatus is received,but not use!",
                    });
                    break;
                case 1004:
                    // preview sent: adjust the Wi-Fi mode before forwarding the status
                    int wifiMode = WifiManagerEx.getWifiMode(context);
                    HwShareLog.logDetail(TAG, "onStatus:TCB_STATUS_SEND_PREVIEWOK, getWifiMode: " + wifiMode);
                    // Current mode 1 becomes 1006 and is reported through DataReport, and mode 2
                    // becomes 1008 with no report. Any other mode is left unchanged.
                    if (wifiMode == 1) {
                        HwShareLog.logDetail(TAG, "set wifi mode 1006 in sendcallback");
                        WifiManagerEx.setWifiMode(context, 1006);
                        DataReport.reportDeviceStatus(1, 1);
                    }
                    if (wifiMode == 2) {
                        WifiManagerEx.setWifiMode(context, 1008);
                        HwShareLog.logDetail(TAG, "onStatus:TCB_STATUS_SEND_PREVIEWOK, setWifiMode: 1008");
                    }
                    HwShareLog.logDetail(TAG, "onStatus is received ,availability!");
                    callback.onStatus(status);
                    break;
                case 1005:
                case 1007:
                case 1008:
                case 1009:
                case 1013:
                case 1014:
                case 1015:
                case 1016:
                case 1017:
                case 1018:
                case 2008:
                    HwShareLog.logDetail(TAG, "onStatus is received,availability!");
                    callback.onStatus(status);
                    break;
                default:
                    break;
            }
        }
    }

    public void onSuccess(String[] pathList) {
        HwShareLog.logDebug(TAG, "onSuccess");
        if (callback != null) {
            callback.onSuccess(pathList);
        }
    }

    public void onTotalFileLength(long bytes) {
        HwShareLog.logDetail(
            TAG, "send file bytes:", bytes, "isDistributedGallery is ", isDistributedGallery);
        if (callback == null) {
            return;
        }
        // Defaults for a null device: apBusiness true makes needWifiModeSwitch return false at
        // once.
        boolean discoveryByCoap = false;
        boolean discoveryByBle = false;
        boolean apBusiness = true;
        if (device != null) {
            // Entries 1 and 2 of the device's discovery-type collection are read as the CoAP and
            // BLE flags.
            discoveryByCoap = device.getDiscoveryType().get(1);
            discoveryByBle = device.getDiscoveryType().get(2);
            HwShareLog.logDetail(TAG, "share discovery by coap");
            apBusiness = shouldDiscoverByCoap();
        }
        // switch the Wi-Fi mode before the total length is passed on
        if (needWifiModeSwitch(apBusiness, bytes, discoveryByCoap, discoveryByBle)) {
            WifiManagerEx.setWifiMode(context, 1005);
            HwShareLog.logDetail(TAG, "set wifi mode 1005 in SendTransmitCallback");
            DataReport.reportDeviceStatus(1, 1);
        }
        // The listener gets the length whether or not the mode was switched.
        callback.onTotalFileLength(bytes);
    }

    /**
     * Reached only when device is non-null, since it dereferences device.
     */
    private boolean shouldDiscoverByCoap() {
        return isCoapDiscovery || isDistributedGallery || device.getDeviceType() == 3;
    }

    /**
     * Example: apBusiness false, CoAP false, BLE true and 1,500,000,000 bytes gives true. The same
     * inputs with exactly 1,000,000,000 bytes give false, because the test is strictly greater.
     * CoAP true with BLE false returns false before the size is looked at.
     */
    private boolean needWifiModeSwitch(
        boolean apBusiness, long bytes, boolean discoveryByCoap, boolean discoveryByBle) {
        HwShareLog.logDetail(
            TAG,
            new Object[] {
                "hasApBusiness " + apBusiness + "isDiscoveryByCoap " + discoveryByCoap
                    + "isDiscoveryByBle " + discoveryByBle
            });
        if (apBusiness) {
            return false;
        }
        if (discoveryByCoap && !discoveryByBle) {
            return false;
        }
        if (bytes > 1000000000L
            && bytes > 1000000000L && discoveryByBle) {
            return true;
        }
        return false;
    }
}
