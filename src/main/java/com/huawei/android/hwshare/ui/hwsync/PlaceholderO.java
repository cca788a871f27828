/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.huawei.android.hwshare.ui.hwsync;

class PlaceholderO {
}
