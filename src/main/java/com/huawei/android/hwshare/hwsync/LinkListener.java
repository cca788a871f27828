/*
 * Callbacks that report whether linking a LinkDirectory succeeded or failed.
 */
package com.huawei.android.hwshare.hwsync;

interface LinkListener {

    void onLinkFailed(LinkDirectory linkDirectory);

    void onLinkReady(LinkDirectory linkDirectory);
}
