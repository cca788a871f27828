/*
 * Manages a sync daemon and its binder service. It starts and stops the daemon through reflected
 * system-property calls and obtains the service handle lazily through a reflected ServiceManager
 * lookup. It registers a death recipient and a callback, then pushes user info, share
 * configuration and soft-link directories to the service. A single shared controller owns a
 * DeviceRegistry, which tracks client connections by pid and IP and counts the active ones. The
 * registry also keeps two bounded caches of known devices, those logged in under the current
 * password and those from before a password change, persisted as JSON with a random key per
 * record.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.LruCache;

import com.huawei.android.hwshare.hwsync.HwSyncUtil.SocketEventType;
import com.huawei.android.hwshare.utils.HwLog;
import com.huawei.nearbysdk.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Responsible for sync service lifecycle management and status inquiry
 */
class SyncController implements IBinder.DeathRecipient {
    private static final String TAG = "SyncController";
    private static SyncController instance;
    /**
     * The reflected classes and methods below stay null if their lookup fails in the constructor.
     */
    private Class<?> systemPropertiesClass;
    private Class<?> serviceManagerClass;
    /**
     * Cached service handle. It is null until getService succeeds and is reset by binderDied or by
     * a failed callback registration.
     */
    private IHwSyncService hwSyncService;
    private Method setMethod;
    private Method getServiceMethod;
    private Method getBooleanMethod;
    /**
     * The same callback object is passed to every registerCallback call made after the handle is
     * re-fetched.
     */
    private IHwSyncCallback callback = new SyncCallback(this);

    /**
     * Paths waiting for a media scan. refreshUponFileOp reads and clears them while holding this
     * list's monitor.
     */
    final List<String> pendingRefreshPaths = new ArrayList<>();
    DeviceRegistry deviceRecords;
    SyncDirManager syncDirManager;
    SyncMediaScanner mediaScanner;

    /**
     * The two lookups sit in separate try blocks, so a failure of one does not stop the other. The
     * DeviceRegistry created here reads both history files during construction.
     */
    private SyncController() {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            setMethod = systemPropertiesClass.getMethod("set", String.class, String.class);
            getBooleanMethod = systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            HwLog.w(TAG, "get SystemProperties class failed!");
        }
        try {
            serviceManagerClass = Class.forName("android.os.ServiceManager");
            getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            HwLog.w(TAG, "get ServiceManager class failed!");
        }

