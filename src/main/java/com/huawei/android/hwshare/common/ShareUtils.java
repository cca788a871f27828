/*
 * Static helpers for the share feature. They choose the folder that received files are saved to,
 * read and write the feature's state values in global settings, track a recommendation-tip
 * counter, and query Wi-Fi, NFC, storage, the foreground app and the status bar. One shared lock
 * guards the settings writes and the tip counter. The counter lives in a static field; it is
 * loaded from shared preferences on the first recommendation report and persisted on each update.
 * Several helpers take the application context from HwShareApplication instead of a parameter, and
 * they return false or do nothing while it is null.
 */
package com.huawei.android.hwshare.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.decision.DecisionUtil;

import com.huawei.android.hwshare.security.FakeDeviceTipActivity;
import com.huawei.android.hwshare.utils.LogUtil;
import com.huawei.android.instantshare.R;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.pgmng.plug.PowerKit;
import com.huawei.android.util.NoExtAPIException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ShareUtils {
    /**
     * Sentinel returned when the auth type cannot be read through reflection. Because it is
     * non-zero, isOpenWifiNetwork reports such a network as not open.
     */
    private static final int INVALID_AUTH_TYPE = Integer.MIN_VALUE;

    private static final String TAG = "ShareUtils";

    private static final String USERTYPE = "ro.logsystem.usertype";

    /**
     * Read once when the class is initialised, so later changes to the property are not seen.
     */
    private static final String usertype = SystemPropertiesEx.get(USERTYPE);

    // Only these log user types get the shortened device address.
    private static final boolean IS_SPECIAL_USER_TYPE = ("3".equals(usertype) || "5".equals(usertype));

    /**
     * Guards the global-settings writes, every read or change of recTipsStatus and the
     * decision-service binds, so the tip state moves at most one step per call.
     */
    private static final Object lock = new Object();

    /**
     * Not guarded by lock. It is set, tested and reset only through setSwitchFlag, isSwitchFlagSet
     * and resetSwitchFlag.
     */
    private static boolean switchFlag = false;

    /**
     * -1 means the value has not yet been loaded from preferences. Stored steps are 0 to 3, and 3
     * stops recommendation reports; updateRecTipsValue holds the transitions.
     */
    private static int recTipsStatus = -1;

    /**
     * Builds the save folder under external storage, using the alternate folder name when the
     * system property read here is true, and creates the folder if it is missing. If the folder
     * neither exists nor can be created, the external storage root is returned, so callers always
     * get a path, but not always the dedicated folder.
     */
    public static String getFileSavedDir() {
        String mounteExternalStorage = Environment.getExternalStorageDirectory().getPath();
        String huaweiShareSaveFile = mounteExternalStorage + File.separator + "Huawei Share";
        try {
            Boolean isSPMode = SystemPropertiesEx.getBoolean("hw_sc.product.useBrandCust", false);
            LogUtil.info(TAG, "isSpMode: ", isSPMode);
            if (isSPMode.booleanValue()) {
                huaweiShareSaveFile = mounteExternalStorage + File.separator + "Instant Share";
            }
        } catch (NoExtAPIException e) {
            // Without the extension API the default folder name is kept.
            LogUtil.error(TAG, e.getLocalizedMessage());
        }
        LogUtil.debug(TAG, "getFileSavedDir(): return path ", huaweiShareSaveFile);
        if (new File(huaweiShareSaveFile).exists()) {
            return huaweiShareSaveFile;
        }
        if (new File(huaweiShareSaveFile).mkdirs()) {
            LogUtil.info(TAG, "getFileSavedDir(): mkdirs success ");
            return huaweiShareSaveFile;
        }
        LogUtil.info(TAG, "getFileSavedDir(): mkdirs failed ");
        return mounteExternalStorage;
    }

    /**
     * The result of the settings write is only logged, never returned.
     */
    public static void putDeviceConnectedCount(Context context, int i) {
        if (context != null) {
            LogUtil.info(TAG, "set putDeviceCountValue:" + i + ",succeed:" + Settings.Global.putInt(context.getContentResolver(), "huaweishare_device_connected", i));
        }
    }

    /**
     * Writes the UI state only for -2, -1, 1 or 2 and ignores any other value. Writing -1 also
     * resets the mode setting to 0.
     */
    public static void putHwShareUiSettingsState(Context context, int i) {
        if (context == null) {
            LogUtil.debug(TAG, "putHwShareUiSettingsState, context is null");
        } else {
            synchronized (lock) {
                if (isAnyStateActive(i)) {
                    LogUtil.info(TAG, "set UiState:" + i + ",res:" + Settings.Global.putInt(context.getContentResolver(), "instantshare_ui_state", i));
                    if (-1 == i) {
                        LogUtil.info(TAG, "set mode:0,succeed:" + Settings.Global.putInt(context.getContentResolver(), "huaweishare_mode", 0));
                    }
                }
            }
        }
    }

    /**
     * Writes the main state only for -1 or 1, then always forwards to putHwShareUiSettingsState.
     * Example: 2 updates only the UI state, -1 updates both and resets the mode, and 0 changes
     * nothing.
     */
    public static void putHwShareSettingsState(Context context, int i) {
        if (context == null) {
            LogUtil.debug(TAG, "putHwShareSettingsState, context is null");
        } else {
            synchronized (lock) {
                if (isShowState(i)) {
                    LogUtil.info(TAG, "set State:" + i + ",res:" + Settings.Global.putInt(context.getContentResolver(), "instantshare_state", i));
                }
                // The callee's synchronized block takes lock again without blocking, because Java
                // monitors are reentrant.
                putHwShareUiSettingsState(context, i);
            }
        }
    }

    private static boolean isShowState(int i) {
        return i == -1 || i == 1;
    }

    /**
     * Returns -1 for a null context or a missing setting. The setters can also store -1, so a
     * caller gets the same result for an unset value and a stored -1.
     */
    public static int getHwShareSettingsState(Context context) {
        if (context == null) {
            LogUtil.debug(TAG, "getHwShareSettingsState, context is null");
            return -1;
        }
        try {
            synchronized (lock) {
                return Settings.Global.getInt(context.getContentResolver(), "instantshare_state");
            }
        } catch (Settings.SettingNotFoundException e) {
            LogUtil.debug(TAG, "can't get mHwShareState");
            return -1;
        }
    }

    /**
     * Unlike the state getter, this read does not take lock; it returns -1 for a null context or a
     * missing setting.
     */
    public static int getHwShareSettingsMode(Context context) {
        if (context == null) {
            LogUtil.debug(TAG, "getHwShareSettingsMod, context is null");
            return -1;
        }
        try {
            return Settings.Global.getInt(context.getContentResolver(), "huaweishare_mode");
        } catch (Settings.SettingNotFoundException e) {
            LogUtil.debug(TAG, "can't get mHwShareMode");
            return -1;
        }
    }

    private static boolean isEnabledState(int i) {
        return i == 2 || i == 1;
    }

    private static boolean isDisabledState(int i) {
        return i == -1 || i == -2;
    }

    private static boolean isAnyStateActive(int i) {
        return isDisabledState(i) || isEnabledState(i);
    }

    /**
     * Stops at the first removable volume whose state string is "mounted". No volumes, or no
     * storage service, gives false.
     */
    public static boolean isRemovableStorageMounted(Context context) {
        if (context == null) {
            return false;
        }
        StorageManager sm = context.getSystemService(StorageManager.class);
        if (sm == null) {
            return false;
        }
        boolean isRemovableStorageMounted = false;
        for (StorageVolume storageVolume : sm.getStorageVolumes()) {
            if (storageVolume.isRemovable() && storageVolume.getState().equals("mounted")) {
                isRemovableStorageMounted = true;
                break;
            }
        }
        return isRemovableStorageMounted;
    }

    /**
     * Advances the tip state and persists it synchronously with commit. From 0, a pc type moves to
     * 2 and any other type to 1; from 1 or 2, the next call moves to 3. Nothing changes at 3, or
     * at -1 before a report has loaded the stored value. Example: 0 with "mobile" gives 1, and
     * then any type gives 3.
     */
    public static void updateRecTipsValue(Context context, String type) {
        if (context == null) {
            LogUtil.debug(TAG, "updateRectTipsValue, context is null");
            return;
        }
        // The preferences and editor are fetched outside the lock; only the state change and the
        // commit run inside it.
        SharedPreferences spMain = context.getSharedPreferences("instantshare_pref", 0);
        SharedPreferences.Editor editor = spMain.edit();
        synchronized (lock) {
            switch (recTipsStatus) {
                case 0:
                    if (!"pc".equals(type)) {
                        recTipsStatus = 1;
                        editor.putInt("hwshare_rec_perf", recTipsStatus);
                        editor.commit();
                        break;
                    }
                    recTipsStatus = 2;
                    editor.putInt("hwshare_rec_perf", recTipsStatus);
                    editor.commit();
                    break;
                case 1:
                case 2:
                    recTipsStatus = 3;
                    editor.putInt("hwshare_rec_perf", recTipsStatus);
                    editor.commit();
                    break;
                default:
                    break;
            }
            LogUtil.info(TAG, "updateRecTipsValue, type = ", type, ", status = ", Integer.valueOf(recTipsStatus));
        }
    }

    /**
     * Only "pc" and "mobile" are considered. Status 0 binds for either type, 1 binds only for pc,
     * 2 binds only for mobile, and 3 returns at once. So after a mobile update only pc is still
     * reported, and after a pc update only mobile.
     */
    public static void reportRecFileShareEvent(Context context, String type) {
        if (context == null) {
            LogUtil.debug(TAG, "Hwshare RecsendHwShareFileShareEvent, context is null");
        } else if (type == null) {
            LogUtil.debug(TAG, "Hwshare RecsendHwShareFileShareEvent, type is null");
        } else {
            LogUtil.info(TAG, "Hwshare Rec", "recommand report event type=", type);
            if ("pc".equals(type) || "mobile".equals(type)) {
                synchronized (lock) {
                    if (3 == recTipsStatus) {
                        return;
                    }
                    SharedPreferences spMain = context.getSharedPreferences("instantshare_pref", 0);
                    if (-1 == recTipsStatus) {
                        // -1 marks the field as not yet read, and a missing key starts the flow at
                        // 0.
                        recTipsStatus = spMain.getInt("hwshare_rec_perf", 0);
                    }
                    LogUtil.info(TAG, "Hwshare Rec", "sendFileWithEvent RecTipsStatus", Integer.valueOf(recTipsStatus));
                    switch (recTipsStatus) {
                        case 0:
                            DecisionUtil.bindService(context, type);
                            break;
                        case 1:
                            if (!"mobile".equals(type)) {
                                DecisionUtil.bindService(context, type);
                                break;
                            }
                            break;
                        case 2:
                            if (!"pc".equals(type)) {
                                DecisionUtil.bindService(context, type);
                                break;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Binds for any type without checking the tip state; holding lock serialises this bind with
     * the recommendation path.
     */
    public static void reportShareEvent(Context context, String type) {
        synchronized (lock) {
            DecisionUtil.bindService(context, type);
        }
    }

    /**
     * The log shows the value from before it is set to true.
     */
    public static void setSwitchFlag() {
        LogUtil.info(TAG, "setSwitchFlag :", Boolean.valueOf(switchFlag));
        switchFlag = true;
    }

    public static boolean isSwitchFlagSet() {
        return switchFlag;
    }

    public static void resetSwitchFlag() {
        switchFlag = false;
    }

    /**
     * The user counts as agreed only when the stored first-use dialog flag is false. A missing key
     * defaults to true and so counts as not agreed.
     */
    public static boolean isUserAgreed() {
        Context context = HwShareApplication.getAppContext();
        if (context == null) {
            LogUtil.error(TAG, "useragree context null");
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("instantshare_pref", 0);
        if (!sharedPreferences.getBoolean("should_show_dialogue_first_use", true)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the device has NFC and the NFC notice was agreed; startNfcAirLink
     * applies the same two checks before scheduling enable.
     */
    public static void stopNfcAirLink() {
        if (isNfcSupported()) {
            if (isNfcNoticeAgreed()) {
                LogUtil.info(TAG, "startCloseAirLink.");
                NfcController.getInstance().scheduleDisable();
                return;
            }
            LogUtil.info(TAG, "close end, not agreed nfc notice, just return.");
        }
    }

    public static void startNfcAirLink() {
        if (isNfcSupported()) {
            if (isNfcNoticeAgreed()) {
                LogUtil.info(TAG, "startOpenNfcAirLink.");
                NfcController.getInstance().scheduleEnable();
                return;
            }
            LogUtil.info(TAG, "open end, not agreed nfc notice, just return.");
        }
    }

    /**
     * Asks PowerKit for the top app, retries once if the first answer is null, and returns true
     * only when that app's package type equals 5. A null PowerKit, a null top app after the retry,
     * or a RemoteException all give false.
     */
    public static boolean isForegroundAppOfType(Context context) {
        boolean isFg = false;
        PowerKit myPowerKit = PowerKit.getInstance();
        if (myPowerKit == null) {
            LogUtil.error(TAG, "PowerKit instance return null");
            return false;
        }
        try {
            String topAppName = myPowerKit.getTopFrontApp(context);
            LogUtil.debug(TAG, "foreground app is", topAppName);
            if (topAppName == null) {
                topAppName = myPowerKit.getTopFrontApp(context);
                LogUtil.debug(TAG, "foreground app is", topAppName);
            }
            if (topAppName == null) {
                return false;
            }
            if (5 == myPowerKit.getPkgType(context, topAppName)) {
                isFg = true;
            }
            return isFg;
        } catch (RemoteException e) {
            LogUtil.error(TAG, "PowerKit is in error");
            return false;
        }
    }

    /**
     * Reads attribute index 3 of R.styleable.InstantshareView. Returns false when either argument
     * is null or the attribute is absent. The index must match that attribute order.
     */
    public static boolean isShareFromThird(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            LogUtil.debug(TAG, "context or attrs is null");
            return false;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InstantshareView);
        boolean flag = typedArray.getBoolean(3, false);
        // flag is read before recycling, because the TypedArray must not be used after recycle.
        typedArray.recycle();
        return flag;
    }

    /**
     * Same as isShareFromThird, but for attribute index 1.
     */
    public static boolean isShareHmFa(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            LogUtil.debug(TAG, "context or attrs is null");
            return false;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InstantshareView);
        boolean flag = typedArray.getBoolean(1, false);
        typedArray.recycle();
        return flag;
    }

    /**
     * Returns true only when an active network exists, is connected and reports type 1.
     */
    public static boolean isWifiNetworkConnected(Context context) {
        if (context == null) {
            LogUtil.debug(TAG, "getWifiNetworkState, context is null");
            return false;
        }
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (!isNetworkConnected(activeNetwork)) {
            return false;
        }
        if (activeNetwork.getType() == 1) {
            return true;
        }
        return false;
    }

    private static boolean isNetworkConnected(NetworkInfo networkInfo) {
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Finds the saved configuration whose SSID and network id both match the current connection,
     * and returns true only when its auth type is 0. A null info makes it fetch the current
     * connection; a missing configuration list or no match gives false.
     */
    public static boolean isOpenWifiNetwork(Context context, WifiInfo info) {
        boolean z = false;
        if (context == null) {
            return false;
        }
        WifiManager manager = context.getSystemService(WifiManager.class);
        if (manager == null) {
            return false;
        }
        if (info == null) {
            info = manager.getConnectionInfo();
            if (info == null || info.getSSID() == null) {
                LogUtil.debug(TAG, "fail to get Wifi connectionInfo!");
                return false;
            }
        }
        // SSIDs may come wrapped in double quotes, so quotes are stripped on both sides before
        // comparing; a quoted name and its bare form then compare equal.
        String nowConnetedWifiSsid = info.getSSID().replace("\"", "");
        List<WifiConfiguration> wifiConfigList = manager.getConfiguredNetworks();
        if (wifiConfigList == null) {
            LogUtil.debug(TAG, "wifiConfigList is null");
            return false;
        }
        for (WifiConfiguration config : wifiConfigList) {
            // The network id check separates saved entries that share an SSID.
            if (nowConnetedWifiSsid.equals(config.SSID.replace("\"", "")) && info.getNetworkId() == config.networkId) {
                int securityType = getWifiAuthType(config);
                LogUtil.debug(TAG, "Current Network Security:", Integer.valueOf(securityType));
                if (securityType == 0) {
                    z = true;
                }
                return z;
            }
        }
        LogUtil.debug(TAG, "network information not found!");
        return false;
    }

    // getAuthType is hidden API, so it is called by reflection.
    private static int getWifiAuthType(WifiConfiguration confdata) {
        // Unboxes the Integer returned by the reflective call. Each reflection failure is logged
        // and falls through to INVALID_AUTH_TYPE.
        try {
            return ((Integer) WifiConfiguration.class.getMethod("getAuthType").invoke(confdata)).intValue();
        } catch (NoSuchMethodException e) {
            LogUtil.debug(TAG, e.getLocalizedMessage());
        } catch (IllegalAccessException e2) {
            LogUtil.debug(TAG, e2.getLocalizedMessage());
        } catch (InvocationTargetException e3) {
            LogUtil.debug(TAG, e3.getLocalizedMessage());
        }
        return INVALID_AUTH_TYPE;
    }

    public static boolean isConnectedToOpenWifi(Context context) {
        if (isWifiNetworkConnected(context)) {
            // A null info makes isOpenWifiNetwork fetch the current connection itself.
            return isOpenWifiNetwork(context, null);
        }
        LogUtil.info(TAG, "not connecting wifi");
        return false;
    }

    public static void setDiscoverablePref(Context context, boolean openUserCtrl) {
        if (context == null) {
            LogUtil.error(TAG, "setDiscover context null");
            return;
        }
        LogUtil.info(TAG, "setDiscoverPref:" + openUserCtrl);
        SharedPreferences prefHwShare = context.getSharedPreferences("instantshare_pref", 0);
        SharedPreferences.Editor editor = prefHwShare.edit();
        editor.putBoolean("discoverable_by_user", openUserCtrl);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when the device is missing.
     */
    public static String getDeviceId(NearByDeviceEx device) {
        if (device != null) {
            return device.getAddress();
        }
        LogUtil.debug(TAG, "getDeviceId, device is null");
        return "";
    }

    public static boolean isNfcSupported() {
        Context context = HwShareApplication.getAppContext();
        if (context == null) {
            LogUtil.debug(TAG, "get isSupportNfc failed, context is null.");
            return false;
        }
        boolean supportNfc = context.getPackageManager().hasSystemFeature("android.hardware.nfc");
        LogUtil.info(TAG, "isSupportNfc : " + supportNfc);
        return supportNfc;
    }

    public static boolean isNfcNoticeAgreed() {
        Context context = HwShareApplication.getAppContext();
        if (context == null) {
            LogUtil.error(TAG, "isUpdateNfcVersion context null");
            return false;
        }
        // Defaults to false, so a missing key keeps the NFC start and stop helpers from acting.
        return context.getSharedPreferences("instantshare_pref", 0).getBoolean("agree_notice_in_nfc_version", false);
    }

    /**
     * Calls the status bar service through reflection, using collapse on API level 16 or lower and
     * collapsePanels above it. Any failure, including a missing method, is logged at debug level
     * and ignored.
     */
    public static void collapseStatusBar(Context context) {
        Method method;
        if (context == null) {
            LogUtil.error(TAG, "collapseStatusBar context null");
            return;
        }
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            if (statusBarManager == null) {
                LogUtil.debug(TAG, "collapseStatusBar failed, statusBarManager is null");
                return;
            }
            if (Build.VERSION.SDK_INT <= 16) {
                method = statusBarManager.getClass().getMethod("collapse");
            } else {
                method = statusBarManager.getClass().getMethod("collapsePanels");
            }
            if (method != null) {
                method.invoke(statusBarManager);
            }
        } catch (SecurityException e) {
            LogUtil.debug(TAG, "collapseStatusBar SecurityException");
        } catch (Exception e2) {
            LogUtil.debug(TAG, "collapseStatusBar Exception");
        }
    }

    /**
     * Removes colons and, for the special user types, returns the first half of what remains, with
     * integer division rounding down: "ab:cd:ef" gives "abcdef" and then "abc". Other user types
     * and null input get an empty string.
     */
    public static String formatDeviceAddress(String deviceAddress) {
        if (deviceAddress == null) {
            return "";
        }
        String accessString = deviceAddress.replace(":", "");
        if (IS_SPECIAL_USER_TYPE) {
            return accessString.substring(0, accessString.length() / 2);
        }
        return "";
    }

    /**
     * Needs a non-null context and a non-empty name; the name travels in the DeviceName extra. If
     * no activity can be found, the failure is logged and ignored.
     */
    public static void jumpToFakeDeviceTip(Context activityContext, String deviceName) {
        if (activityContext == null || TextUtils.isEmpty(deviceName)) {
            LogUtil.debug(TAG, "jump to fake device tip fail, content is null");
            return;
        }
        try {
            Intent intent = new Intent(activityContext, FakeDeviceTipActivity.class);
            intent.putExtra("DeviceName", deviceName);
            intent.addFlags(268435456);
            activityContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.debug(TAG, "jump to FakeDeviceTipActivity fail");
        }
    }
}
