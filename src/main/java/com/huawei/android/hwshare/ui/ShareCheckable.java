package com.huawei.android.hwshare.ui;

/**
 * Tells the panel's views whether the panel sits in the gallery.
 */
interface ShareCheckable {
    boolean isReady();
}
