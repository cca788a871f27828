package app.access.agent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AppInfo Class
 *
 */
public class AppInfo {
    /**
     * Holds the state for one uid. AppDataStore.registerApp replaces the whole object.
     */
    private String appId;

    private boolean authorizedSignature = false;

    private List<String> permissions = new ArrayList<String>();

    // result codes start at 800 until a result arrives; 0 marks success
    private int permissionResultCode = 800;

    private int signatureResultCode = 800;

    private boolean permissionNotified = false;

    private boolean signatureNotified = false;

    /**
     * AppInfo Construction Method
     *
     * @param appId AppId
     */
    public AppInfo(String appId) {
        this.appId = appId;
        // Without an app id there is nothing to fetch. The permission result counts as valid with
        // an empty list, so hasPermission returns false until a list is stored.
        if (TextUtils.isEmpty(appId)) {
            this.permissionResultCode = 0;
        }
    }

    /**
     * getAppId Method
     */
    public String getAppId() {
        return appId;
    }

    /**
     * canNotifyInit Method
     */
    public boolean canNotifyInit() {
        return permissionNotified && signatureNotified;
    }

    /**
     * setNotifyInitFlags Method
     *
     * @param permissionNotify PermissionNotify
     * @param signatureNotify SignatureNotify
     */
    public void setNotifyInitFlags(boolean permissionNotify, boolean signatureNotify) {
        // The flags are or-assigned: each only goes from false to true, so passing false for the
        // other result leaves it untouched.
        this.permissionNotified |= permissionNotify;
        this.signatureNotified |= signatureNotify;
    }

    /**
     * isSignatureResultValid Method
     */
    public boolean isSignatureResultValid() {
        return this.signatureResultCode == 0;
    }

    /**
     * isPermissionResultValid Method
     */
    public boolean isPermissionResultValid() {
        return this.permissionResultCode == 0;
    }

    /**
     * setAuthorizedSignature Method
     *
     * @param resultCode ResultCode
     * @param isAuthorizedSignature IsAuthorizedSignature
     */
    public void setAuthorizedSignature(int resultCode, boolean isAuthorizedSignature) {
        // A failed code keeps the previous authorization flag but still replaces the code, so
        // isSignatureResultValid becomes false.
        if (resultCode == 0) {
            this.authorizedSignature = isAuthorizedSignature;
        }
        this.signatureResultCode = resultCode;
    }

    /**
     * setPermissionList Method
     *
     * @param resultCode ResultCode
     * @param permissions Permissions
     */
    public void setPermissionList(int resultCode, List<String> permissions) {
        // On success the list is replaced, and a null list counts as empty. On failure the old
        // list stays but isPermissionResultValid becomes false.
        if (resultCode == 0) {
            this.permissions.clear();
            if (permissions != null) {
                this.permissions.addAll(permissions);
            }
        }
        this.permissionResultCode = resultCode;
    }

    /**
     * getPermissionResultCode Method
     */
    public int getPermissionResultCode() {
        return this.permissionResultCode;
    }

    /**
     * getSignatureResultCode Method
     */
    public int getSignatureResultCode() {
        return this.signatureResultCode;
    }

    /**
     * hasPermission Method
     *
     * @param targetPkg TargetPkg
     */
    public boolean hasPermission(String targetPkg) {
        return authorizedSignature && permissions.contains(targetPkg);
    }
}
