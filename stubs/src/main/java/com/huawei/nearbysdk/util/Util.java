// Stand-in for the nearby-devices SDK's helpers: a null-safe array copy and a masked string
// for logs.
package com.huawei.nearbysdk.util;

public class Util {
    public static byte[] getBytes(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static String toFrontHalfString(String value) {
        return value == null ? null : value.substring(0, value.length() / 2) + "***";
    }
}