        deviceRecords = new DeviceRegistry();
        syncDirManager = new SyncDirManager();
        Context context = HwSyncUtil.getContext();
        mediaScanner = new SyncMediaScanner(context);
    }

    /**
     * Fetches the handle only while none is cached. Each call after a failure retries the whole
     * lookup and registration.
     */
    private IHwSyncService getService() {
        if (hwSyncService == null) {
            // Obtain the handle of the service through ServiceManager
            try {
                // getService is static, so the receiver passed to invoke is ignored.
                Object object = getServiceMethod.invoke(serviceManagerClass, "hwsync");
                // Any result that is not an IBinder, including null, leaves the handle null.
                if (object instanceof IBinder) {
                    hwSyncService = IHwSyncService.HwSyncServiceStub.asInterface((IBinder) object);
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                HwLog.w(TAG, "Failed to get Samba service");
            }

            // Register a callback function to process the samba event
            if (hwSyncService != null) {
                try {
                    HwLog.d(TAG, "mHwSyncService.registerCallback()");
                    // The death link is set up before the callback is registered. If either step
                    // throws RemoteException, the handle is dropped and the next call starts again
                    // from scratch.
                    hwSyncService.asBinder().linkToDeath(this, 0);
                    hwSyncService.registerCallback(callback);
                } catch (RemoteException e) {
                    HwLog.w(TAG, "Failed to register Samba callback");
                    hwSyncService = null;
                }
            } else {
                HwLog.w(TAG, "hwsync service not availabe!");
            }
        }

        return hwSyncService;
    }

    @Override
    public void binderDied() {
        HwLog.w(TAG, "hwsyncd died");
        hwSyncService = null;
        // Message 11 is posted to the state machine.
        SyncStateMachine.peekInstance().sendMessage(11);
        syncDirManager.releaseLinkObserver();
        deviceRecords.clearDevices();
    }


    /**
     * Starts the daemon by setting the ctl.start property.
     */
    void startHwSyncd() {
        try {
            HwLog.d(TAG, "start hwsyncd");
            setMethod.invoke(systemPropertiesClass, "ctl.start", "hwsyncd");
        } catch (IllegalAccessException | InvocationTargetException e) {
            HwLog.w(TAG, "start hwsyncd failed!");
        } finally {
            // Message 2 is posted 500 ms later whether or not the property call succeeded.
            SyncStateMachine.peekInstance().sendMessageDelayed(2, 500L);
        }
    }

    /**
     * Starts the share server and brings the service's configuration up to date first.
     */
    void startSambaServer() {
        HwLog.d(TAG, "start Samba Server");

        IHwSyncService service = getService();
        boolean sync = true;
        if (service == null) {
            HwLog.d(TAG, "start Samba Server: no hwsync service");
            // With no service yet, the same delayed message 2 is reposted, so the start is retried
            // through the state machine instead of failing.
            SyncStateMachine.peekInstance().sendMessageDelayed(2, 500L);
            return;
        }
        syncDirManager.startLinkObserver();

        try {
            // The debug property defaults to true. A result that is not a Boolean also leaves sync
            // at true, so only an explicit false skips the configuration push.
            Object object = getBooleanMethod.invoke(systemPropertiesClass,
                    "debug.sync_samba_config", true);
            if (object instanceof Boolean) {
                sync = (Boolean) object;
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            sync = true;
        }

        if (sync) {
            HwLog.d(TAG, "service.syncUserInfoAndSambaConfig");
            // After a password change, the full sync runs and the flag is then cleared. Otherwise
            // only the soft links and the default configuration are pushed.
            if (HwSyncUtil.isPasswordChanged()) {
                syncUserInfoAndSambaConfig();
                HwSyncUtil.setPasswordChanged(false);
            } else {
                // No password changed, just sync soft links and Samba config
                updateSoftLink();
                setSambaConfigFromDefaults();
            }
        }

        try {
            HwLog.d(TAG, "service.startSambaServer");
            // The server start is requested even when the configuration step was skipped or
            // failed.
            service.startSambaServer();
        } catch (RemoteException e) {
            HwLog.e(TAG, "startSambaServer failed");
        }
    }

    /**
     * Stops the daemon through the ctl.stop property. It does not post any state machine message.
     */
    void shutdown() {
        try {
            HwLog.d(TAG, "stop hwsyncd");
            setMethod.invoke(systemPropertiesClass, "ctl.stop", "hwsyncd");
        } catch (IllegalAccessException | InvocationTargetException e) {
            HwLog.w(TAG, "stop hwsyncd failed!");
        }
    }

    void stopSambaServer() {
        HwLog.d(TAG, "stop Samba Server");
        IHwSyncService service = getService();
        if (service == null) {
            HwLog.w(TAG, "stop Samba Server: no hwsync service");
            return;
        }

        try {
            HwLog.d(TAG, "service.stopSambaServer");
            service.stopSambaServer();
        } catch (RemoteException e) {
            HwLog.e(TAG, "stopSambaServer failed");
        }
    }

    /**
     * Returns false only when no handle can be obtained. A RemoteException is logged and the
     * method still returns true.
     */
    boolean updateSoftLink() {
        HwLog.d(TAG, "updateSoftLink");
        IHwSyncService service = getService();
        if (service == null) {
            HwLog.w(TAG, "updateSoftLink: no hwsync service");
            return false;
        }

        try {
            HwLog.d(TAG, "service.updateSoftLink, link size = ", syncDirManager.getSoftLinks().length);
            // The same array is cleared and then set again, so links already on the service side
            // are replaced.
            service.clearSoftLinkDirs(syncDirManager.getSoftLinks());
            service.setSoftLinkDirs(syncDirManager.getSoftLinks());
        } catch (RemoteException e) {
            HwLog.e(TAG, "updateSoftLink failed");
        }
        return true;
    }

    /**
     * Get the singleton instance.
     *
     * @return singleton instance of SyncController
     */
    static SyncController getInstance() {
        // The class-level lock makes concurrent first calls construct only one controller.
        synchronized (SyncController.class) {
            if (instance == null) {
                instance = new SyncController();
            }
            return instance;
        }
    }

    /**
     * Clear the in-memory state of connected devices.
     */
    void clearDeviceInfo() {
        HwLog.d(TAG, "clear device info");
        deviceRecords.clearDevices();
    }

    /**
     * Returns early without scanning when the list is empty. Otherwise the list is copied to an
     * array, handed to MediaScannerConnection.scanFile with no MIME types or listener, and
     * cleared, all under the list's monitor.
     */
    void refreshUponFileOp() {
        Context context = HwSyncUtil.getContext();
        synchronized (pendingRefreshPaths) {
            if (pendingRefreshPaths.size() == 0) {
                return;
            }
            HwLog.d(TAG, "refreshUponFileOp, size = " + pendingRefreshPaths.size());
            MediaScannerConnection.scanFile(context,
                    pendingRefreshPaths.toArray(new String[pendingRefreshPaths.size()]),
                    null, null);
            pendingRefreshPaths.clear();
        }
    }

    /**
     * Builds a configuration from the stored basic info: its text becomes the discovery name and
     * its flag becomes the auth setting. The share directories are added in setSambaConfig.
     */
    boolean setSambaConfigFromDefaults() {
        SambaConfig config = new SambaConfig();
        SyncPayload basicInfo = HwSyncUtil.getBasicInfo();
        config.setDiscoveryName(basicInfo.text);
        config.setAuth(basicInfo.flag);
        return setSambaConfig(config);
    }

    /**
     * Moves the devices remembered under the current credentials into the old-password cache
     * before pushing the new user info.
     */
    boolean setUserInfo(UserInfo userInfo) {
        HwLog.d(TAG, "set UserInfo");
        IHwSyncService service = getService();
        if (service == null) {
            HwLog.w(TAG, "set UserInfo: no hwsync service");
            return false;
        }

        deviceRecords.refreshLoginMap();
        try {
            HwLog.d(TAG, "service.setUserInfo");
            service.setUserInfo(userInfo);
        } catch (RemoteException e) {
            HwLog.e(TAG, "setUserInfo failed");
        }
        return true;
    }

    /**
     * Fills the share directories just before sending. Returns false only when no handle is
     * available.
     */
    private boolean setSambaConfig(SambaConfig config) {
        HwLog.d(TAG, "set SambaConfig");
        IHwSyncService service = getService();
        if (service == null) {
            HwLog.w(TAG, "set SambaConfig: no hwsync service");
            return false;
        }

        applyDirectory(config);

        try {
            HwLog.d(TAG, "service.setSambaConfig");
            service.setSambaConfig(config);
        } catch (RemoteException e) {
            HwLog.e(TAG, "setSambaConfig failed");
        }
        return true;
    }

    boolean setUserOldPwd(String oldPwd) {
        HwLog.d(TAG, "set User Old Password");
        // A null password is rejected before any service lookup takes place.
        if (oldPwd == null) {
            return false;
        }

        IHwSyncService service = getService();
        if (service == null) {
            HwLog.w(TAG, "set User Old Password: no hwsync service");
            return false;
        }

        try {
            HwLog.d(TAG, "service.setUserOldPwd");
            service.setUserOldPwd(oldPwd);
        } catch (RemoteException e) {
            HwLog.e(TAG, "setUserOldPwd failed");
        }
        return true;
    }

    /**
     * true maps to byte 1 and false to byte 0. The discovery name still comes from the basic info,
     * so only the auth value differs from setSambaConfigFromDefaults.
     */
    boolean setAuthEnabled(boolean authEnabled) {
        SambaConfig config = new SambaConfig();
        config.setAuth(authEnabled ? (byte) 1 : (byte) 0);
        config.setDiscoveryName(HwSyncUtil.getBasicInfo().text);
        return setSambaConfig(config);
    }

    /**
     * Full push performed after a password change. The steps run in a single try block, so a
     * RemoteException at any step skips all later steps.
     */
    private boolean syncUserInfoAndSambaConfig() {
        HwLog.d(TAG, "sync UserInfo & SambaConfig");
        IHwSyncService service = getService();
        if (service == null) {
            HwLog.w(TAG, "sync UserInfoAndSambaConfig: no hwsync service");
            return false;
        }

        SyncPayload sp = HwSyncUtil.getBasicInfo();
        UserCredentials userInfo = HwSyncUtil.getUserInfo();
        String oldPwd = HwSyncUtil.getOldPassword();
        // Move remembered devices to the old-password list
        // before setting up new user info
        deviceRecords.refreshLoginMap();
        try {
            service.setUserInfo(new UserInfo(userInfo));
            // The old password is sent only when one is stored.
            if (oldPwd != null) {
                service.setUserOldPwd(oldPwd);
            }

            SambaConfig sambaConfig = new SambaConfig();
            sambaConfig.setDiscoveryName(sp.text);
            sambaConfig.setAuth(sp.flag);
            applyDirectory(sambaConfig);
            service.setSambaConfig(sambaConfig);

            HwLog.d(TAG, "service.updateSoftLink, link size = ", syncDirManager.getSoftLinks().length);
            service.clearSoftLinkDirs(syncDirManager.getSoftLinks());
            service.setSoftLinkDirs(syncDirManager.getSoftLinks());
        } catch (RemoteException e) {
            HwLog.e(TAG, "sync UserInfo failed");
        }
        return true;
    }

    private void applyDirectory(SambaConfig sambaConfig) {
        sambaConfig.setDirectory(syncDirManager.getShareDirectories());
    }

    /**
     * Tracks live connections. pidToIp maps each connection pid to its IP, and ipToDevices groups
     * pids by IP. ipActive and ipStates have an entry for an IP only while that IP has a group:
     * the entry is added on its first connect and removed when its last pid disconnects.
     */
    static class DeviceRegistry {
        private ArrayMap<Integer, String> pidToIp = new ArrayMap<>();
        private ArrayMap<String, ArrayMap<Integer, DeviceInfo>> ipToDevices = new ArrayMap<>();
        private ArrayMap<String, Boolean> ipActive = new ArrayMap<>();
        private ArrayMap<String, SocketEventType> ipStates = new ArrayMap<>();

        /**
         * Both caches are keyed by MAC and hold at most 20 entries; the least recently used entry
         * is evicted beyond that.
         */
        private LruCache<String, DeviceInfo> loginCache = new LruCache<>(20);
        private LruCache<String, DeviceInfo> oldPwdCache = new LruCache<>(20);

        /**
         * File names are relative to the app's files directory.
         */
        String connectedDevicesFile = "hwsync_connected_devices.cfg";
        String oldPasswdDevicesFile = "hwsync_old_passwd_devices.cfg";

        public DeviceRegistry() {
            loadHistory();
        }

        /**
         * Resolves the IP from the pid and falls back to the IP the device reported. An IP that is
         * not already tracked is left alone. Returns the number of IPs marked active; for example,
         * with two tracked IPs that are both active, the result is 2.
         */
        synchronized int onDeviceActive(DeviceInfo devInfo) {
            int pid = devInfo.getPid();
            String ip = pidToIp.get(pid);
            if (ip == null) {
                HwLog.e(TAG, "onDeviceActive: cannot get ip from pid, use ip report!");
                ip = devInfo.getIp();
                if (ip == null) {
                    HwLog.e(TAG, "onDeviceActive: cannot get ip, return!");
                    return countActive();
                }
            }

            if (ipActive.containsKey(ip)) {
                ipActive.put(ip, true);
                ipStates.put(ip, SocketEventType.SOCKET_DEVICE_ACTIVE);
            }
            return countActive();
        }

        /**
         * Same lookup as onDeviceActive, but marks the IP inactive. For example, two active IPs
         * with one going inactive gives 1.
         */
        synchronized int onDeviceInActive(DeviceInfo devInfo) {
            int pid = devInfo.getPid();
            String ip = pidToIp.get(pid);
            if (ip == null) {
                HwLog.e(TAG, "onDeviceInActive: cannot get ip from pid, use ip report!");
                ip = devInfo.getIp();
                if (ip == null) {
                    HwLog.e(TAG, "onDeviceInActive: cannot get ip, return!");
                    return countActive();
                }
            }

            if (ipActive.containsKey(ip)) {
                ipActive.put(ip, false);
                ipStates.put(ip, SocketEventType.SOCKET_DEVICE_INACTIVE);
            }
            return countActive();
        }

        /**
         * Differs from onDeviceInActive only in the recorded state, which countEchoInactive later
         * counts.
         */
        synchronized int onDeviceEchoInactive(DeviceInfo devInfo) {
            int pid = devInfo.getPid();
            String ip = pidToIp.get(pid);
            if (ip == null) {
                HwLog.e(TAG, "onDeviceEchoInactive: cannot get ip from pid, use ip report!");
                ip = devInfo.getIp();
                if (ip == null) {
                    HwLog.e(TAG, "onDeviceEchoInactive: cannot get ip, return!");
                    return countActive();
                }
            }

            if (ipActive.containsKey(ip)) {
                ipActive.put(ip, false);
                ipStates.put(ip, SocketEventType.SOCKET_DEVICE_ECHO_INACTIVE);
            }
            return countActive();
        }

        /**
         * Returns the number of distinct IPs. A pid that was already seen is ignored, so a
         * repeated connect report does not add a second entry.
         */
        synchronized int onDeviceConnect(DeviceInfo devInfo) {
            String ip;
            if (devInfo.getIp() == null) {
                HwLog.e(TAG, "onDeviceConnect: cannot get ip, return!");
                return ipToDevices.size();
            } else {
                ip = stripNonIp(devInfo.getIp());
            }
            int pid = devInfo.getPid();
            if (pidToIp.containsKey(pid)) {
                HwLog.w(TAG, "A device with same pid report connecting multiple times!");
                return ipToDevices.size();
            }
            pidToIp.put(pid, ip);

            ArrayMap<Integer, DeviceInfo> map;
            // First connection from this IP. The MAC must be non-null here, because LruCache
            // rejects null keys.
            if (ipToDevices.containsKey(ip) == false) {
                map = new ArrayMap<>();
                map.put(pid, devInfo);
                ipToDevices.put(ip, map);

                ipActive.put(ip, true);
                ipStates.put(ip, SocketEventType.SOCKET_COMMAND_CONNECTED);

                // put returns the previous value, so the connected-devices file is rewritten only
                // when the MAC was new to the cache.
                if (loginCache.put(devInfo.getMac(), devInfo) == null) {
                    saveHistory(connectedDevicesFile, loginCache);
                }
                // A device that reconnects under the current password is no longer counted as an
                // old-password device.
                if (oldPwdCache.remove(devInfo.getMac()) != null) {
                    saveHistory(oldPasswdDevicesFile, oldPwdCache);
                }
            } else {
                map = ipToDevices.get(ip);
                // A further pid from an IP that is already known joins that IP's group.
                if (map.containsKey(pid) == false) {
                    map.put(pid, devInfo);
                    ipToDevices.put(ip, map);
                }
            }
            // Marks the IP active and connected again in both branches, overriding an earlier
            // inactive or echo-inactive state.
            if (ipActive.containsKey(ip)) {
                ipActive.put(ip, true);
                ipStates.put(ip, SocketEventType.SOCKET_COMMAND_CONNECTED);
            }

            return ipToDevices.size();
        }

        /**
         * For example, an IP with pids 7 and 9: disconnecting 7 leaves the count unchanged, and
         * disconnecting 9 removes the IP and lowers the count by one.
         */
        synchronized int onDeviceDisconnect(DeviceInfo devInfo) {
            int pid = devInfo.getPid();
            String ip = pidToIp.get(pid);

            if (ip == null) {
                HwLog.e(TAG, "onDeviceDisconnect: cannot get ip from pid, use ip report!");
                ip = devInfo.getIp();
                if (ip == null) {
                    HwLog.e(TAG, "onDeviceDisconnect: cannot get ip, return!");
                    return ipToDevices.size();
                }
            }

            ArrayMap<Integer, DeviceInfo> devices = ipToDevices.get(ip);
            if (devices == null) {
                HwLog.e(TAG, "onDeviceDisconnect: cannot node from ip, return!");
                return ipToDevices.size();
            }

            if (devices.containsKey(pid)) {
                devices.remove(pid);
            }
            // The pid mapping is dropped even when the pid was not in the group.
            pidToIp.remove(pid);
            if (devices.size() == 0) {
                ipToDevices.remove(ip);
                ipActive.remove(ip);
                ipStates.remove(ip);
            }
            return ipToDevices.size();
        }

        /**
         * True when the device's MAC is in the old-password cache. The lookup also marks that
         * entry as most recently used.
         */
        synchronized boolean isConnectedBeforeChangePwd(DeviceInfo device) {
            if (device == null) {
                HwLog.d(TAG, "isConnectedBeforeChangePwd, info is null");
                return false;
            }

            DeviceInfo info = oldPwdCache.get(device.getMac());
            return (info != null);
        }

        /**
         * Clears only the connection maps. The caches and files stay as they are.
         */
        synchronized void clearDevices() {
            ipToDevices.clear();
            ipActive.clear();
            ipStates.clear();
            pidToIp.clear();
        }
        /**
         * Fields are read in file order. Key must appear before Ip and Mac, because
         * readEncryptedField returns null while the key is still null; writeDevice always writes
         * Key first. Unknown names are skipped, and Name is stored as plain text.
         */
        private DeviceInfo readDevice(JsonReader jreader) throws IOException {
            DeviceInfo deviceInfo = new DeviceInfo();
            jreader.beginObject();
            byte[] key = null;

            while (jreader.hasNext()) {
                String name = jreader.nextName();
                switch (name) {
                    case "Key":
                        key = Base64.decode(jreader.nextString(), Base64.DEFAULT);
                        HwLog.e(TAG, "getKey");
                        break;
                    case "Ip":
                        deviceInfo.setIp(readEncryptedField(key, jreader));
                        HwLog.e(TAG, "readDevice ip: ", Util.toFrontHalfString(deviceInfo.getIp()));
                        break;
                    case "Mac":
                        deviceInfo.setMac(readEncryptedField(key, jreader));
                        HwLog.e(TAG, "readDevice Mac: ", Util.toFrontHalfString(deviceInfo.getMac()));
                        break;
                    case "Name":
                        deviceInfo.setName(jreader.nextString());
                        HwLog.e(TAG, "readDevice Name: ", Util.toFrontHalfString(deviceInfo.getMac()));
                        break;
                    default:
                        jreader.skipValue();
                        break;
                }
            }
            jreader.endObject();
            return deviceInfo;
        }
        private String readEncryptedField(byte[] key, JsonReader reader) throws IOException {
            // The string is consumed even when there is no key, so the reader stays aligned with
            // the next name.
            String deviceInfoString = reader.nextString();
            if (key == null) {
                return null;
            }

            String value = null;
            try {
                byte[] encryptedMac = Base64.decode(deviceInfoString, Base64.DEFAULT);
                byte[] decryptedMac = CbcCipher.decryptWithKey(encryptedMac, key);
                // The strict UTF-8 decoder throws CharacterCodingException, an IOException, on
                // malformed bytes, and that exception propagates to the caller.
                value = Charset.forName("UTF-8").newDecoder()
                        .decode(ByteBuffer.wrap(decryptedMac)).toString();
            } catch (CbcCipher.CryptoException e) {
                HwLog.e(TAG, "EncryptCfbFailException");
            }
            return value;
        }

        /**
         * Expects a top-level array. An unexpected token raises IllegalStateException, and the
         * devices read so far are returned.
         */
        private List<DeviceInfo> readDeviceList(JsonReader reader) throws IOException {
            List<DeviceInfo> deviceInfos = new LinkedList<>();
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    deviceInfos.add(readDevice(reader));
                }
                reader.endArray();
            } catch (java.lang.IllegalStateException e) {
                HwLog.w(TAG, "read error");
            }
            return deviceInfos;
        }


        /**
         * Records without a MAC are skipped. Entries go into the cache in file order, so the later
         * ones count as more recent; with more than 20 entries, the earliest are evicted.
         */
        private synchronized void loadHistory() {
            HwLog.d(TAG, "loadHistory");
            List<DeviceInfo> oldDevices = loadDevices(connectedDevicesFile);
            if (oldDevices != null) {
                for (DeviceInfo deviceInfo : oldDevices) {
                    if (deviceInfo.getMac() != null) {
                        loginCache.put(deviceInfo.getMac(), deviceInfo);
                    }
                }
            }
            List<DeviceInfo> oldPwdDevices = loadDevices(oldPasswdDevicesFile);
            if (oldPwdDevices != null) {
                for (DeviceInfo deviceInfo : oldPwdDevices) {
                    if (deviceInfo.getMac() != null) {
                        oldPwdCache.put(deviceInfo.getMac(), deviceInfo);
                    }
                }
            }
        }

        /**
         * Returns null when the file is missing, or when an IOException occurs anywhere while
         * reading, because the result is assigned only after the whole list has been read.
         */
        private List<DeviceInfo> loadDevices(String fileName) {
            File file = new File(HwSyncUtil.getContext().getFilesDir(),
                    fileName);
            if (file.exists() == false) {
                HwLog.w(TAG, "file not exist");
                return null;
            }
            JsonReader reader = null;
            List<DeviceInfo> returnInfos = null;
            try {
                reader = new JsonReader(new InputStreamReader(HwSyncUtil.getContext()
                        .openFileInput(fileName), "UTF-8"));
                returnInfos = readDeviceList(reader);
            } catch (IOException e) {
                HwLog.e(TAG, "IOException HwLog.e(TAG, \"IOException close\");");
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        HwLog.e(TAG, "IOException close");
                    }
                }
            }
            return returnInfos;
        }

        /**
         * FileOutputStream truncates the file, so the file always holds exactly the current
         * snapshot. snapshot lists entries from least to most recently used, so reloading the file
         * restores the same recency order.
         */
        private void saveHistory(String fileName, LruCache<String, DeviceInfo> cache) {
            HwLog.d(TAG, "saveHistory");
            FileOutputStream out = null;
            try {
                File histFile = new File(HwSyncUtil.getContext().getFilesDir(),
                        fileName);
                if (histFile.exists() == false) {
                    HwLog.d(TAG, "create file :", histFile.createNewFile());
                }
                out = new FileOutputStream(histFile);
                writeDevices(out, cache.snapshot());
            } catch (IOException e) {
                HwLog.e(TAG, "IOException");
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        HwLog.e(TAG, "IOException close");
                    }
                }
            }
        }

        /**
         * Writes one JSON array containing an object for each device. Write errors are logged and
         * not rethrown.
         */
        private void writeDevices(OutputStream out, Map<String, DeviceInfo> deviceInfos) {
            JsonWriter writer = null;
            try {
                writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.setIndent("  ");

                writer.beginArray();
                for (DeviceInfo info: deviceInfos.values()) {
                    writeDevice(writer, info);
                }
                writer.endArray();
            } catch (IOException e) {
                HwLog.e(TAG, "IOException");
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        HwLog.e(TAG, "IOException close");
                    }
                }
            }
        }

        /**
         * Each record gets a fresh 32-byte random key, stored Base64-encoded in the same object as
         * its ciphertexts. The IP is optional.
         */
        private void writeDevice(JsonWriter writer, DeviceInfo deviceInfo) throws IOException {
            HwLog.e(TAG, "write: ", Util.toFrontHalfString(deviceInfo.getMac()));
            byte[] key = HmacUtils.randomBytes(32);
            String keyString = Base64.encodeToString(key, Base64.DEFAULT);
            String ip = deviceInfo.getIp();
            String mac = deviceInfo.getMac();
            String name = deviceInfo.getName();
            String encryptedIp = null;
            String encryptedMac;
            try {
                if (ip != null) {
                    byte[] encryptedIpByte = CbcCipher.encryptWithKey(ip.getBytes("UTF-8"), key);
                    encryptedIp = Base64.encodeToString(encryptedIpByte, Base64.DEFAULT);
                }
                byte[] encryptedMacByte = CbcCipher.encryptWithKey(mac.getBytes("UTF-8"), key);
                encryptedMac = Base64.encodeToString(encryptedMacByte, Base64.DEFAULT);
            } catch (CbcCipher.CryptoException e) {
                HwLog.e(TAG, "EncryptCfbFailException");
                // On an encryption failure, the method returns before beginObject, so the record
                // is left out and the array stays well formed.
                return;
            }
            writer.beginObject();
            writer.name("Key").value(keyString);
            writer.name("Mac").value(encryptedMac);
            if (encryptedIp != null) {
                writer.name("Ip").value(encryptedIp);
            }
            writer.name("Name").value(name);
            writer.endObject();
        }

        /**
         * Keeps only the digits and dots in the string.
         */
        private static String stripNonIp(String s) {
            return s.replaceAll("[^\\d.]+", "");
        }

        /**
         * Counts the IPs whose last recorded state is echo-inactive. Callers hold the registry
         * lock.
         */
        private int countEchoInactive() {
            int count = 0;
            int size = ipStates.size();

            for (int i = 0; i < size; i++) {
                SocketEventType state = ipStates.valueAt(i);
                if (state == SocketEventType.SOCKET_DEVICE_ECHO_INACTIVE) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Any value that is not a Boolean counts as inactive.
         */
        private int countActive() {
            int count = 0;

            int size = ipActive.size();
            for (int i = 0; i < size; i++) {
                Object object = ipActive.valueAt(i);
                Boolean active = false;
                if (object instanceof Boolean) {
                    active = (Boolean) object;
                }
                if (active) {
                    count++;
                }
            }
            return count;
        }

        /**
         * num is the number of distinct IPs. All three counts are taken under one lock, so
         * they are consistent with each other.
         */
        synchronized SyncStatus getSyncStatus() {
            // The counts are copied into a new object, so callers can read them without holding
            // the lock.
            SyncStatus syncStatus = new SyncStatus();
            syncStatus.num = ipToDevices.size();
            syncStatus.activeNum = countActive();
            syncStatus.echoInactiveNum = countEchoInactive();
            return syncStatus;
        }

        /**
         * Moves every logged-in device into the old-password cache, which is itself capped at 20,
         * so older entries there may be evicted. It then empties the login cache, rewrites the
         * old-password file and deletes the connected-devices file instead of writing an empty
         * one.
         */
        synchronized void refreshLoginMap() {
            // Do not do anything if no device is in cache
            HwLog.d(TAG, "refreshLoginMap(), size = ", loginCache.size());
            if (loginCache.size() == 0) {
                return;
            }
            // put all logged-in devices to oldPassword list
            Map<String, DeviceInfo> activeDevices = loginCache.snapshot();
            for (Map.Entry<String, DeviceInfo> entry : activeDevices.entrySet()) {
                oldPwdCache.put(entry.getKey(), entry.getValue());
            }

            loginCache.evictAll();
            saveHistory(oldPasswdDevicesFile, oldPwdCache);

            File file = new File(HwSyncUtil.getContext().getFilesDir(), connectedDevicesFile);
            if (file.exists()) {
                boolean result = file.delete();
                HwLog.d(TAG, "refreshLoginMap, delete old device info map result: " + result);
            }
        }
    }

    /**
     * Plain value holder filled in by getSyncStatus.
     */
    static class SyncStatus {
        int num;
        int activeNum;
        int echoInactiveNum;
    }
}
