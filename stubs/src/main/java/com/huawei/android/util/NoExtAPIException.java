// Stand-in for the vendor OS's "extension API not available" error (unchecked).
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
}
