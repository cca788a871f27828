// Stand-in for the nearby-devices SDK's BLE scan levels.
package com.huawei.nearbysdk;

public enum BleScanLevel {
    LOW,
    HIGH
}
