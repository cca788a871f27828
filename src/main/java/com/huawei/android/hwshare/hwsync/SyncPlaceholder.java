/*
 * Declares an empty package-private class with no members.
 */
package com.huawei.android.hwshare.hwsync;

class SyncPlaceholder {
}
