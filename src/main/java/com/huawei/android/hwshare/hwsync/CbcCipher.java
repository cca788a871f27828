/*
 * Decrypts and encrypts data with AES-CBC, where each 16-byte AES key and 16-byte IV are the two
 * halves of a 32-byte value. A root key is built by rotating and XOR-ing three Base64 parts: two
 * are in the code and one is read from app resources once and cached. decryptWithRootKey works in
 * two layers: PBKDF2 over the root key and a salt unwraps a session key, and the halves of that
 * session key then decrypt the payload. encryptWithKey and decryptWithKey instead take their key
 * and IV from an HMAC-SHA256 of the caller's key under the root key. Intermediate key material is
 * zeroed after use, and so are the key and IV arrays passed to the AES helpers.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.util.Base64;

import com.huawei.android.instantshare.R;
import com.huawei.android.hwshare.utils.HwShareLog;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class CbcCipher {

    /**
     * Base64 text of the third root key part, read from resources on first use and reused for the
     * rest of the process.
     */
    private static String rootKeyCache;

    /**
     * PBKDF2 settings for deriveKey are 10 iterations and a 256-bit output, so each derived key is
     * 32 bytes: exactly a 16-byte key plus a 16-byte IV.
     */
    private static int iterationCount = 10;

    private static int keyLength = 256;

    /**
     * Runs PBKDF2 with HMAC-SHA256 and returns the encoded 32-byte secret; a null salt or password
     * gives an empty array instead of an exception.
     */
    public static byte[] deriveKey(byte[] salt, String password)
        throws NoSuchAlgorithmException, InvalidKeySpecException, CryptoException {
        if ((salt == null) || (password == null)) {
            return new byte[0];
        }
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount, keyLength);
        return SecretKeyFactory.getInstance("PBKDF2withHmacSHA256").generateSecret(pbeKeySpec).getEncoded();
    }

    // First 16 bytes become the key, the next 16 bytes the IV.
    private static void splitKeyIv(byte[] sessionKey, byte[] iv, byte[] key) {
        // sessionKey must hold at least 32 bytes or arraycopy throws, and key and iv must each
        // hold 16; bytes past the 32nd are ignored.
        System.arraycopy(sessionKey, 0, key, 0, 16);
        System.arraycopy(sessionKey, 16, iv, 0, 16);
    }

    private static byte[] decryptSessionKey(byte[] salt, byte[] ciphertext)
        throws NoSuchAlgorithmException, InvalidKeySpecException, CryptoException {
        // The root key is rebuilt on each call and wiped right after PBKDF2, so its plain bytes
        // are kept only for this step.
        byte[] rootKeyBytes =
            generateRootKey("t1mnHRqLAy0WpZwkYPvs+A==", "DL1aII3VUz1S42lLrJFIpw==", loadRootKeyString());

        String saltB64 = Base64.encodeToString(salt, 0);

        // The roles are crossed here: the root key bytes act as the PBKDF2 salt, and the Base64
        // text of the caller's salt acts as the password.
        byte[] pbkdf2Key = deriveKey(rootKeyBytes, saltB64);

        Arrays.fill(rootKeyBytes, (byte) 0);

        byte[] key = new byte[16];
        byte[] iv = new byte[16];

        splitKeyIv(pbkdf2Key, iv, key);
        // Wiped once splitKeyIv has copied both halves into key and iv.
        Arrays.fill(pbkdf2Key, (byte) 0);
        return aesDecrypt(ciphertext, key, iv);
    }

    /**
     * Decrypts with AES-CBC and PKCS5 padding; any provider or padding failure, such as one caused
     * by a wrong key, becomes a CryptoException that carries no original cause.
     */
    private static byte[] aesDecrypt(byte[] ciphertext, byte[] key, byte[] iv) throws CryptoException {
        if ((ciphertext == null) || (key == null) || (iv == null)) {
            throw new CryptoException("illegal argument!");
        }
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
            return cipher.doFinal(ciphertext);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("decrypt fail");
        } finally {
            // The finally block zeroes the caller's key and iv arrays even on failure, so those
            // arrays cannot be reused after this call.
            Arrays.fill(key, (byte) 0);
            Arrays.fill(iv, (byte) 0);
        }
    }

    /**
     * Encrypting counterpart of aesDecrypt. PKCS5 always pads, so 20 bytes of text give 32 bytes
     * of output and 32 bytes give 48.
     */
    private static byte[] aesEncrypt(byte[] plainText, byte[] key, byte[] iv) throws CryptoException {
        if ((plainText == null) || (key == null) || (iv == null)) {
            HwShareLog.logError("EncryptCBC", "encrypt Key null");
            throw new CryptoException("illegal argument");
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
            return cipher.doFinal(plainText);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("encrypt fail");
        } finally {
            Arrays.fill(key, (byte) 0);
            Arrays.fill(iv, (byte) 0);
        }
    }

    /**
     * Key and IV come from splitWrappedKey, so the same key argument always yields the same pair,
     * and decryptWithKey with that key reverses this call.
     */
    public static byte[] encryptWithKey(byte[] plainText, byte[] key) throws CryptoException {
        byte[] dataKey = new byte[16];
        byte[] dataIv = new byte[16];
        splitWrappedKey(key, dataIv, dataKey);
        return aesEncrypt(plainText, dataKey, dataIv);
    }

    /**
     * Two stages: encryptedSessionKey is decrypted with a PBKDF2-derived key, and its plaintext
     * (at least 32 bytes) then supplies the key and IV for cipherText.
     */
    public static byte[] decryptWithRootKey(byte[] cipherText, byte[] salt, byte[] encryptedSessionKey)
        throws NoSuchAlgorithmException, InvalidKeySpecException, CryptoException {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];

        byte[] sessionKey = decryptSessionKey(salt, encryptedSessionKey);

        splitKeyIv(sessionKey, iv, key);
        Arrays.fill(sessionKey, (byte) 0);

        return aesDecrypt(cipherText, key, iv);
    }

    /**
     * Returns a copy in which each byte moves n places toward the end and the last n bytes wrap to
     * the front; for example, [a,b,c,d] with n=1 gives [d,a,b,c]. n must be between 0 and
     * b.length.
     */
    private static byte[] rotateLeft(byte[] b, int n) {
        byte[] tmp = new byte[b.length];
        System.arraycopy(b, 0, tmp, n, b.length - n);
        System.arraycopy(b, b.length - n, tmp, 0, n);
        return tmp;
    }

    // Derives key and IV from the HMAC of the given key under the root key.
    private static void splitWrappedKey(byte[] encryptKey, byte[] iv, byte[] key) throws CryptoException {
        byte[] rootKey = generateRootKey("t1mnHRqLAy0WpZwkYPvs+A==", "DL1aII3VUz1S42lLrJFIpw==", loadRootKeyString());
        // rootKey is the HMAC key and encryptKey is the message; the 32-byte digest gives the
        // first 16 bytes as the key and the next 16 as the IV.
        byte[] hmac = HmacUtils.hmacSha256(encryptKey, rootKey);
        System.arraycopy(hmac, 0, key, 0, 16);
        System.arraycopy(hmac, 16, iv, 0, 16);
        Arrays.fill(rootKey, (byte) 0);
    }

    public static byte[] decryptWithKey(byte[] cipherText, byte[] wrappedKey) throws CryptoException {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        splitWrappedKey(wrappedKey, iv, key);
        return aesDecrypt(cipherText, key, iv);
    }

    /**
     * XORs the overlapping prefix and copies the rest of the longer array unchanged. Inputs of
     * lengths 3 and 5 give 5 bytes, and the last two come straight from the 5-byte array.
     */
    private static byte[] xorBytes(byte[] x, byte[] y) {
        int len = x.length <= y.length ? x.length : y.length;
        int len2 = x.length >= y.length ? x.length : y.length;
        byte[] r = new byte[len2];
        for (int i = 0; i < len; ++i) {
            r[i] = (byte) (x[i] ^ y[i]);
        }
        if (len < x.length) {
            System.arraycopy(x, len, r, len, x.length - len);
        } else {
            // Also reached when both lengths are equal, in which case it copies zero bytes.
            System.arraycopy(y, len, r, len, y.length - len);
        }
        return r;
    }

    // Combines the two embedded key parts with the key from resources.
    private static byte[] generateRootKey(String str1, String str2, String str3) throws CryptoException {
        HwShareLog.logDetail("EncryptCBC", "generateRootKey");
        byte[] r;
        if ((str1 == null) || (str2 == null) || (str3 == null)) {
            HwShareLog.logError("EncryptCBC", "rootKey is null!");
            throw new CryptoException("null key!");
        }
        // Each part must decode to at least 16 bytes. The result takes the length of the longest
        // part, because xorBytes keeps the longer tail.
        byte[] f = Base64.decode(str1, Base64.DEFAULT);
        byte[] s = Base64.decode(str2, Base64.DEFAULT);
        byte[] k = Base64.decode(str3, Base64.DEFAULT);
        if ((f.length < 16) || (s.length < 16) || (k.length < 16)) {
            HwShareLog.logError("EncryptCBC", "generateRootKey root key is invalid value");
            throw new CryptoException("invalid value");
        }
        // The order of rotations and XORs defines the root key; any change gives a different key,
        // and data encrypted under the old key can no longer be decrypted.
        f = rotateRight(f, 3);
        f = xorBytes(f, s);
        f = rotateLeft(f, 5);
        r = xorBytes(f, k);
        return r;
    }

    /**
     * Returns a copy in which each byte moves n places toward the start and the first n bytes wrap
     * to the end; for example, [a,b,c,d] with n=1 gives [b,c,d,a].
     */
    private static byte[] rotateRight(byte[] b, int n) {
        byte[] tmp = new byte[b.length];
        System.arraycopy(b, n, tmp, 0, b.length - n);
        System.arraycopy(b, 0, tmp, b.length - n, n);
        return tmp;
    }

    /**
     * Reads the resource through HwSyncUtil.getContext only while the cache is empty, so a context
     * must be available by the first crypto call.
     */
    private static String loadRootKeyString ( ) {
        if (rootKeyCache == null) {
            Context context = HwSyncUtil.getContext();
            rootKeyCache = context.getResources().getString(R.string.hwsync_c3_key);

        }
        return rootKeyCache;
    }

    /**
     * Checked exception for argument, root key and cipher failures in this class; it carries only
     * a message.
     */
    public static class CryptoException extends Exception {

        CryptoException(String message) {
            super(message);
        }
    }
}
