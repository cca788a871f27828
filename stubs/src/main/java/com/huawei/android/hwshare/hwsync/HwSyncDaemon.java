// Stand-in for the PC-sync daemon "hwsyncd" and the binder service "hwsync" it publishes. It keeps
// the callback, user, old password, Samba config and soft links it is given, answers its state
// from them, reports the server's start and stop, and plays the computers on the network: a login
// with the current user and password connects (a new pid each), the old password fails with
// ERROR_OLD_PASSWORD, anything else with ERROR_BAD_LOGIN; a connected computer writes and renames
// files on disk and logs out.
package com.huawei.android.hwshare.hwsync;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HwSyncDaemon extends Binder implements IHwSyncService {
    public static final int ERROR_OLD_PASSWORD = 3;
    public static final int ERROR_BAD_LOGIN = 4;

    private final Map<Integer, DeviceInfo> sessions = new HashMap<>();
    private final List<LinkDirectory> links = new ArrayList<>();
    private IHwSyncCallback callback;
    private UserInfo user;
    private String oldPassword;
    private SambaConfig config;
    private boolean running;
    private int nextPid = 1000;
    private String pcAfterStart;

    public HwSyncDaemon() {
        attachInterface(this, IHwSyncService.class.getName());
    }

    /** A computer of this name (address 127.0.0.1) logs in with the current user after each start. */
    public void connectAfterStart(String pcName) {
        pcAfterStart = pcName;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized void registerCallback(IHwSyncCallback cb) {
        callback = cb;
    }

    @Override
    public int startSambaServer() throws RemoteException {
        synchronized (this) {
            running = true;
        }
        callback.onSambaServerStart(1);
        if (pcAfterStart != null) {
            login(pcAfterStart, "127.0.0.1", user.getUserName(), user.getPassWord());
        }
        return 0;
    }

    @Override
    public int stopSambaServer() throws RemoteException {
        synchronized (this) {
            running = false;
            sessions.clear();
        }
        callback.onSambaServerStop(1);
        return 0;
    }

    @Override
    public synchronized int getSambaServerState() {
        return running ? 1 : 0;
    }

    @Override
    public synchronized int setSoftLinkDirs(LinkDirectory[] softLinks) {
        for (LinkDirectory link : softLinks) {
            links.add(link);
        }
        return 0;
    }

    @Override
    public synchronized int clearSoftLinkDirs(LinkDirectory[] softLinks) {
        for (LinkDirectory link : softLinks) {
            removeSoftLinkDir(link);
        }
        return 0;
    }

    @Override
    public synchronized int addSoftLinkDir(LinkDirectory softLinkDir) {
        links.add(softLinkDir);
        return 0;
    }

    @Override
    public synchronized int removeSoftLinkDir(LinkDirectory softLinkDir) {
        links.removeIf(link -> link.getLinkName().equals(softLinkDir.getLinkName()));
        return 0;
    }

    @Override
    public synchronized int setSambaConfig(SambaConfig sambaConfig) {
        config = sambaConfig;
        return 0;
    }

    @Override
    public synchronized int setUserInfo(UserInfo userInfo) {
        user = userInfo;
        return 0;
    }

    @Override
    public synchronized int setUserOldPwd(String pwd) {
        oldPassword = pwd;
        return 0;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized String userName() {
        return user == null ? null : user.getUserName();
    }

    public synchronized String password() {
        return user == null ? null : user.getPassWord();
    }

    public synchronized String oldPassword() {
        return oldPassword;
    }

    /** The NetBIOS name of the last config, read from its parcel as the daemon gets it. */
    public synchronized String discoveryName() {
        if (config == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        String name = parcel.readString();
        parcel.recycle();
        return name;
    }

    /** A computer logs in; returns its pid, or -1 when refused. */
    public int login(String pcName, String ip, String userName, String pwd) throws RemoteException {
        DeviceInfo device;
        synchronized (this) {
            if (!running) {
                return -1;
            }
            int h = pcName.hashCode();
            String mac = String.format("02:00:%02x:%02x:%02x:%02x", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
            boolean ok = user != null && user.getUserName().equals(userName) && user.getPassWord().equals(pwd);
            device = new DeviceInfo(ok ? pcName : userName, ok ? nextPid++ : 0, ip, mac);
            if (ok) {
                sessions.put(device.getPid(), device);
            }
        }
        if (device.getPid() == 0) {
            callback.onSambaDeviceConnectFail(device, pwd != null && pwd.equals(oldPassword)
                    ? ERROR_OLD_PASSWORD : ERROR_BAD_LOGIN);
            return -1;
        }
        callback.onSambaDeviceConnect(device);
        return device.getPid();
    }

    public void logout(int pid) throws RemoteException {
        DeviceInfo device;
        synchronized (this) {
            device = sessions.remove(pid);
        }
        if (device != null) {
            callback.onSambaDeviceDisconnect(device);
        }
    }

    /** The computer of pid writes a file: created (1) when new, else modified (4). */
    public void writeFile(int pid, String path, String text) throws IOException, RemoteException {
        DeviceInfo device = session(pid);
        File file = new File(path);
        int opType = file.exists() ? 4 : 1;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        callback.onSambaDeviceFileOperation(new FileOperationInfo(device.getIp(), opType, path, null));
    }

    /** The computer of pid renames a file or folder (3). */
    public void rename(int pid, String from, String to) throws IOException, RemoteException {
        DeviceInfo device = session(pid);
        if (!new File(from).renameTo(new File(to))) {
            throw new IOException("rename failed: " + from);
        }
        callback.onSambaDeviceFileOperation(new FileOperationInfo(device.getIp(), 3, to, from));
    }

    private synchronized DeviceInfo session(int pid) throws IOException {
        DeviceInfo device = sessions.get(pid);
        if (device == null) {
            throw new IOException("not logged in: " + pid);
        }
        return device;
    }
}
