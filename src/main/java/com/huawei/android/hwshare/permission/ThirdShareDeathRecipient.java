/*
 * Handles the death of one app's callback binder by clearing that uid's cached callback,
 * permission result and death-link entries in ThirdShareService.
 */
package com.huawei.android.hwshare.permission;

import android.os.IBinder;

class ThirdShareDeathRecipient implements IBinder.DeathRecipient {

    final ThirdShareService service;

    final int uid;

    ThirdShareDeathRecipient(ThirdShareService service, int uid) {
        this.service = service;
        this.uid = uid;
    }

    @Override
    public void binderDied() {
        service.clearAppCacheByUid(uid);
    }
    
}
