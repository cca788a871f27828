package com.huawei.android.hwshare.utils;

/**
 * Empty placeholder class.
 */
class PlaceholderUtils {}
