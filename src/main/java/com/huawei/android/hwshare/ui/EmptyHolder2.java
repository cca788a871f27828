package com.huawei.android.hwshare.ui;

/**
 * 空占位类
 */
class EmptyHolder2 {
}
