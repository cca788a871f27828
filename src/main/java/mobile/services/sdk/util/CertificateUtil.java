package mobile.services.sdk.util;

import android.content.Context;
import android.net.http.SslCertificate;

import kit.log.KitLogger;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Certificate checks for the service package's signer metadata. A chain is a JSON array of
 * Base64 DER certificates, the one issued by the root first and the signer last.
 */
public final class CertificateUtil {
    private CertificateUtil() {
    }

    /**
     * Empty when the chain does not parse.
     */
    public static List<X509Certificate> parseCertificates(String chain) {
        List<X509Certificate> certs = new ArrayList<>();
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            JSONArray array = new JSONArray(chain);
            for (int i = 0; i < array.length(); i++) {
                byte[] der = Base64.getDecoder().decode(array.getString(i));
                certs.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            KitLogger.logError("CertificateUtil", "parse cert chain failed");
            certs.clear();
        }
        return certs;
    }

    /**
     * The service maker's root certificate is not shipped with this app, so there is none to
     * trust and every chain fails.
     */
    public static X509Certificate getRootCertificate(Context context) {
        return null;
    }

    /**
     * Each certificate must be valid now and signed by the one before it, the first by the root.
     */
    public static boolean verifyCertChain(X509Certificate root, List<X509Certificate> certs) {
        if (root == null || certs == null || certs.isEmpty()) {
            return false;
        }
        X509Certificate issuer = root;
        try {
            for (X509Certificate cert : certs) {
                cert.checkValidity();
                cert.verify(issuer.getPublicKey());
                issuer = cert;
            }
            return true;
        } catch (GeneralSecurityException e) {
            KitLogger.logError("CertificateUtil", "verify cert chain failed");
            return false;
        }
    }

    public static boolean checkCommonName(X509Certificate cert, String commonName) {
        return commonName.equals(new SslCertificate(cert).getIssuedTo().getCName());
    }

    public static boolean checkOrganizationUnit(X509Certificate cert, String unit) {
        return unit.equals(new SslCertificate(cert).getIssuedTo().getUName());
    }

    /**
     * The signature is Base64 SHA256withRSA over the UTF-8 data.
     */
    public static boolean verifySignature(X509Certificate cert, String data, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(cert.getPublicKey());
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            KitLogger.logError("CertificateUtil", "verify signature failed");
            return false;
        }
    }
}
