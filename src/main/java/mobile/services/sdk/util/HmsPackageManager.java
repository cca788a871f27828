package mobile.services.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads what the package manager knows of the service package: whether it is there and enabled,
 * the SHA-256 digest of its signing certificate, and its version code.
 */
public class HmsPackageManager {
    private final PackageManager packageManager;

    public enum HmsPackageStatus {
        NOT_INSTALLED,
        DISABLED,
        ENABLED
    }

    public HmsPackageManager(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public HmsPackageStatus getPackageStatus(String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.enabled ? HmsPackageStatus.ENABLED : HmsPackageStatus.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return HmsPackageStatus.NOT_INSTALLED;
        }
    }

    /**
     * Upper-case hex of the first signing certificate's SHA-256 digest, or null when the package
     * or its signature is missing.
     */
    public String getPackageSha256(String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 0 when the package is not installed.
     */
    public int getVersionCode(String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
