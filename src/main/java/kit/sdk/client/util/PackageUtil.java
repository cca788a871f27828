package kit.sdk.client.util;

import java.util.UUID;

/**
 * Request helpers of the kit SDK client.
 */
public final class PackageUtil {
    private PackageUtil() {
    }

    /**
     * A new random id for each request.
     */
    public static String generateTransactionId() {
        return UUID.randomUUID().toString();
    }
}
