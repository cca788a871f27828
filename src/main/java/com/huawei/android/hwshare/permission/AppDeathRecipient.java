/*
 * Handles the death of one app's callback binder by clearing that uid's cached callback,
 * permission result and death-link entries in DirectArrivalService.
 */
package com.huawei.android.hwshare.permission;

import android.os.IBinder;

class AppDeathRecipient implements IBinder.DeathRecipient {

    final DirectArrivalService service;

    final int uid;

    AppDeathRecipient(DirectArrivalService service, int uid) {
        this.service = service;
        this.uid = uid;
    }

    @Override
    public void binderDied() {
        service.clearAppCacheByUid(uid);
    }
    
}
