/*
 * Declares an empty package-private class with no members of its own.
 */
package com.huawei.android.hwshare.hwsync;

class HwSyncPlaceholder {
}
