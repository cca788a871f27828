package com.huawei.android.hwshare.utils;

/**
 * Log helper of the widget service: the same calls as HwShareLog.
 */
public class ShareLog extends HwShareLog {
}
