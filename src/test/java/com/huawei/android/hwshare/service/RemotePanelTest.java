/*
 * Drives the engine through a second proxy whose Binder passes every transaction on to the bound
 * service's binder. Each call is therefore written into a Parcel and read back, as it would be for
 * a panel in another app. With the trusted setting on, the test checks isEnabled, prepareSend and
 * getSendingUserList. It then sends a text that must arrive as text.txt, and a card that must
 * report "2:0".
 */
package com.huawei.android.hwshare.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.SendBytesBean;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.hwshare.ui.IInstantshareWidgetService;
import com.huawei.nearbysdk.NearbyAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemotePanelTest {
    @Test
    public void aPanelInAnotherAppDrivesTheEngineThroughParcels() throws Exception {
        Application app = Device.boot();
        // Set to 1 before binding, as SendTest also does for sends that are expected to go
        // through.
        Settings.Global.putInt(app.getContentResolver(), NearbyAdapter.TRUSTED_SETTING, 1);
        PanelClient panel = PanelClient.withPeer(app);
        IInstantshareWidgetService remote = IInstantshareWidgetService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the Parcels on unchanged and returns the real binder's result, so any
                // argument that cannot be parcelled fails at this point.
                return panel.service.asBinder().transact(code, data, reply, flags);
            }
        });

        assertTrue(remote.isEnabled());
        remote.prepareSend(panel.peer);
        // The peer must come back equal after a round trip through Parcels, which exercises
        // NearByDeviceEx's parcelling and its equality.
        assertEquals(panel.peer, remote.getSendingUserList().get(0));
        remote.send(panel.peer, new SendBean(null, "sent across apps", -1, 0L, 0L), "com.example.chat");
        PanelClient.idle();
        assertEquals("sent across apps", SendTest.read(new File(ShareUtils.getFileSavedDir(), "text.txt")));

        // Cleared so the "2:0" check below can match only states reported for the card send.
        panel.states.clear();
        ShareFaInfo card = new ShareFaInfo("com.example.notes", 0, "NoteAbility", "{}", null);
        remote.send(panel.peer, new SendBytesBean(0, FaUtils.serialize(card)), "com.example.notes");
        PanelClient.idle();
        assertTrue(panel.states.toString(), panel.states.contains("2:0"));
    }
}
