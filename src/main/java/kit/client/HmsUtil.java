/*
 * Chooses the service package on this device and decides whether it can be used. checkAvailability
 * returns 11 below API level 16 and 1 when the package is not installed; otherwise evaluateStatus
 * returns 3 when disabled, 6 when no package passes the signature check, 2 when the version is
 * below minVersion, and 0 otherwise. The chosen name is cached in a static field. Until that field
 * is set, getHmsPackageName falls back to a default picked from the device-type system property.
 */
package kit.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import kit.log.KitLogger;
import mobile.services.sdk.util.CertificateUtil;
import mobile.services.sdk.util.HmsPackageManager;
import mobile.services.sdk.util.PackageUtil;
import mobile.services.sdk.util.Preconditions;

import java.security.cert.X509Certificate;
import java.util.List;

public abstract class HmsUtil {
    /**
     * Null until evaluateStatus sets it. After that, getHmsPackageName no longer consults the
     * device type. The field is static, so every caller in the process shares it.
     */
    private static String hmsPackageName;

    public static int checkAvailability(Context context, int minVersion) {
        Preconditions.checkNotNull(context, "context must not be null.");
        // Devices below API level 16 get 11 without any look at the package.
        if (Build.VERSION.SDK_INT < 16) {
            return 11;
        }
        // The status is read for whatever getHmsPackageName returns now, which on the first call
        // is the device-type default.
        HmsPackageManager.HmsPackageStatus status = new HmsPackageManager(context).getPackageStatus(getHmsPackageName());
        KitLogger.logInfo("KitHuaweiMobileServicesUtil", "HMS status is: " + status);
        if (HmsPackageManager.HmsPackageStatus.NOT_INSTALLED.equals(status)) {
            KitLogger.logError("KitHuaweiMobileServicesUtil", "SERVICE_MISSING");
            return 1;
        }
        return evaluateStatus(context, status, false, minVersion);
    }

    // Picks the default service package from the device type
    private static String getDefaultPackage() {
        String deviceType = getDeviceType();
        int typeIndex;
        switch (deviceType) {
            case "tablet":
                typeIndex = 1;
                break;
            case "mobiletv":
                typeIndex = 3;
                break;
            case "tv":
                typeIndex = 2;
                break;
            case "watch":
                typeIndex = 4;
                break;
            case "default":
                typeIndex = 0;
                break;
            default:
                typeIndex = -1;
                break;
        }
        String hmsPackage = "com.huawei.hms";
        // Only index 2 (tv) and indexes 3 and 4 (mobiletv, watch) leave the fallback. Tablet (1),
        // default (0) and any unknown type (-1) all reach the last return.
        if (typeIndex != 0 && typeIndex != 1) {
            if (typeIndex == 2) {
                return "com.huawei.hwid.tv";
            }
            if (typeIndex == 3 || typeIndex == 4) {
                return hmsPackage;
            }
        }
        return "com.huawei.hwid";
    }

    private static String getDeviceType() {
        // Any value that is not exactly one of the switch cases gets index -1 and so the fallback
        // package.
        String deviceType = PackageUtil.getSystemProperty("ro.build.characteristics", "default");
        KitLogger.logError("KitHuaweiMobileServicesUtil", "device type:" + deviceType);
        return deviceType;
    }

    private static int evaluateStatus(Context context, HmsPackageManager.HmsPackageStatus status, boolean coreSystemRequired, int minVersion) {
        // A disabled package is reported before any digest or signature work.
        if (HmsPackageManager.HmsPackageStatus.DISABLED.equals(status)) {
            return 3;
        }
        HmsPackageManager apkManager = new HmsPackageManager(context);
        // If the current package's SHA-256 equals the fixed digest (compared case-insensitively),
        // the cached name is set to the same literal the default falls back to. Otherwise the
        // installed services are searched by signature.
        if (!"B92825C2BD5D6D6D1E7F39EECD17843B7D9016F611136B75441BC6F4D3F00F05".equalsIgnoreCase(apkManager.getPackageSha256(getHmsPackageName()))) {
            Pair<String, String> hmsInfo = findHmsPackage(context);
            if (hmsInfo == null) {
                KitLogger.logError("KitHuaweiMobileServicesUtil", "Failed to find HMS apk");
                return 6;
            }
            // The found package replaces the cached name, so the version check below and all later
            // calls use it.
            hmsPackageName = (String) hmsInfo.first;
            KitLogger.logInfo("KitHuaweiMobileServicesUtil", "Succeed to find HMS apk: " + hmsPackageName);
        } else {
            hmsPackageName = "com.huawei.hwid";
        }
        // The version is read only after the name is settled, so it belongs to the chosen package.
        // Example: minVersion 20700300 and versionCode 20600000 give 2.
        int versionCode = apkManager.getVersionCode(getHmsPackageName());
        KitLogger.logInfo("KitHuaweiMobileServicesUtil", "connect versionCode:" + versionCode);
        if (versionCode < minVersion) {
            return 2;
        }
        return 0;
    }

