/*
 * Singleton implementation of ApiAvailability in which 12 is the only resolvable error code.
 * Resolving 12 starts a BridgeActivity intent built for ResolutionActivity. Any other code is
 * logged and then ignored, so callers should ask isResolvable first.
 */
package kit.client;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmskit.kitactivity.BridgeActivity;
import kit.log.KitLogger;
import c.b.e.c.entity.ResolutionActivity;
import mobile.services.sdk.util.Preconditions;

public class ApiAvailabilityImpl extends ApiAvailability {
    private static final ApiAvailabilityImpl INSTANCE = new ApiAvailabilityImpl();

    private ApiAvailabilityImpl() {
    }

    public static ApiAvailabilityImpl getInstance() {
        return INSTANCE;
    }

    @Override // kit.client.ApiAvailability
    public void resolveError(Context context, int errorCode, int requestCode) {
        Preconditions.checkNotNull(context, "activity must not be null.");
        KitLogger.logInfo("KitApiAvailabilityImpl", "Enter resolveError, errorCode: " + errorCode);
        // This gate matches isResolvable, so both methods agree on which codes lead to an activity
        // start.
        if (errorCode != 12) {
            return;
        }
        startBridgeActivity(context, ResolutionActivity.class.getName(), requestCode);
    }

    @Override // kit.client.ApiAvailability
    public boolean isResolvable(int errorCode) {
        return errorCode == 12;
    }

    private static void startBridgeActivity(Context context, String resultClass, int requestCode) {
        Intent intent = BridgeActivity.a(context, resultClass);
        intent.addFlags(268435456);
        context.startActivity(intent);
    }
}
