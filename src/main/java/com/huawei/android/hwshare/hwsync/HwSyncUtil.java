/*
 * Keeps sync login settings in the "hwsync" shared preferences: a discovery name, a user name, and
 * a current and an old password. Passwords are written to an asset store when HwSyncAssetUtils
 * reports support, otherwise as RSA-encrypted uppercase hex. Reads fall back to older stores, down
 * to legacy CBC entries, and copy any value found into the newer store, removing the older entries
 * once that write succeeds. setBasicInfo records a pending user-info change and clientConfirmLogin
 * confirms it; a later password change keeps the previous password as the old one only after such
 * a confirmation. Methods that open the preferences use the static context, so setContext must be
 * called before them. Helpers that take an Editor only stage changes and leave the commit to their
 * caller.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.huawei.android.hwshare.utils.HwShareLog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

class HwSyncUtil {
    /**
     * Single LoginState shared by every caller of this class; its flags are volatile, so a value
     * written on one thread is visible to readers on others.
     */
    public static final LoginState confirmState = new LoginState();
    /**
     * Set through setContext; all preference access goes through it, and only clearRsaEncryptedKey
     * checks it for null, so it must be set before any other preference method runs.
     */
    private static Context context = null;
    /**
     * Guards only the passwd_changed flag; the other preference reads and writes here run without
     * it.
     */
    private static Object lock = new Object();

    public static class LoginState {
        private volatile boolean confirmed = false;
        private volatile boolean loginDone = false;

        public boolean isConfirmed() {
            return this.confirmed;
        }

        /**
         * Recording a result, true or false, also marks the login as done, so isLoginDone reads
         * true afterwards even when confirmFlag is false; confirmed is written first, so a thread
         * that sees loginDone true also sees the new confirmed value.
         */
        public void setConfirmed(boolean confirmFlag) {
            this.confirmed = confirmFlag;
            setLoginDone(true);
        }

        /**
         * Clears both flags so the next login starts as neither done nor confirmed.
         */
        public void reset() {
            this.confirmed = false;
            this.loginDone = false;
        }

        public void setLoginDone(boolean loginDone) {
            this.loginDone = loginDone;
        }

        public boolean isLoginDone() {
            return this.loginDone;
        }
    }

    /**
     * Each constant stores the fixed integer code given to its constructor.
     */
    public enum SocketEventType {
        SOCKET_COMMAND_CONNECTED(3),
        SOCKET_COMMAND_DISCONNECTED(4),
        SOCKET_DEVICE_INACTIVE(9),
        SOCKET_DEVICE_ACTIVE(10),
        SOCKET_DEVICE_ECHO_INACTIVE(11);
        
        private int code = 0;

        private SocketEventType(int code2) {
            this.code = code2;
        }
    }

    public static void setContext(Context mContext) {
        context = mContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Written under the lock and committed synchronously, so a following isPasswordChanged sees
     * the new value.
     */
    static void setPasswordChanged(boolean passwordChanged) {
        synchronized (lock) {
            Editor editor = context.getSharedPreferences("hwsync", 0).edit();
            editor.putBoolean("passwd_changed", passwordChanged);
            editor.commit();
        }
    }

    /**
     * An absent entry reads as true, so before the first setPasswordChanged call the password
     * counts as changed.
     */
    static boolean isPasswordChanged() {
        boolean changed;
        synchronized (lock) {
            changed = context.getSharedPreferences("hwsync", 0).getBoolean("passwd_changed", true);
        }
        return changed;
    }

    /**
     * Reads false until confirmUserInfoModify or clientConfirmLogin stores true; setBasicInfo sets
     * it back to false whenever it records user info.
     */
    static boolean isUserInfoModifyConfirmed() {
        HwShareLog.logDetail("HwSyncUtil", "getOldPwdOrNameLoginConfirmStatus");
        return context.getSharedPreferences("hwsync", 0).getBoolean("userinfo_modify_confirmed", false);
    }

    /**
     * An absent modify type reads as 2, the name-only state in setBasicInfo, which leaves
     * pwd_confirmed untouched.
     */
    static void clientConfirmLogin() {
        SharedPreferences sp = context.getSharedPreferences("hwsync", 0);
        int modifyType = sp.getInt("userinfo_modify_type", 2);
        boolean preConfirmStatus = sp.getBoolean("pwd_confirmed", false);
        Editor editor = sp.edit();
        HwShareLog.logDetail("HwSyncUtil", "clientConfirmLogin, modifyType = ", modifyType, "confirm status = ",
                preConfirmStatus);
        // pwd_confirmed is raised only for a change that involved the password and was not yet
        // confirmed, e.g. type 3 with the flag false; the next modify-path save reads it to decide
        // whether the previous password becomes the old one.
        if (modifyType != 2 && !preConfirmStatus) {
            editor.putBoolean("pwd_confirmed", true);
        }
        // The user-info confirmation is stored for every modify type, in the same commit as
        // pwd_confirmed.
        editor.putBoolean("userinfo_modify_confirmed", true);
        editor.commit();
    }

    static void confirmUserInfoModify() {
        HwShareLog.logDetail("HwSyncUtil", "confirmOldPwdOrNameLogin");
        Editor editor = context.getSharedPreferences("hwsync", 0).edit();
        editor.putBoolean("userinfo_modify_confirmed", true);
        editor.commit();
    }

    /**
     * Returns the discovery name and the encrypted-access flag, generating and persisting a
     * discovery name when none is stored.
     */
    static SyncPayload getBasicInfo() {
        boolean needCommit = false;
        HwShareLog.logDetail("HwSyncUtil", "getBasicInfo()");
        SharedPreferences sp = context.getSharedPreferences("hwsync", 0);
        Editor editor = sp.edit();
        String discoveryName = sp.getString("discovery_name", "");
        // A missing entry reads as "" and triggers generation; only then is anything committed, so
        // later calls only read.
        if ("".equals(discoveryName)) {
            discoveryName = buildDiscoveryName();
            editor.putString("discovery_name", discoveryName);
            needCommit = true;
        }
        // An absent entry counts as allowed and gives flag 1; a stored false gives 0.
        boolean allowEncryptedSync = sp.getBoolean("encrypted_access", true);
        SyncPayload basicInfo = new SyncPayload();
        basicInfo.text = discoveryName;
        basicInfo.flag = allowEncryptedSync ? (byte) 1 : (byte) 0;
        if (needCommit) {
            editor.commit();
        }
        return basicInfo;
    }

    /**
     * Returns the user name and plaintext current password, taken from the asset store when
     * supported, else the RSA entry, else the legacy CBC entries, else a newly generated one; a
     * value found in an older store is copied to the newer one where available, and the older
     * entries are removed once that copy succeeds.
     */
    static UserCredentials getUserInfo() {
        // Stays true on every path except reading an existing RSA password without asset support,
        // where nothing is staged.
        boolean needCommit = true;
        HwShareLog.logDetail("HwSyncUtil", "getUserInfo()");
        SharedPreferences sp = context.getSharedPreferences("hwsync", 0);
        Editor editor = sp.edit();
        String path = sp.getString("user_name", "");
        String pwd = null;
        // No stored name means first use: the name is the brand property lowercased, "huawei" if
        // unset, and a fresh random password is stored as current without touching the old slot.
        if ("".equals(path)) {
            HwShareLog.logDetail("HwSyncUtil", "getUserInfo() userName is null");
            path = getSystemProperty("ro.product.brand", "huawei").toLowerCase(Locale.ENGLISH);
            pwd = generateRandomPassword();
            try {
                saveEncryptedPassword(sp, editor, pwd.getBytes("UTF-8"), false);
            } catch (UnsupportedEncodingException e) {
                HwShareLog.logError("HwSyncUtil", e.getLocalizedMessage());
            }
            editor.putString("user_name", path);
        } else {
            HwShareLog.logDetail("HwSyncUtil", "getUserInfo() userName is not null");
            // A password found in the asset store is returned at once with no preference writes; a
            // failed read falls through to the preference entries.
            if (HwSyncAssetUtils.isSupportAsset()) {
                Optional<String> result = HwSyncAssetUtils.getPassword(context, false);
                if (result.isPresent()) {
                    return new UserCredentials(path, result.get());
                }
                HwShareLog.logError("HwSyncUtil", "getUserInfo: getPassword fail");
            }
            byte[] tmpBuf = getRsaEncryptedPassword(1);
            // getRsaEncryptedPassword returns an empty array for an absent entry, and isEmptyBytes
            // also treats null as absent, so either case moves on to the legacy entries.
            if (isEmptyBytes(tmpBuf)) {
                byte[] originBuf = getUnEncryptedPassword(1);
                // getUnEncryptedPassword gives null when any of its three entries is missing and
                // an empty array when decryption fails; both lead to a new random password.
                if (isEmptyBytes(originBuf)) {
                    HwShareLog.logDetail("HwSyncUtil", "getUserInfo() pwd is null");
                    pwd = generateRandomPassword();
                    try {
                        saveEncryptedPassword(sp, editor, pwd.getBytes("UTF-8"), false);
                    } catch (UnsupportedEncodingException e2) {
                        HwShareLog.logError("HwSyncUtil", e2.getLocalizedMessage());
                    }
                } else {
                    HwShareLog.logDetail("HwSyncUtil", "getUserInfo() pwd is not null");
                    try {
                        // The decoder reports malformed input instead of replacing it, so invalid
                        // UTF-8 throws CharacterCodingException and leaves pwd null.
                        pwd = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(originBuf)).toString();
                        boolean saved = saveEncryptedPassword(sp, editor, pwd.getBytes("UTF-8"), false);
                        // The CBC entries are removed in the same staged edit only after the newer
                        // store accepts the password, so a failed save keeps the legacy copy for
                        // the next call.
                        if (saved) {
                            clearCbcEncryptKey(1, editor);
                        }
                    } catch (UnsupportedEncodingException e3) {
                        HwShareLog.logError("HwSyncUtil", e3.getLocalizedMessage());
                    } catch (CharacterCodingException e4) {
                        HwShareLog.logError("HwSyncUtil", e4.getLocalizedMessage());
                    }
                    // Zeroes the decrypted legacy bytes once the String copy exists.
                    Arrays.fill(originBuf, (byte) 0);
                }
            } else {
                try {
                    pwd = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(tmpBuf)).toString();
                } catch (CharacterCodingException e) {
                    HwShareLog.logError("HwSyncUtil", e.getLocalizedMessage());
                }
                Arrays.fill(tmpBuf, (byte) 0);
                // With asset support the RSA value is moved into the asset store and its entry
                // removed only when updatePassword returns 0; without it the RSA entry stays the
                // source and nothing needs committing.
                if (HwSyncAssetUtils.isSupportAsset()) {
                    if (HwSyncAssetUtils.updatePassword(context, pwd, false) != 0) {
                        HwShareLog.logError("HwSyncUtil", "getUserInfo: updatePassword fail");
                    } else {
                        clearRsaEncryptedKey(false, editor);
                    }
                } else {
                    needCommit = false;
                }
            }
        }
        if (needCommit) {
            editor.commit();
        }
        return new UserCredentials(path, pwd);
    }

    /**
     * Stages the modify type, a cleared confirmation, the new password and/or name as the state
     * selects, and an optional discovery name, then commits them in one call and returns true.
     */
    static boolean setBasicInfo(UserCredentials userInfo, String discoveryName) {
        HwShareLog.logDetail("HwSyncUtil", "setBasicInfo()");
        SharedPreferences sp = context.getSharedPreferences("hwsync", 0);
        Editor editor = sp.edit();
        if (userInfo != null) {
            editor.putInt("userinfo_modify_type", userInfo.getState());
            // The recorded change starts unconfirmed until confirmUserInfoModify or
            // clientConfirmLogin stores true.
            editor.putBoolean("userinfo_modify_confirmed", false);
            // Per these checks, state 2 changes only the name, state 3 changes only the password,
            // and any other state changes both.
            if (userInfo.getState() != 2) {
                try {
                    // Uses the modify path, so the previous current password becomes the old one
                    // only if pwd_confirmed was set since the last save.
                    saveEncryptedPassword(sp, editor, userInfo.getPassword().getBytes("UTF-8"), true);
                } catch (UnsupportedEncodingException e) {
                    HwShareLog.logError("HwSyncUtil", e.getLocalizedMessage());
                }
            }
            if (userInfo.getState() != 3) {
                editor.putString("user_name", userInfo.getName());
            }
        }
        // A null discoveryName keeps the stored name, just as a null userInfo keeps all user
        // fields.
        if (discoveryName != null) {
            editor.putString("discovery_name", discoveryName);
        }
        editor.commit();
        return true;
    }

    /**
     * Builds uppercase letters and digits, a dash and two random digits from the marketing-name
     * property, e.g. "Ab 9 Lite" becomes "AB 9 LITE", is kept at 9 characters, loses its spaces
     * and ends as "AB9LITE-" plus two digits such as "05".
     */
    static String buildDiscoveryName() {
        String marketingName = getSystemProperty("ro.config.marketing_name", "").toUpperCase(Locale.ENGLISH);
        marketingName = marketingName.replace("HUAWEI", "").trim();
        // Names of 12 or more characters are cut to their first 11; a name of 1 to 11 characters
        // is kept as is, and an empty one, from an unset property or one holding only the removed
        // word, becomes the default in the else branch.
        if (marketingName.length() >= 12) {
            marketingName = marketingName.substring(0, 11);
        } else if (marketingName.length() != 0) {
            HwShareLog.logError("HwSyncUtil", "Error device name length");
        } else {
            marketingName = "HUAWEI";
        }
        // A non-letter is outside A-Z, so replaceFirst matches the first character here and turns
        // it into "A", e.g. "9X" becomes "AX".
        if (!Character.isLetter(marketingName.charAt(0))) {
            marketingName = marketingName.replaceFirst("[^A-Z]", "A");
        }
        // Everything outside A-Z and 0-9, such as spaces or letters Character.isLetter accepts
        // beyond A-Z, is dropped before the suffix; an empty suffix from generateNumericSuffix
        // leaves the name ending in a dash.
        return marketingName.replaceAll("[^A-Z0-9]", "") + "-" + generateNumericSuffix(2);
    }

    /**
     * Reads a system property by reflection on android.os.SystemProperties.get(String, String); a
     * missing class or method, a SecurityException, or a null or non-String result all yield
     * defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Object result = clz.getMethod("get", new Class[]{String.class, String.class}).invoke(clz, new Object[]{key, defaultValue});
            if (result != null && (result instanceof String)) {
                return (String) result;
            }
        } catch (SecurityException ex) {
            HwShareLog.logError("HwSyncUtil", "error in getProp " + ex.getLocalizedMessage());
        } catch (ReflectiveOperationException exe) {
            HwShareLog.logError("HwSyncUtil", "error in getProp " + exe.getLocalizedMessage());
        }
        return defaultValue;
    }

    /**
     * Returns length random decimal digits, each 0 to 9; a negative or zero length gives "", and
     * so does a missing SHA1PRNG provider.
     */
    private static String generateNumericSuffix(int length) {
        if (length < 0) {
            return "";
        }
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                stringBuilder.append(random.nextInt(10));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            HwShareLog.logError("HwSyncUtil", "get suffix name failed, reason: no such algorithm");
            return "";
        }
    }

    /**
     * Builds an 8-character password, drawing each character uniformly from the table with
     * SecureRandom.
     */
    static String generateRandomPassword() {
        // The table leaves out I, L and O in both cases, giving 23 uppercase letters, 23 lowercase
        // letters and 10 digits, 56 symbols in all.
        char[] secretKeyTab = "ABCDEFGHJKMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz0123456789".toCharArray();
        StringBuilder pwd = new StringBuilder(8);
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            pwd.append(secretKeyTab[random.nextInt(secretKeyTab.length)]);
        }
        return pwd.toString();
    }

    /**
     * Stages the password through setEncryptedPassword and clears pwd_confirmed on the same editor
     * whether or not that succeeds; the caller must commit.
     */
    static boolean saveEncryptedPassword(SharedPreferences sp, Editor editor, byte[] passwdBytes, boolean isModifyPath) {
        // The previous password is kept as the old one only on the modify path and only when
        // pwd_confirmed is true, e.g. after clientConfirmLogin for a password change; a second
        // change before any confirmation leaves the old slot as it was.
        boolean saved = setEncryptedPassword(sp, editor, passwdBytes, isModifyPath && sp.getBoolean("pwd_confirmed", false));
        editor.putBoolean("pwd_confirmed", false);
        return saved;
    }

    static String getUserName() {
        HwShareLog.logDetail("HwSyncUtil", "getUserName()");
        return context.getSharedPreferences("hwsync", 0).getString("user_name", "");
    }

    /**
     * With asset support the old password is read only through getOldPasswordFromAsset.
     */
    static String getOldPassword() {
        HwShareLog.logDetail("HwSyncUtil", "getOldPassword");
        if (HwSyncAssetUtils.isSupportAsset()) {
            return getOldPasswordFromAsset();
        }
        String pwd = null;
        // Without asset support, the old password comes from the RSA entry, falling back to the
        // legacy CBC entries. A CBC value is re-stored as RSA, and the CBC entries are removed
        // once an old password is held as RSA. Returns null if neither exists.
        byte[] originBuf = getRsaEncryptedPassword(2);
        // Starts true so that an RSA hit, which needs no re-save, still lets the legacy CBC
        // entries be removed.
        boolean saved = true;
        if (isEmptyBytes(originBuf)) {
            originBuf = getUnEncryptedPassword(2);
            if (!isEmptyBytes(originBuf)) {
                saved = setOldEncryptedPassword(originBuf);
            }
        }
        if (!isEmptyBytes(originBuf)) {
            if (saved) {
                // Passing null makes clearCbcEncryptKey open and commit its own editor.
                clearCbcEncryptKey(2, null);
            }
            try {
                pwd = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(originBuf)).toString();
            } catch (CharacterCodingException e) {
                HwShareLog.logError("HwSyncUtil", e.getLocalizedMessage());
            }
            // Zeroes the decrypted bytes after the String is built.
            Arrays.fill(originBuf, (byte) 0);
        }
        return pwd;
    }

    /**
     * Returns the old password from the asset store, else from the old RSA or legacy CBC entry, or
     * null when none exists.
     */
    static String getOldPasswordFromAsset() {
        String pwd = null;
        HwShareLog.logDetail("HwSyncUtil", "getOldPasswordFromAsset");
        Optional<String> result = HwSyncAssetUtils.getPassword(context, true);
        if (result.isPresent()) {
            return result.get();
        }
        HwShareLog.logError("HwSyncUtil", "getOldPasswordFromAsset: getPassword fail");
        // The fallback value is moved into the asset store, and its legacy entry is removed once
        // the asset store accepts it, so it is read from here only once.
        byte[] originBuf = getRsaEncryptedPassword(2);
        // Records which entry supplied the value so that only that entry is removed after
        // migration.
        boolean isRsaEntry = !isEmptyBytes(originBuf);
        if (!isRsaEntry) {
            HwShareLog.logError("HwSyncUtil", "getOldPasswordFromAsset: getRsaEncryptedPassword fail");
            originBuf = getUnEncryptedPassword(2);
            if (isEmptyBytes(originBuf)) {
                HwShareLog.logError("HwSyncUtil", "getOldPasswordFromAsset: getUnEncryptedPassword fail");
                return null;
            }
        }
        try {
            pwd = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(originBuf)).toString();
        } catch (CharacterCodingException e) {
            HwShareLog.logError("HwSyncUtil", e.getLocalizedMessage());
        }
        Arrays.fill(originBuf, (byte) 0);
        // A decode failure leaves pwd null, so nothing is migrated or removed and null is
        // returned.
        if (pwd != null) {
            int status = HwSyncAssetUtils.updatePassword(context, pwd, true);
            if (status != 0) {
                HwShareLog.logError("HwSyncUtil", "getOldPassword: updatePassword fail");
            } else if (isRsaEntry) {
                clearRsaEncryptedKey(true, null);
            } else {
                clearCbcEncryptKey(2, null);
            }
        }
        return pwd;
    }

    /**
     * RSA-encrypts the given bytes and commits them as uppercase hex under the old RSA key with
     * its own editor; returns false without writing when encryption yields null or no bytes.
     */
    static boolean setOldEncryptedPassword(byte[] bEncryptedPwd) {
        HwShareLog.logDetail("HwSyncUtil", "setOldEncryptedPassword");
        Editor editor = context.getSharedPreferences("hwsync", 0).edit();
        byte[] tmpBuf = RsaCipher.getInstance().encryptByteArray(bEncryptedPwd, RsaCipher.getEncryptionTag());
        if (isEmptyBytes(tmpBuf)) {
            return false;
        }
        editor.putString("rsa_old_encrypted_pwd", bytesToUpperHex(tmpBuf));
        editor.commit();
        Arrays.fill(tmpBuf, (byte) 0);
        return true;
    }

    /**
     * On the modify path, first copies the current password, from the asset store or else the
     * current RSA entry, into the asset old slot, then stores the new bytes as the current asset
     * password; a failed old-slot write returns false before the new password is written.
     */
    static boolean setPasswordToAsset(byte[] bEncryptedPwd, boolean isModifyPath) {
        HwShareLog.logDetail("HwSyncUtil", "setPasswordToAsset(), saveToOld = " + isModifyPath);
        String pwd = null;
        if (isModifyPath) {
            Optional<String> oldPsw = HwSyncAssetUtils.getPassword(context, false);
            if (oldPsw.isPresent()) {
                pwd = (String) oldPsw.get();
            } else {
                byte[] oldPswBytes = getRsaEncryptedPassword(1);
                if (!isEmptyBytes(oldPswBytes)) {
                    try {
                        pwd = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(oldPswBytes)).toString();
                        Arrays.fill(oldPswBytes, (byte) 0);
                    } catch (CharacterCodingException e) {
                        HwShareLog.logError("HwSyncUtil", e.getLocalizedMessage());
                        return false;
                    }
                }
            }
            // When no current password is found, the old slot keeps its value and only the new
            // password is stored.
            if (pwd != null) {
                int status = HwSyncAssetUtils.updatePassword(context, pwd, true);
                if (status != 0) {
                    HwShareLog.logError("HwSyncUtil", "setPasswordToAsset: update old password fail");
                    return false;
                }
            }
        }
        try {
            pwd = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bEncryptedPwd)).toString();
            // The caller's array is zeroed right after decoding, so its contents are gone once
            // this call returns.
            Arrays.fill(bEncryptedPwd, (byte) 0);
            if (HwSyncAssetUtils.updatePassword(context, pwd, false) == 0) {
                return true;
            }
            HwShareLog.logError("HwSyncUtil", "setPasswordToAsset: update new password fail");
            return false;
        } catch (CharacterCodingException e2) {
            HwShareLog.logError("HwSyncUtil", e2.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Without asset support, RSA-encrypts the new password and stages it as uppercase hex on the
     * caller's editor without committing; on the modify path the previous current entry is staged
     * as the old one first.
     */
    static boolean setEncryptedPassword(SharedPreferences sp, Editor editor, byte[] bEncryptedPwd, boolean isModifyPath) {
        HwShareLog.logDetail("HwSyncUtil", "setEncryptedPassword(), saveToOld = ", isModifyPath);
        if (HwSyncAssetUtils.isSupportAsset()) {
            return setPasswordToAsset(bEncryptedPwd, isModifyPath);
        }
        byte[] tmpBuf = RsaCipher.getInstance().encryptByteArray(bEncryptedPwd, RsaCipher.getEncryptionTag());
        if (isEmptyBytes(tmpBuf)) {
            HwShareLog.logDetail("HwSyncUtil", "setEncryptedPassword() false");
            return false;
        }
        String oldPasswdItem;
        String value = bytesToUpperHex(tmpBuf);
        // The old slot receives the current entry's stored hex without decryption; with no current
        // entry it is set to "", which getRsaEncryptedPassword reads back as empty.
        if (isModifyPath) {
            oldPasswdItem = sp.getString("rsa_encrypted_pwd", "");
            editor.putString("rsa_old_encrypted_pwd", oldPasswdItem);
        }
        editor.putString("rsa_encrypted_pwd", value);
        // On success the caller's plaintext array and the ciphertext are both zeroed; the hex
        // String keeps the ciphertext.
        Arrays.fill(bEncryptedPwd, (byte) 0);
        Arrays.fill(tmpBuf, (byte) 0);
        return true;
    }

    /**
     * With an outer editor the removal is only staged for the caller to commit; otherwise it opens
     * and commits its own editor, or logs and returns when context is null.
     */
    static void clearRsaEncryptedKey(boolean isOldPasswd, SharedPreferences.Editor outerEditor) {
        HwShareLog.logDetail("HwSyncUtil", "clearRSAEncryptedKey");
        String passwdType = isOldPasswd ? "rsa_old_encrypted_pwd" : "rsa_encrypted_pwd";
        Editor editor;
        if (outerEditor != null) {
            outerEditor.remove(passwdType);
        } else if (context == null) {
            HwShareLog.logError("HwSyncUtil", "clearRSAEncryptedKey: sContext is null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("hwsync", 0);
            if (sp == null) {
                HwShareLog.logError("HwSyncUtil", "clearRSAEncryptedKey: getSharedPreferences fail");
                return;
            }
            editor = sp.edit();
            editor.remove(passwdType);
            editor.commit();
        }
    }

    // pswType 1 selects the current password, any other value the old one.
    static byte[] getRsaEncryptedPassword(int pswType) {
        HwShareLog.logDetail("HwSyncUtil", "getRsaEncryptedPassword(), type = ", pswType);
        SharedPreferences sp = context.getSharedPreferences("hwsync", 0);
        // Decodes the stored hex; an absent entry reads as "" and decodes to an empty array, which
        // is returned without calling the cipher.
        byte[] oriPsw = hexToBytes(sp.getString(pswType == 1 ? "rsa_encrypted_pwd" : "rsa_old_encrypted_pwd", ""));
        if (isEmptyBytes(oriPsw)) {
            return new byte[0];
        }
        byte[] tmpBuf = RsaCipher.getInstance().decryptByteArray(oriPsw, RsaCipher.getEncryptionTag());
        // The decoded ciphertext is zeroed here, and callers in this class zero the returned
        // plaintext after decoding it.
        Arrays.fill(oriPsw, (byte) 0);
        return tmpBuf;
    }

    /**
     * Removes the legacy password, random key and work key for the current set when pswType is 1,
     * the old set otherwise, and commits only when it created the editor itself.
     */
    static void clearCbcEncryptKey(int pswType, Editor outerEditor) {
        HwShareLog.logDetail("HwSyncUtil", "clearCbcEncryptKey(), type: ", pswType);
        boolean ownEditor = outerEditor == null;
        Editor editor = outerEditor;
        if (ownEditor) {
            editor = context.getSharedPreferences("hwsync", 0).edit();
        }
        if (editor != null) {
            editor.remove(pswType == 1 ? "encrypted_pwd" : "old_encrypted_pwd");
            editor.remove(pswType == 1 ? "random_key" : "old_random_key");
            editor.remove(pswType == 1 ? "work_key" : "old_work_key");
            if (ownEditor) {
                editor.commit();
            }
        }
    }

    /**
     * Decrypts a legacy password from its three hex entries with CbcCipher.decryptWithRootKey;
     * pswType 1 reads the current set, any other value the old set.
     */
    static byte[] getUnEncryptedPassword(int pswType) {
        HwShareLog.logDetail("HwSyncUtil", "getUnEncryptedPassword(), type = ", pswType);
        SharedPreferences sp = context.getSharedPreferences("hwsync", 0);
        String encryptedPwdItem = sp.getString(pswType == 1 ? "encrypted_pwd" : "old_encrypted_pwd", "");
        byte[] encryptedPwd = hexToBytes(encryptedPwdItem);
        String randomKeyItem = sp.getString(pswType == 1 ? "random_key" : "old_random_key", "");
        byte[] randomKey = hexToBytes(randomKeyItem);
        String workKeyItem = sp.getString(pswType == 1 ? "work_key" : "old_work_key", "");
        byte[] workKey = hexToBytes(workKeyItem);
        // Absent entries read as "" and give null. Decryption failures return an empty array.
        if (encryptedPwdItem.isEmpty() || randomKeyItem.isEmpty() || workKeyItem.isEmpty()) {
            return null;
        }
        try {
            byte[] decryptWithRootKey = CbcCipher.decryptWithRootKey(encryptedPwd, randomKey, workKey);
            return decryptWithRootKey;
        } catch (NoSuchAlgorithmException e) {
            HwShareLog.logError("HwSyncUtil", "getUnEncryptedPassword() --> unencrypt password failed");
            return new byte[0];
        } catch (InvalidKeySpecException e2) {
            HwShareLog.logError("HwSyncUtil", "getUnEncryptedPassword() --> unencrypt password failed");
            return new byte[0];
        } catch (CbcCipher.CryptoException e3) {
            HwShareLog.logError("HwSyncUtil", "getUnEncryptedPassword() --> unencrypt password failed");
            return new byte[0];
        } finally {
            // Runs on every exit, including the successful return, so the three decoded buffers
            // are zeroed whatever happens.
            Arrays.fill(encryptedPwd, (byte) 0);
            Arrays.fill(randomKey, (byte) 0);
            Arrays.fill(workKey, (byte) 0);
        }
    }

    /**
     * Null and zero length both count as empty, so callers treat an absent entry, a null result
     * and an empty decryption alike.
     */
    static boolean isEmptyBytes(byte[] buffer) {
        return buffer == null || buffer.length == 0;
    }

    /**
     * Returns the literal "null" for null or empty bytes or a null delimiter; otherwise two
     * lowercase hex digits per byte joined by the delimiter, e.g. {0x0A, 0xFF} with ":" gives
     * "0a:ff".
     */
    public static String bytesToHex(byte[] bytes, String delimiter) {
        if (bytes == null || bytes.length <= 0 || delimiter == null) {
            return "null";
        }
        StringBuilder buffer = new StringBuilder((delimiter.length() + 2) * bytes.length);
        for (byte value : bytes) {
            // Masking with 255 keeps the value in 0 to 255 so toHexString does not sign-extend,
            // e.g. byte -1 gives "ff" rather than "ffffffff".
            String temp = Integer.toHexString(value & 255);
            // Pads single digits, e.g. 10 gives "a", which becomes "0a".
            if (temp.length() == 1) {
                buffer.append("0");
            }
            buffer.append(temp);
            if (delimiter.length() > 0) {
                buffer.append(delimiter);
            }
        }
        // Cuts the delimiter appended after the last byte; with an empty delimiter nothing is cut.
        return buffer.substring(0, buffer.length() - delimiter.length());
    }

    /**
     * Returns "" rather than "null" for null or empty input; e.g. {0x0A, 0xFF} gives "0AFF", the
     * form stored in preferences and read back by hexToBytes.
     */
    static final String bytesToUpperHex(byte[] buffer) {
        return (buffer == null || buffer.length == 0) ? "" : bytesToHex(buffer, "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * Only 0-9 and uppercase A-F are recognised; indexOf gives -1 for any other character,
     * lowercase included, and that maps to 0, e.g. 'b' gives 0.
     */
    private static byte hexDigitValue(char hexDigit) {
        byte Value = (byte) "0123456789ABCDEF".indexOf(hexDigit);
        if (Value < (byte) 0) {
            return (byte) 0;
        }
        return Value;
    }

    /**
     * Decodes pairs of hex digits; null or "" gives an empty array, and an odd trailing character
     * is ignored, e.g. "0AF" gives {0x0A}.
     */
    static byte[] hexToBytes(String hexString) {
        if (hexString == null) {
            return new byte[0];
        }
        byte[] buffer = new byte[(hexString.length() / 2)];
        char[] tmpBuf = hexString.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            // The high digit is shifted into the upper four bits and OR-ed with the low one, e.g.
            // "F3" gives 0xF3, which is -13 as a byte.
            buffer[i] = (byte) ((hexDigitValue(tmpBuf[i * 2]) << 4) | hexDigitValue(tmpBuf[(i * 2) + 1]));
        }
        return buffer;
    }
}
