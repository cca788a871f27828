/*
 * Empty package-private class with no fields or methods.
 */
package com.huawei.android.hwshare.common;

class PlaceholderOne {
}
