/*
 * Turns the third-party share IPC calls into ThirdShareService calls, each tagged with the
 * caller's uid from Binder.getCallingUid; both methods return 0 whatever the service decides.
 */
package com.huawei.android.hwshare.permission;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import hwshare.ipc.HwShareCallback;
import hwshare.ipc.HwShareService;

class ThirdShareBinder extends HwShareService.Stub {

    final ThirdShareService service;

    ThirdShareBinder(ThirdShareService service) {
        this.service = service;
    }

    @Override
    public int registerCallback(String appId, HwShareCallback callback) throws RemoteException {
        service.startAuth(Binder.getCallingUid(), appId, callback);
        return 0;
    }

    @Override
    public int sendServiceParams(Bundle bundle) throws RemoteException {
        // The service, not this binder, checks the background state and the cached grant before
        // any activity starts.
        service.launchShareActivity(Binder.getCallingUid(), bundle);
        return 0;
    }

}
