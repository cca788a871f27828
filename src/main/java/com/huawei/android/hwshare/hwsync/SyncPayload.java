/*
 * Mutable holder that pairs a flag byte with a text string.
 */
package com.huawei.android.hwshare.hwsync;

public class SyncPayload {

    public byte flag;

    public String text;
}
