/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.huawei.android.hwshare.ui;

class PlaceholderHolder2 {
}
