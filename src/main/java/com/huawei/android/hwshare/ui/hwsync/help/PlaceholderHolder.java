/*
 * Declares an empty package-private class with no members of its own.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

class PlaceholderHolder {
}
