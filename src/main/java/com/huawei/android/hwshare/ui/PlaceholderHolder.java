/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.huawei.android.hwshare.ui;

class PlaceholderHolder {
    PlaceholderHolder() {
    }
}
