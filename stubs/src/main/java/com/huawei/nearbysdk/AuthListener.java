// Stand-in for the nearby-devices SDK's trust-check callback: the answer to
// NearbyAdapter.startAuthentification, by the id it returned.
package com.huawei.nearbysdk;

public interface AuthListener {
    void onAuthentificationResult(long authId, boolean trusted, String data, NearbyDevice device);
}
