/*
 * Small crypto helpers: an HMAC-SHA256 digest and a source of random bytes.
 */
package com.huawei.android.hwshare.hwsync;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.huawei.android.hwshare.utils.HwShareLog;

class HmacUtils {

    /**
     * The second argument is the key and the first is the message. Returns a 32-byte digest, or
     * null after logging if the algorithm or key is rejected, so callers must handle null.
     */
    static byte[] hmacSha256(byte[] encryptText, byte[] encryptKey) {
        SecretKey secretKey = new SecretKeySpec(encryptKey, "HmacSHA256");
        byte[] result = null;
        try {
            Mac mac = Mac.getInstance("HMAC/SHA256");
            mac.init(secretKey);
            result = mac.doFinal(encryptText);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            HwShareLog.logError("Encrypt", e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Fills len bytes from a new SecureRandom; a negative len throws NegativeArraySizeException.
     */
    static byte[] randomBytes(int len) {
        SecureRandom random = new SecureRandom();
        byte[] rand = new byte[len];
        random.nextBytes(rand);
        return rand;
    }
}
