/*
 * Encrypts and decrypts short byte arrays with RSA-OAEP, using a key pair kept in the Android
 * Keystore under a caller-chosen alias. One lazily created instance serializes all calls. Each
 * encrypt or decrypt first reloads the keystore and creates a 2048-bit key pair for the alias if
 * none exists. It then encrypts with the certificate's public key or decrypts with the private
 * key. Failures are logged and returned as an empty array rather than thrown.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.MGF1ParameterSpec;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import com.huawei.android.hwshare.utils.HwShareLog;

public class RsaCipher {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RsaCipher instance;

    /**
     * Reassigned on every initKeyStore call and shared by both cipher methods, which are
     * synchronized on this instance.
     */
    private KeyStore keyStore;

    private RsaCipher() {}

    public static RsaCipher getInstance() {
        if (instance == null) {
            synchronized (RsaCipher.class) {
                if (instance == null) {
                    instance = new RsaCipher();
                }
            }
        }
        return instance;
    }

    /**
     * Runs at the start of each encrypt and decrypt. Loading with null opens the keystore without
     * a password. Exceptions are only logged, and the caller then goes on to look up the alias.
     */
    private synchronized void initKeyStore(String name) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            createKeyPair(name);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            HwShareLog.logError("EncryptRsa", "initKeyStore Exception:" + e.getLocalizedMessage());
        }
    }

    public synchronized byte[] encryptByteArray(byte[] bytes, String name) {
        HwShareLog.logDetail("EncryptRsa", "encryptByteArray");
        // A null or empty alias, or empty input, returns an empty array. That is the same value
        // returned for every failure, so callers cannot tell the cases apart.
        if ((name == null) || ("".equals(name)) || (HwSyncUtil.isEmptyBytes(bytes))) {
            HwShareLog.logError("EncryptRsa", "EncryptString - String is empty");
            return new byte[0];
        }

        initKeyStore(name);

        try {
            Certificate certificate = keyStore.getCertificate(name);

            if (certificate == null) {
                HwShareLog.logError("EncryptRsa", "get certificate fail");
                return new byte[0];
            }

            PublicKey publicKey = certificate.getPublicKey();

            if (publicKey == null) {
                HwShareLog.logError("EncryptRsa", "pubKey is null");
                return new byte[0];
            }

            // With a 2048-bit key and SHA-256 OAEP, input can be at most 256 - 2*32 - 2 = 190
            // bytes. Longer input throws IllegalBlockSizeException, which is caught below; output
            // is always 256 bytes.
            Cipher inCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            // These OAEP parameters must match the ones in decryptByteArray exactly: SHA-256 for
            // the main digest and SHA-1 for MGF1.
            OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT);
            inCipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParameterSpec);
            return inCipher.doFinal(bytes);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | KeyStoreException | BadPaddingException | IllegalBlockSizeException e) {
            HwShareLog.logError("EncryptRsa", "encryptByteArray Exception:" + e.getLocalizedMessage());
        }

        return new byte[0];
    }

    /**
     * Generates an RSA-2048 OAEP key pair with a SHA-256 digest only when the alias is absent. An
     * existing key is reused, so earlier ciphertext stays decryptable. The context is only checked
     * for null.
     */
    private void createKeyPair(String name) {
        Context context = HwSyncUtil.getContext();
        if (context == null) {
            HwShareLog.logError("EncryptRsa", "createNew:context is null.");
            return;
        }

        if (!"".equals(name)) {
            try {
                if (!keyStore.containsAlias(name)) {
                    // The key's certificate is valid from now for 20 years.
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 20);

                    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(name,
                                                                               KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(2048)
                                                                                                                        .setEncryptionPaddings(
                                                                                                                            KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                                                                                                                        .setDigests(
                                                                                                                            KeyProperties.DIGEST_SHA256)
                                                                                                                        .setCertificateNotBefore(
                                                                                                                            start.getTime())
                                                                                                                        .setCertificateNotAfter(
                                                                                                                            end.getTime())
                                                                                                                        .build();
                    KeyPairGenerator keyPairGenerator =
                        KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    keyPairGenerator.initialize(spec);
                    // The generated pair is stored in the keystore under the alias, so the
                    // returned KeyPair is not kept.
                    keyPairGenerator.generateKeyPair();
                } else {
                    HwShareLog.logWarn("EncryptRsa", "the key has been created");
                }
            } catch (KeyStoreException | NoSuchProviderException |
                    InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
                HwShareLog.logError("EncryptRsa", "createNewKeys Exception:" + e.getLocalizedMessage());
            }
        } else {
            HwShareLog.logError("EncryptRsa", "GenerateNew - String is empty");
        }

        // Logged on every path except a null context, including paths that failed.
        HwShareLog.logDetail("EncryptRsa", "Key pair are create");
    }

    /**
     * Returns an empty array when the alias or input is empty, when the key is absent or not a
     * private key, or when decryption fails, for example on data encrypted under another alias.
     */
    public synchronized byte[] decryptByteArray(byte[] encryptedBytes, String name) {
        HwShareLog.logDetail("EncryptRsa", "decryptByteArray");
        if ((name == null) || ("".equals(name)) || (HwSyncUtil.isEmptyBytes(
            encryptedBytes))) {
            return new byte[0];
        }

        initKeyStore(name);

        PrivateKey privateKey;
        try {
            // Keystore keys here take no password, so null is passed.
            Key key = keyStore.getKey(name, null);
            privateKey = null;
            if (key instanceof PrivateKey) {
                privateKey = (PrivateKey) key;
            }

            if (privateKey == null) {
                return new byte[0];
            }

            OAEPParameterSpec oaepParameterSpec = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT);

            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey, oaepParameterSpec);
            return cipher.doFinal(encryptedBytes);
        } catch (UnrecoverableEntryException | KeyStoreException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
            HwShareLog.logError("EncryptRsa", "decryptByteArray Exception:" + e.getLocalizedMessage());
        }

        return new byte[0];
    }

    /**
     * Returns a fixed tag string.
     */
    public static String getEncryptionTag() {
        return "TheEncryptionForHwSyncV1";
    }
}
