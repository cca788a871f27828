/*
 * Keeps one AppInfo per app uid in a concurrent map; the agent writes results into it, and the
 * controller reads them and sets flags. Every accessor looks the uid up first. When the uid is
 * missing, it logs and falls back: 803 for result codes, false for checks, null for the appId, and
 * nothing for setters. A uid therefore counts as unknown until registerApp and again after clear.
 */
package app.access.agent;

import com.huawei.android.hwshare.utils.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AppDataStore Class
 *
 */
public class AppDataStore {
    private Map<Integer, AppInfo> appInfos = new ConcurrentHashMap<Integer, AppInfo>();

    /**
     * registerApp Method
     *
     * @param appUid AppUid
     * @param appId AppId
     */
    public void registerApp(int appUid, String appId) {
        // Replaces any earlier entry, which resets both codes to 800 along with the flags and the
        // permission list; with an empty appId the permission code starts at 0 instead.
        AppInfo appInfo = new AppInfo(appId);
        appInfos.put(appUid, appInfo);
    }

    /**
     * hasPermission Method
     *
     * @param appUid AppUid
     * @param targetPkg TargetPkg
     */
    public boolean hasPermission(int appUid, String targetPkg) {
        AppInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn("AccessAppData", "checkPermission: appUid ",
                    appUid, " Err, No appInfo");
            return false;
        } else {
            return appInfo.hasPermission(targetPkg);
        }
    }

    /**
     * getPermissionResultCode Method
     *
     * @param appUid AppUid
     */
    public int getPermissionResultCode(int appUid) {
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "getPermissionResultCode: appUid ",
                    appUid, " Err, No appInfo");
            // Fallback code for an unknown uid; because it is nonzero, it reads as not valid.
            return 803;
        } else {
            return appInfos.get(appUid).getPermissionResultCode();
        }
    }

    /**
     * getSignatureResultCode Method
     *
     * @param appUid AppUid
     */
    public int getSignatureResultCode(int appUid) {
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "getSignatureResultCode: appUid ",
                    appUid, " Err, No appInfo");
            return 803;
        } else {
            return appInfos.get(appUid).getSignatureResultCode();
        }
    }

    /**
     * canNotifyInit Method
     *
     * @param appUid AppUid
     */
    public boolean canNotifyInit(int appUid) {
        // True only after both the permission and the signature flag were set, in either order or
        // call.
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "canNotifyInitResult: appUid ",
                    appUid, " Err, No appInfo");
            return false;
        } else {
            return appInfos.get(appUid).canNotifyInit();
        }
    }

    /**
     * getResultCode Method
     *
     * @param appUid AppUid
     */
    public int getResultCode(int appUid) {
        // Signature failures take precedence. Example: signature 0 and permission 800 give 800;
        // signature 800 gives 800 whatever the permission code is; an unknown uid gives 803.
        return getSignatureResultCode(appUid) == 0
                ? getPermissionResultCode(appUid)
                : getSignatureResultCode(appUid);
    }

    /**
     * getAppId Method
     *
     * @param appUid AppUid
     */
    public String getAppId(int appUid) {
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "getAppId: appUid ",
                    appUid, " Err, No appInfo");
            // Null here makes the agent answer permission requests at once without a fetch.
            return null;
        } else {
            return appInfos.get(appUid).getAppId();
        }
    }

    /**
     * isSignatureResultValid Method
     *
     * @param appUid AppUid
     */
    public boolean isSignatureResultValid(int appUid) {
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "isSignatureResultValid: appUid ",
                    appUid, " Err, No appInfo");
            return false;
        } else {
            return appInfos.get(appUid).isSignatureResultValid();
        }
    }

    /**
     * isPermissionResultValid Method
     *
     * @param appUid AppUid
     */
    public boolean isPermissionResultValid(int appUid) {
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "isPermissionResultValid: appUid ",
                    appUid, " Err, No appInfo");
            return false;
        } else {
            return appInfos.get(appUid).isPermissionResultValid();
        }
    }

    /**
     * clear Method
     */
    public void clear() {
        // Afterwards every uid takes the fallbacks above until it is registered again.
        appInfos.clear();
    }

    /**
     * setNotifyInitFlags Method
     *
     * @param appUid AppUid
     * @param permissionNotify whether the permission result was notified
     * @param signatureNotify whether the signature result was notified
     */
    public void setNotifyInitFlags(int appUid, boolean permissionNotify, boolean signatureNotify) {
        // Flags are OR-ed in, so passing false leaves a flag as it was, and a set flag stays set
        // until the uid is registered again.
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "setNotifyInitFlag: appUid ",
                    appUid, " Err, No appInfo");
            return;
        } else {
            appInfos.get(appUid).setNotifyInitFlags(permissionNotify, signatureNotify);
        }
    }

    /**
     * setPermissionList Method
     *
     * @param appUid AppUid
     * @param resultCode ResultCode
     * @param permissions Permissions
     */
    public void setPermissionList(int appUid, int resultCode, List<String> permissions) {
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "setPermissionList: appUid ",
                    appUid, " Err, No appInfo");
            return;
        } else {
            // Only logged when present; a null list is still passed on.
            if (permissions != null) {
                LogUtil.info("AccessAppData", "setPermissionList, appUid ", appUid,
                        ", PermissionList: ", permissions.toString());
            }
            // A nonzero code keeps the old list but marks the result invalid, so checkPermission
            // does not read it. Code 0 replaces the list, and a null list leaves it empty.
            appInfos.get(appUid).setPermissionList(resultCode, permissions);
        }
    }

    /**
     * setAuthorizedSignature Method
     *
     * @param appUid AppUid
     * @param resultCode ResultCode
     * @param isAuthorized IsAuthorizedSignature
     */
    public void setAuthorizedSignature(int appUid, int resultCode, boolean isAuthorized) {
        if (appInfos.get(appUid) == null) {
            LogUtil.warn("AccessAppData", "setAuthorizedSignature: appUid ",
                    appUid, " Err, No appInfo");
            return;
        } else {
            LogUtil.info("AccessAppData", "setAuthorizedSignature, appUid ", appUid,
                    ", isAuthorizedSignature: ", isAuthorized);
            // Same rule as for permissions: the authorized flag changes only when the code is 0,
            // while the code is stored either way.
            appInfos.get(appUid).setAuthorizedSignature(resultCode, isAuthorized);
        }
    }

}
