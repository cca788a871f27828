/*
 * Abstract entry point for asking whether an error code can be resolved and for starting that
 * resolution. getInstance always returns the single ApiAvailabilityImpl.
 */
package kit.client;

import android.content.Context;

public abstract class ApiAvailability {
    private static int minVersion = 0;

    public abstract boolean isResolvable(int errorCode);

    public abstract void resolveError(Context context, int errorCode, int requestCode);

    public static ApiAvailability getInstance() {
        return ApiAvailabilityImpl.getInstance();
    }

    public static void setMinVersion(int version) {
        minVersion = version;
    }
}
