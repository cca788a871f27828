/*
 * Declares an empty package-private class with no members.
 */
package com.huawei.android.hwshare.service;

class ServicePlaceholder {
}
