/*
 * Builds analytics payloads for sharing, connection, transfer and UI events and passes each to
 * HiViewEx.report as HiViewEx.byJson(id, payload).putAppInfo(sApplicationContext). The id is fixed
 * in most methods and is offset from the argument in reportEvent, reportLearnMore and reportMsg.
 * Payloads are either JSONObject instances or strings formatted with Locale.ENGLISH from the
 * templates below. The static sApplicationContext is the only shared state, and init must run
 * first to set it. Only reportThirdDirectArrivalShare, reportThirdFaShare, reportThirdShare and
 * getAppId stop early while it is still null. Private helpers add the current Wi-Fi mode, a
 * Bluetooth on/off flag, a device-type code, the caller's app id or a drag position, and a
 * JSONException during building is logged and drops that report.
 */
package com.huawei.android.hwshare.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.app.HiViewEx;
import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.net.wifi.WifiManagerEx;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReport {
    /**
     * Key under which reportNotepadPackage stores the package name; no other method reads it.
     */
    private static final String JSON_KEY_ACTION = "action";

    /**
     * Template for a single integer payload: action 2 gives {action:2}. Keys are left unquoted,
     * and the text goes to byJson as a String, not a JSONObject.
     */
    private static final String JSON_FORMAT_DECIMAL = "{action:%d}";

    /**
     * String variant of the template with the value inserted without quotes, so action wifi_on
     * gives {action:wifi_on}.
     */
    private static final String JSON_FORMAT_STRING = "{action:%s}";

    /**
     * Joins the two strings built by formatPosition, e.g. {start:L25,end:R80}.
     */
    private static final String JSON_FORMAT_DRAG = "{start:%s,end:%s}";

    /**
     * Prefix for a drag position in hundredths: L for the left side here, R for the right side
     * below.
     */
    private static final String FORMAT_LEFT = "L%d";

    private static final String FORMAT_RIGHT = "R%d";

    /**
     * Null until init runs with a non-null context; every report hands it to putAppInfo.
     */
    private static Context sApplicationContext;

    /**
     * A null context is logged and ignored, so any context stored by an earlier call is kept.
     */
    public static void init(Context context) {
        if (context == null) {
            HwShareLog.logError("DataReport", "Input param context is null.");
            return;
        }
        // Stores the application context rather than the caller's, so the static reference does
        // not keep an activity alive.
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * Validates the inputs and checks the api name against a fixed set. It then reports the sender
     * package, the content info and the api name.
     */
    public static void reportThirdDirectArrivalShare(String apiName, DirectArrivalUriInfo directArrivalUriInfo,
            long costTime) {
        if (TextUtils.isEmpty(apiName) || directArrivalUriInfo == null) {
            HwShareLog.logError("DataReport", "reportThirdDAShare apiName or info is empty.");
            return;
        }

        // Only these four api names are reported; any other name is logged and dropped before JSON
        // is built.
        if (!"openThirdDA".equals(apiName)
                && !"cancelThirdDA".equals(apiName)
                && !"startShareDA".equals(apiName)
                && !"sendThirdDaSuccess".equals(apiName)) {
            HwShareLog.logError("DataReport", "reportThirdDirectArrivalShare apiName is invalid");
            return;
        }

        if (sApplicationContext == null) {
            HwShareLog.logError("DataReport", "reportThirdDirectArrivalShare sApplicationContext is null");
            return;
        }

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("package", directArrivalUriInfo.getSenderPkgName());
            // The abilityName key carries the value of getSharingContentInfo.
            dataJson.put("abilityName",
                    directArrivalUriInfo.getSharingContentInfo());
            dataJson.put("api_name", apiName);
            // cost_time is added only for sendThirdDaSuccess; for the other three names the
            // costTime argument is ignored.
            if ("sendThirdDaSuccess".equals(apiName)) {
                HwShareLog.logDetail("DataReport", "reportThirdDirectArrivalShare cost time:", costTime);
                dataJson.put("cost_time", costTime);
            }
            HwShareLog.logDetail("DataReport",
                    "report third direct arrival share data:", dataJson.toString());
            HiViewEx.report(
                    HiViewEx.byJson(991910049, dataJson)
                            .putAppInfo(sApplicationContext));
        } catch (JSONException jsonErrInfo) {
            HwShareLog.logError("DataReport", "reportThirdShare failed");
        }
    }

    /**
     * source is expected to be a JSON object string. An empty value, or the literal word source,
     * means the sender gave no extra data, so nothing is reported.
     */
    public static void reportRecvKitShare(String source, int result, int fileCount) {
        if (TextUtils.isEmpty(source) || "source".equals(source)) {
            HwShareLog.logDetail("DataReport", "reportRecvKitShare source without extra");
            return;
        }

        HwShareLog.logDetail("DataReport", "reportRecvKitShare start parse source:", source);
        try {
            // Malformed text, a missing pkg, kitVer, model, manufacturer or osVer, or a
            // non-numeric osVer throws JSONException. That drops the whole report in the catch
            // below.
            JSONObject sourceJson = new JSONObject(source);
            String pkgName = sourceJson.getString("pkg");
            String version = sourceJson.getString("kitVer");

            String model = sourceJson.getString("model");
            String manufacturer =
                    sourceJson.getString("manufacturer");
            int osVersion = sourceJson.getInt("osVer");

            // Manufacturer X, model M1, osVer 29 and fileCount 3 give
            // manufacturer:X,model:M1,sdk:29,fileCount:3; Locale.ENGLISH keeps the digits ASCII.
            String extInfo = String.format(
                    Locale.ENGLISH, "manufacturer:%s,model:%s,sdk:%d,fileCount:%d",
                    manufacturer, model, osVersion, fileCount);

            JSONObject dataJson = new JSONObject();
            dataJson.put("package", pkgName);
            // reportThirdShare reports under the same id with the same service value, so the two
            // are told apart by api_name.
            dataJson.put("service", "sharekit");
            dataJson.put("version", version);
            dataJson.put("result", result);
            dataJson.put(
                    "api_name", "RECV_FILE_FROM_SHAREKIT");
            dataJson.put("ext", extInfo);
            HwShareLog.logDetail("DataReport", "repot recv sharekit share:", dataJson.toString());
            HiViewEx.report(
                    HiViewEx.byJson(991919999, dataJson)
                            .putAppInfo(sApplicationContext));
        } catch (JSONException jsonErrInfo) {
            HwShareLog.logError("DataReport", "reportRecvKitShare failed");
        }
    }

    /**
     * Follows the same flow as reportThirdDirectArrivalShare, but with the Fa api names, its own
     * id and the sharing ability name from ShareFaInfo.
     */
    public static void reportThirdFaShare(String apiName, ShareFaInfo shareFaInfo, long costTime) {
        if (TextUtils.isEmpty(apiName) || shareFaInfo == null) {
            HwShareLog.logError("DataReport", "reportThirdFaShare apiName or info is empty.");
            return;
        }

        if (!"openThirdFa".equals(apiName)
                && !"cancelThirdFa".equals(apiName)
                && !"startShareFa".equals(apiName)
                && !"sendThirdFaSuccess".equals(apiName)) {
            HwShareLog.logError("DataReport", "reportThirdFaShare apiName is invalid");
            return;
        }

        if (sApplicationContext == null) {
            HwShareLog.logError("DataReport", "reportThirdFaShare sApplicationContext is null");
            return;
        }

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("package", shareFaInfo.getSenderPkgName());
            dataJson.put("abilityName",
                    shareFaInfo.getSharingAbilityName());
            dataJson.put("api_name", apiName);
            // cost_time is added only for sendThirdFaSuccess, so costTime is ignored for the other
            // names.
            if ("sendThirdFaSuccess".equals(apiName)) {
                HwShareLog.logDetail("DataReport", "reportThirdFaShare cost time:", costTime);
                dataJson.put("cost_time", costTime);
            }
            HwShareLog.logDetail("DataReport", "report third fa share data:", dataJson.toString());
            HiViewEx.report(HiViewEx.byJson(991910099, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException jsonErrInfo) {
            HwShareLog.logError("DataReport", "reportThirdShare failed");
        }
    }

    /**
     * Reports a share started through an intent and attributes it to the app in the second running
     * task; extra is sent only for SHARE_FILES_VIA_INTENT.
     */
    public static void reportThirdShare(String apiName, int extra) {
        if (TextUtils.isEmpty(apiName)) {
            HwShareLog.logError("DataReport", "reportThirdShare apiName is empty");
            return;
        }

        if (!"SHARE_TEXT_VIA_INTENT".equals(apiName)
                && !"SHARE_FILE_VIA_INTENT".equals(apiName)
                && !"SHARE_FILES_VIA_INTENT".equals(apiName)) {
            HwShareLog.logError("DataReport", "reportThirdShare apiName is invalid");
            return;
        }

        if (sApplicationContext == null) {
            HwShareLog.logError("DataReport", "reportThirdShare sApplicationContext is null");
            return;
        }
        // activity is the ACTIVITY_SERVICE name, and the instanceof test below also rejects a null
        // result.
        Object service = sApplicationContext.getSystemService("activity");
        if (!(service instanceof ActivityManager)) {
            HwShareLog.logError("DataReport", "reportThirdShare get activity service failed");
            return;
        }

        ActivityManager activityManager = (ActivityManager) service;
        // the second task is the calling app that started the share
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(2);
        // getRunningTasks(2) returns at most two entries. With fewer there is no calling task to
        // read, so the report is dropped.
        if (taskInfoList == null || taskInfoList.size() != 2) {
            HwShareLog.logError("DataReport", "get task info failed");
            return;
        }

        // Checks each link of the chain (task, top activity, package name) so the next line can
        // neither hit null nor read an empty name.
        if (taskInfoList.get(1) == null || taskInfoList.get(1).topActivity == null
                || TextUtils.isEmpty(taskInfoList.get(1).topActivity.getPackageName())) {
            HwShareLog.logError("DataReport", "get calling package failed");
            return;
        }
        String packageName = taskInfoList.get(1).topActivity.getPackageName();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("package", packageName);
            // getAppId returns an empty string when no id is found, so app_id is always present in
            // the payload.
            dataJson.put("app_id", getAppId(packageName));
            dataJson.put("service", "sharekit");
            // The version is a fixed string, not a value read from the package.
            dataJson.put("version", "1.0.1.300");
            dataJson.put("api_name", apiName);
            if ("SHARE_FILES_VIA_INTENT".equals(apiName)) {
                // ext carries the raw extra only for the multi-file api name.
                dataJson.put("ext", extra);
            }
            HwShareLog.logDetail("DataReport", "repot third share activity started:",
                    dataJson.toString());
            HiViewEx.report(HiViewEx.byJson(991919999, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException jsonErrInfo) {
            HwShareLog.logError("DataReport", "reportThirdShare failed");
        }
    }

    /**
     * Reads the caller's app id from its manifest meta-data; every failure path yields an empty
     * string, never null.
     */
    private static String getAppId(String packageName) {
        if (sApplicationContext == null) {
            HwShareLog.logError("DataReport", "Get app id failed, sApplicationContext is null.");
            return "";
        }
        String appId = "";
        try {
            Bundle metaData =
                    sApplicationContext.getPackageManager()
                            .getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.metaData;
            if (metaData != null) {
                // Bundle.getString returns the default when the key is absent or does not map to a
                // String, so a numeric meta-data value also gives an empty id.
                appId = metaData.getString("com.huawei.hms.client.appid", "");
            }
            // Strips an optional prefix: appid=12345 becomes 12345, while 12345 stays as it is.
            if (appId.startsWith("appid=")) {
                appId = appId.substring("appid=".length());
            }
        } catch (PackageManager.NameNotFoundException pkgErrInfo) {
            HwShareLog.logError("DataReport", "get calling package info failed");
        }
        return appId;
    }

    /**
     * Reports a finished share with the caller's values plus the live Wi-Fi mode and Bluetooth
     * flag. reportShareFail builds the same fields under a different id.
     */
    public static void reportShareSuccess(String type, int num, long size, long recvTime, int errorCode) {
        HwShareLog.logDetail("DataReport", "repsucres");

        // Only type is checked; a null type drops the report.
        if (type == null) {
            HwShareLog.logError("DataReport", "repShareSucRes, type is null");
            return;
        }

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("type", type);
            dataJson.put("recvTime", recvTime);
            dataJson.put("num", num);
            dataJson.put("size", size);
            // Wi-Fi and Bluetooth state are sampled at the moment of this call.
            dataJson.put("wifiState", getWifiMode());
            dataJson.put("bluetoothState", getBluetoothState());
            dataJson.put("errorCode", errorCode);
            HiViewEx.report(HiViewEx.byJson(991910009, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException jsonErrInfo) {
            HwShareLog.logError("DataReport", "reportShareResult JSONException");
        }
    }

    /**
     * Mirrors reportShareSuccess; only the id and the log text differ.
     */
    public static void reportShareFail(String type, int num, long size, long recvTime, int errorCode) {
        HwShareLog.logDetail("DataReport", "repfailres");

        if (type == null) {
            HwShareLog.logError("DataReport", "repShareFailRes, type is null");
            return;
        }

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("type", type);
            dataJson.put("recvTime", recvTime);
            dataJson.put("num", num);
            dataJson.put("size", size);
            dataJson.put("wifiState", getWifiMode());
            dataJson.put("bluetoothState", getBluetoothState());
            dataJson.put("errorCode", errorCode);
            HiViewEx.report(HiViewEx.byJson(991910010, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException jsonErrInfo) {
            HwShareLog.logError("DataReport", "repShareFailRes JSONException");
        }
    }

    public static void reportFailedToOpenHwShare(int shareMode) {
        HwShareLog.logDetail("DataReport", "reportFailedToOpenHwShare", shareMode);
        // The payload is a formatted string, so shareMode 2 gives {shareMode:2}.
        HiViewEx.report(HiViewEx.byJson(991910018,
                String.format(Locale.ENGLISH, "{shareMode:%d}", shareMode))
                .putAppInfo(sApplicationContext));
    }

    public static void reportGetHwIdInfoResult(int action) {
        HwShareLog.logDetail("DataReport", "reportGetHwIdInfoResult", action);
        HiViewEx.report(HiViewEx.byJson(991910017,
                String.format(Locale.ENGLISH, JSON_FORMAT_DECIMAL, action)).putAppInfo(sApplicationContext));
    }

    public static void reportFirstConnectionTime(String firstConnTime) {
        HwShareLog.logDetail("DataReport", "reportFirstConnectionTime");
        // firstConnTime is inserted verbatim, so 1200 gives {first_conn_time:1200}.
        String json = "{first_conn_time:" + firstConnTime + "}";
        HiViewEx.report(HiViewEx.byJson(991910019, json)
                .putAppInfo(sApplicationContext));
    }

    public static void reportConnectionTime(long connectionTime, int deviceType) {
        HwShareLog.logDetail("DataReport", "reportConnectionTime:", connectionTime);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("connectionTime", connectionTime);
            // The internal type goes through toDeviceTypeCode, so an unknown type is reported as
            // -1.
            dataJson.put("deviceType", toDeviceTypeCode(deviceType));
            HiViewEx.report(HiViewEx.byJson(991910033, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException errInfo) {
            HwShareLog.logError("DataReport", errInfo.getLocalizedMessage());
        }
    }

    private static int getWifiMode() {
        // Delegates to WifiManagerEx with the stored context.
        return WifiManagerEx.getWifiMode(sApplicationContext);
    }

    private static int getBluetoothState() {
        // Returns 1 when the default adapter is enabled, otherwise 0.
        return BluetoothAdapter.getDefaultAdapter().isEnabled() ? 1 : 0;
    }

    // maps the internal device type to the code used in reports
    private static int toDeviceTypeCode(int deviceType) {
        int typeCode;
        // Types 1 and 2 both map to 1, 3 maps to 0, and 4 and 5 keep their value; for example,
        // deviceType 2 is reported as 1 and 7 as -1.
        switch (deviceType) {
            case 1:
            case 2:
                typeCode = 1;
                break;
            case 3:
                typeCode = 0;
                break;
            case 4:
                typeCode = 4;
                break;
            case 5:
                typeCode = 5;
                break;
            default:
                typeCode = -1;
                // Any other value is logged at info level and reported as -1.
                HwShareLog.logInfo("DataReport", "unknown device type:" + deviceType);
                break;
        }
        return typeCode;
    }

    public static void reportSwitch(int action) {
        HwShareLog.logDetail("DataReport", "reportSwitch", action);
        // Uses the same integer template as reportGetHwIdInfoResult, reportSwitchWithWifi and
        // reportSyncSwitchDiscoverable; only the id differs.
        HiViewEx.report(HiViewEx.byJson(991910001,
                String.format(Locale.ENGLISH, JSON_FORMAT_DECIMAL, action)).putAppInfo(sApplicationContext));
    }

    public static void reportSwitchWithWifi(int action) {
        HwShareLog.logDetail("DataReport", "reportSwitch with wifi", action);
        HiViewEx.report(HiViewEx.byJson(991910040,
                String.format(Locale.ENGLISH, JSON_FORMAT_DECIMAL, action)).putAppInfo(sApplicationContext));
    }

    public static void reportDiscoveryDuration(long durationTime) {
        HwShareLog.logDetail("DataReport", "reportDiscoveryDuration");
        // durationTime 1500 gives {duration:1500}; %d accepts the long directly.
        HiViewEx.report(HiViewEx.byJson(991910048,
                String.format(Locale.ENGLISH, "{duration:%d}", durationTime)).putAppInfo(sApplicationContext));

    }

    public static void reportDeviceConnectionResult(int action, int deviceNum) {
        HwShareLog.logDetail("DataReport", "reportDeviceConnectionResult", action, deviceNum);
        // action 1 with deviceNum 3 gives {action:1,deviceNum:3}.
        HiViewEx.report(HiViewEx.byJson(991910016,
                String.format(Locale.ENGLISH, "{action:%d,deviceNum:%d}", action, deviceNum))
                .putAppInfo(sApplicationContext));
    }

    /**
     * Reports a completed send with the count, the time, the mapped device type and the current
     * Wi-Fi and Bluetooth state.
     */
    public static void reportSendSuccess(int sendSuccessNum, long sendTime, int deviceType) {
        HwShareLog.logDetail("DataReport", "reportSendSuccess:", sendSuccessNum);
        final JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("sendSuccessNum", sendSuccessNum);
            dataJson.put("sendTime", sendTime);
            dataJson.put("deviceType", toDeviceTypeCode(deviceType));
            dataJson.put("wifiState", getWifiMode());
            dataJson.put("bluetoothState", getBluetoothState());
            HiViewEx.report(HiViewEx.byJson(991910034, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException errInfo) {
            HwShareLog.logError("DataReport", errInfo.getLocalizedMessage());
        }
    }

    /**
     * Reports the failure code together with the current radio states and the mapped device type.
     */
    public static void reportSendFail(int sendFailCode, int deviceType) {
        HwShareLog.logDetail("DataReport", "reportSendFail", sendFailCode);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("sendFailCode", sendFailCode);
            dataJson.put("wifiState", getWifiMode());
            dataJson.put("bluetoothState", getBluetoothState());
            dataJson.put("deviceType", toDeviceTypeCode(deviceType));
            HiViewEx.report(HiViewEx.byJson(991910035, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException errInfo) {
            HwShareLog.logError("DataReport", errInfo.getLocalizedMessage());
        }
    }

    /**
     * Reports connectCancelTime as given, together with the mapped device type.
     */
    public static void reportCancelSendTime(long connectCancelTime, int deviceType) {
        HwShareLog.logDetail("DataReport", "reportCancelSendTime:", connectCancelTime);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("connectCancelTime", connectCancelTime);
            dataJson.put("deviceType", toDeviceTypeCode(deviceType));
            HiViewEx.report(HiViewEx.byJson(991910039, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException errInfo) {
            HwShareLog.logError("DataReport", errInfo.getLocalizedMessage());
        }
    }

    /**
     * sendType is passed through unmapped, unlike deviceType.
     */
    public static void reportStartSend(int sendFileNum, int deviceType, int sendType) {
        HwShareLog.logDetail("DataReport", "reportStartSend:", sendFileNum);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("sendFileNum", sendFileNum);
            dataJson.put("deviceType", toDeviceTypeCode(deviceType));
            dataJson.put("sendType", sendType);
            dataJson.put("wifiState", getWifiMode());
            dataJson.put("bluetoothState", getBluetoothState());
            HiViewEx.report(HiViewEx.byJson(991910008, dataJson)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException errInfo) {
            HwShareLog.logError("DataReport", errInfo.getLocalizedMessage());
        }
    }

    public static void reportEvent(int eventId) {
        HwShareLog.logDetail("DataReport", "report", eventId);
        // The id is eventId offset by 991910000, so eventId 5 reports under 991910005, with an
        // empty payload string.
        HiViewEx.report(HiViewEx.byJson(
                eventId + 991910000, "").putAppInfo(sApplicationContext));
    }

    /**
     * Uses the same id arithmetic and empty payload as reportEvent; only the log text differs.
     */
    public static void reportLearnMore(int eventId) {
        HwShareLog.logDetail("DataReport", "reportLearnMore", eventId);
        HiViewEx.report(HiViewEx.byJson(
                eventId + 991910000, "").putAppInfo(sApplicationContext));
    }

    /**
     * Uses the same offset for msgId, so msgId 7 reports under 991910007.
     */
    public static void reportMsg(int msgId) {
        HwShareLog.logDetail("DataReport", "reportMsg", msgId);
        HiViewEx.report(HiViewEx.byJson(
                msgId + 991910000, "").putAppInfo(sApplicationContext));
    }

    public static void reportSyncSwitchDiscoverable(int action) {
        HwShareLog.logDetail("DataReport", "reportHwSyncSwitchDiscoverable", action);
        HiViewEx.report(HiViewEx.byJson(991910015,
                String.format(Locale.ENGLISH, JSON_FORMAT_DECIMAL, action)).putAppInfo(sApplicationContext));
    }

    /**
     * minVersion goes under current and receiverVersion under target, so 3 and 5 give
     * {"current":3,"target":5}.
     */
    public static void reportNearbyVersion(int minVersion, int receiverVersion) {
        HwShareLog.logDetail("DataReport", "min nearby version is", minVersion,
                "receiver nearby version is", receiverVersion);
        JSONObject eventValue = new JSONObject();
        try {
            eventValue.put("current", minVersion);
            eventValue.put("target", receiverVersion);
            HiViewEx.report(HiViewEx.byJson(991910045, eventValue)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException errInfo) {
            HwShareLog.logError("DataReport", "put value to json cause error");
        }
    }

    public static void reportNotepadPackage(String pkgName) {
        HwShareLog.logDetail("DataReport", "notepad package name is", pkgName);

        JSONObject eventValue = new JSONObject();
        try {
            // The package name is stored under the action key.
            eventValue.put(DataReport.JSON_KEY_ACTION, pkgName);
            HiViewEx.report(HiViewEx.byJson(991910046, eventValue)
                    .putAppInfo(sApplicationContext));
        } catch (JSONException errInfo) {
            HwShareLog.logError("DataReport", "put value to json cause error");
        }
    }

    public static void reportDeviceStatus(int reason, int action) {
        HwShareLog.logDetail("DataReport", "device status is", reason, "wifi action is", action);
        // reason goes under current, so reason 1 and action 0 give {current:1,action:0}.
        HiViewEx.report(HiViewEx.byJson(991910047,
                String.format(Locale.ENGLISH, "{current:%d,action:%d}", reason, action))
                .putAppInfo(sApplicationContext));
    }

    public static void reportWifiStateChange(String action) {
        // A null or empty action is logged and nothing is reported; reportBle and reportClick
        // apply the same guard.
        if (TextUtils.isEmpty(action)) {
            HwShareLog.logError("DataReport", "reportWifiStateChange action is empty");
            return;
        }

        HwShareLog.logDetail("DataReport", "reportWifiStateChange ", action);
        HiViewEx.report(HiViewEx.byJson(991910043,
                String.format(Locale.ENGLISH, JSON_FORMAT_STRING, action)).putAppInfo(sApplicationContext));
    }

    public static void reportBle(String action) {
        if (TextUtils.isEmpty(action)) {
            HwShareLog.logError("DataReport", "ble action is empty");
            return;
        }

        // Unlike the other string reports, nothing is logged on success.
        HiViewEx.report(HiViewEx.byJson(991910044,
                String.format(Locale.ENGLISH, JSON_FORMAT_STRING, action)).putAppInfo(sApplicationContext));
    }

    public static void reportClick(String action) {
        if (TextUtils.isEmpty(action)) {
            HwShareLog.logError("DataReport", "click action is empty");
            return;
        }

        HwShareLog.logDetail("DataReport", "click action is", action);
        HiViewEx.report(HiViewEx.byJson(991910041,
                String.format(Locale.ENGLISH, JSON_FORMAT_STRING, action)).putAppInfo(sApplicationContext));
    }

    /**
     * Each position is a fraction scaled to hundredths, so start 0.25 on the left and end 0.8 on
     * the right give {start:L25,end:R80}.
     */
    public static void reportDrag(float start, boolean isStartRight, float end, boolean isEndRight) {
        String startStr = formatPosition(start, isStartRight);
        String endStr = formatPosition(end, isEndRight);

        String action = String.format(Locale.ENGLISH, JSON_FORMAT_DRAG, startStr, endStr);

        HwShareLog.logDetail("DataReport", "Drag info is", action);
        // The formatted text itself is the payload.
        HiViewEx.report(HiViewEx.byJson(991910042, action)
                .putAppInfo(sApplicationContext));
    }

    /**
     * isStartRight picks the R or L prefix for whichever position is passed, start or end.
     */
    private static String formatPosition(float position, boolean isStartRight) {
        String positionStr;

        int round = 100;
        // The cast truncates toward zero: 0.456 gives 45 and -0.456 gives -45.
        int roundPosition = (int) (round * position);
        if (isStartRight) {
            positionStr = String.format(Locale.ENGLISH, FORMAT_RIGHT, roundPosition);
        } else {
            positionStr = String.format(Locale.ENGLISH, FORMAT_LEFT, roundPosition);
        }

        return positionStr;
    }

}
