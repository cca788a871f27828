/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.android.hwshare.ui;

class Placeholder2 {
}
