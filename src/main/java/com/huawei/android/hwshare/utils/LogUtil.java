package com.huawei.android.hwshare.utils;

/**
 * Log helper of the common helpers: the same calls as HwShareLog.
 */
public class LogUtil extends HwShareLog {
}
