/*
 * Turns the direct-arrival IPC calls into DirectArrivalService calls, each tagged with the
 * caller's uid from Binder.getCallingUid; both methods return 0 whatever the service does with the
 * request.
 */
package com.huawei.android.hwshare.permission;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import hwshare.ipc.HwShareCallback;
import hwshare.ipc.HwShareDirectArrivalService;

class DirectArrivalBinder extends HwShareDirectArrivalService.Stub {

    final DirectArrivalService service;

    DirectArrivalBinder(DirectArrivalService service) {
        this.service = service;
    }

    @Override
    public int registerCallback(String appId, HwShareCallback callback) throws RemoteException {
        // The uid comes from the binder transaction rather than from the arguments, so the service
        // keys all its per-app state by the real calling uid.
        service.startAuth(Binder.getCallingUid(), appId, callback);
        return 0;
    }

    @Override
    public int sendArrivalParams(Bundle bundle) throws RemoteException {
        service.launchShareActivity(Binder.getCallingUid(), bundle);
        return 0;
    }

}