    private static Pair<String, String> findHmsPackage(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Candidates are the services that answer the fixed action. Their metaData is read
            // below to find the signer and the certificate chain.
            List<ResolveInfo> resolves = pm.queryIntentServices(new Intent("com.huawei.hms.core.aidlservice"), 786560);
            if (resolves == null || resolves.size() == 0) {
                return null;
            }
            // Candidates are tried in the order returned. Each needs both metadata keys, and the
            // first whose signature verifies wins, returned with its SHA-256; the caller uses only
            // the name.
            for (ResolveInfo resolveInfo : resolves) {
                String packageName = resolveInfo.serviceInfo.applicationInfo.packageName;
                Bundle metaData = resolveInfo.serviceInfo.metaData;
                if (metaData == null) {
                    KitLogger.logDebug("KitHuaweiMobileServicesUtil", "skip package " + packageName + " for metadata is null");
                } else if (!metaData.containsKey("hms_app_signer")) {
                    KitLogger.logDebug("KitHuaweiMobileServicesUtil", "skip package " + packageName + " for no signer");
                } else if (!metaData.containsKey("hms_app_cert_chain")) {
                    KitLogger.logDebug("KitHuaweiMobileServicesUtil", "skip package " + packageName + " for no cert chain");
                } else {
                    String sha256 = new HmsPackageManager(context).getPackageSha256(packageName);
                    // The signed text is the package name and its SHA-256 joined by '&', e.g.
                    // "pkg&<digest>", so the signature covers both.
                    if (!checkSignature(context, packageName + "&" + sha256, metaData.getString("hms_app_signer"), metaData.getString("hms_app_cert_chain"))) {
                        KitLogger.logDebug("KitHuaweiMobileServicesUtil", "checkSinger failed");
                    } else {
                        return new Pair<>(packageName, sha256);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            KitLogger.logError("KitHuaweiMobileServicesUtil", "getHmsPackageName failed");
            return null;
        }
    }

    /**
     * Here packageName holds the joined name&digest text. The checks run in order: both strings
     * are non-empty, the chain parses to at least one certificate, it verifies against
     * CertificateUtil.getRootCertificate, the last certificate's CN and OU equal fixed values, and
     * the signature verifies with that certificate. The first failed step returns false.
     */
    private static boolean checkSignature(Context context, String packageName, String signature, String certChain) {
        List<X509Certificate> certs;
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(certChain)) {
            KitLogger.logDebug("KitHuaweiMobileServicesUtil", "args is invalid");
            return false;
        } else if ((certs = CertificateUtil.parseCertificates(certChain)).size() == 0) {
            KitLogger.logDebug("KitHuaweiMobileServicesUtil", "certChain is empty");
            return false;
        } else if (!CertificateUtil.verifyCertChain(CertificateUtil.getRootCertificate(context), certs)) {
            KitLogger.logDebug("KitHuaweiMobileServicesUtil", "failed to verify cert chain");
            return false;
        } else {
            // The last certificate in the parsed chain is the one whose names and signature are
            // checked.
            X509Certificate lastCert = certs.get(certs.size() - 1);
            if (!CertificateUtil.checkCommonName(lastCert, "Huawei CBG HMS")) {
                KitLogger.logDebug("KitHuaweiMobileServicesUtil", "CN is invalid");
                return false;
            } else if (!CertificateUtil.checkOrganizationUnit(lastCert, "Huawei CBG Cloud Security Signer")) {
                KitLogger.logDebug("KitHuaweiMobileServicesUtil", "OU is invalid");
                return false;
            } else if (CertificateUtil.verifySignature(lastCert, packageName, signature)) {
                return true;
            } else {
                KitLogger.logDebug("KitHuaweiMobileServicesUtil", "signature is invalid: " + packageName);
                return false;
            }
        }
    }

    /**
     * Before evaluateStatus caches a name, the device-type default is worked out again on each
     * call.
     */
    public static String getHmsPackageName() {
        return hmsPackageName == null ? getDefaultPackage() : hmsPackageName;
    }
}
