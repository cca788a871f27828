/*
 * Builds and maintains the list of folders offered for sharing and the soft links placed under the
 * shared root. The constructor loads the soft links from a JSON resource and seeds the share list
 * with the fixed shared root plus each storage volume whose path reflection can read. It then
 * registers a receiver that adds or removes volumes as media are mounted or ejected.
 * startLinkObserver hands copies of the soft links to a LinkFileObserver, which reports back
 * through the LinkListener callbacks, and both the receiver and those callbacks post messages to
 * the SyncStateMachine instance.
 */
package com.huawei.android.hwshare.hwsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDirManager
        implements LinkListener
{
    /**
     * Read through the class loader, so it is looked up on the class path rather than on the file
     * system.
     */
    private static final String SMB_CONFIG_PATH = "res/raw/hwsync_samba_config.json";

    private static final String TAG = "SyncDirManager";

    private LinkFileObserver mLinkFileObserver;

    /**
     * 当前关联的context
     */
    private Context mCtx = null;

    /**
     * StorageVolume.getPath, found by reflection in the constructor. It stays null when absent,
     * and loadShareFolders then adds no volumes.
     */
    private Method mGetPathMethod = null;

    /**
     * 软链接的目录列表
     */
    private List<LinkDirectory> mSoftLinkDirs = new ArrayList<>();

    /**
     * 共享目录列表，包括外置卡目录
     */
    private List<Directory> mShareDirectories = new ArrayList<>();

    /**
     * Keeps mShareDirectories in step with removable media, matching entries by the mount path
     * carried in the broadcast's file URI.
     */
    private class SdCardReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }
            if (intent.getData() == null)
            {
                return;
            }
            String action = intent.getAction();
            String path = intent.getData().getPath();
            if (path == null)
            {
                return;
            }

            HwShareLog.logInfo(TAG, "SdCardReceiver: " + action);
            // Eject removes every entry whose path equals the mount path, and moves the prompt
            // preference from 1 to 0 if it was 1.
            if (Intent.ACTION_MEDIA_EJECT.equals(action))
            {
                for (Iterator<Directory> iterator = mShareDirectories.iterator(); iterator.hasNext(); )
                {
                    Directory directory = iterator.next();
                    if (directory.mPath.equals(path))
                    {
                        iterator.remove();
                    }
                }
                updateSdcardPermissionPrompt(1, 0);
            }
            else if (Intent.ACTION_MEDIA_MOUNTED.equals(action))
            {
                Optional<StorageManager> optional = getStorageManager();
                if (!optional.isPresent())
                {
                    HwShareLog.logError(TAG, "Error storage manager");
                    return;
                }
                StorageManager storageManager = optional.get();
                // A mounted volume is looked up from its path and labelled with its description
                // for this context. The prompt preference moves from 0 to 1 if it was 0.
                StorageVolume volume = storageManager.getStorageVolume(new File(path));
                if (volume == null)
                {
                    HwShareLog.logError(TAG, "volume== null, return !");
                    return;
                }
                updateSdcardPermissionPrompt(0, 1);
                String description = volume.getDescription(mCtx);
                HwShareLog.logDetail(TAG,"SdCardReceiver decription: ", description);
                Directory mountDir = new Directory(description, path);
                mShareDirectories.add(mountDir);
            }
            else
            {
                // Other registered actions, such as unmount or removal, reach this branch and
                // still fall through to message 15 below.
                HwShareLog.logError(TAG, "Error action");
            }
            // Reached after eject, mount and other actions alike, but skipped by the early returns
            // above.
            SyncStateMachine.peekInstance().sendMessage(15);
        }
    }

    /**
     * Order matters: every loader below needs mCtx, and mGetPathMethod must be looked up before
     * loadShareFolders uses it. A missing getPath is logged, not thrown.
     */
    public SyncDirManager()
    {
        mCtx = HwSyncUtil.getContext();
        // 通过反射获取getPath函数
        try
        {
            mGetPathMethod = StorageVolume.class.getDeclaredMethod("getPath");
        }
        catch (NoSuchMethodException e)
        {
            HwShareLog.logError(TAG, e.getLocalizedMessage());
        }
        // 加载软连接文件
        loadSoftLinkConfig();
        // 加载共享目录
        loadShareFolders();

        // 注册外置卡广播接收器
        registerMediaReceiver();
    }

    /**
     * 加载共享目录
     */
    private void loadShareFolders()
    {
        HwShareLog.logWarn(TAG, "getShareFolders");

        String quickDirDesc;
        quickDirDesc = mCtx.getString(R.string.quick_path);
        // The fixed shared root is always the first entry, and it is added even when the storage
        // service or getPath is unavailable.
        Directory directory = new Directory(quickDirDesc,
                "/data/samba_share");
        mShareDirectories.add(directory);
        // 通过StorageManager获取扩展卡
        Optional<StorageManager> optional = getStorageManager();
        if (!optional.isPresent())
        {
            HwShareLog.logError(TAG, "Error storage manager");
            return;
        }
        StorageManager mStorageManager = optional.get();
        if (mGetPathMethod == null)
        {
            HwShareLog.logError(TAG, "getPath method not found, volumes skipped");
            return;
        }

        // 获取内置卡/外置卡列表
        List<StorageVolume> volumes = mStorageManager.getStorageVolumes();
        // 利用反射，通过内置卡/外置卡，获取到内置卡/外置卡路径
        for (StorageVolume storageVolume : volumes)
        {
            String description = storageVolume.getDescription(mCtx);
            try
            {
                // A non-String or null result skips that volume. A failed invoke is logged and the
                // loop moves on to the next volume.
                Object temp = mGetPathMethod.invoke(storageVolume);
                if (temp != null && !(temp instanceof String))
                {
                    continue;
                }
                String path = (String) temp;
                if (path == null)
                {
                    continue;
                }
                Directory mountDirectory = new Directory(description, path);
                mShareDirectories.add(mountDirectory);
            }
            catch (IllegalAccessException | InvocationTargetException e)
            {
                HwShareLog.logWarn(TAG, "get volume getPathMethod failed!");
            }
        }
    }

    /**
     * Empty when the service is missing or of another type, so callers test isPresent instead of
     * null.
     */
    private Optional<StorageManager> getStorageManager()
    {
        Object obj = mCtx.getSystemService(Context.STORAGE_SERVICE);
        if (obj == null)
        {
            HwShareLog.logError(TAG, "Get storagemanager failed.");
            return Optional.empty();
        }
        else if (!(obj instanceof StorageManager))
        {
            return Optional.empty();
        }
        return Optional.of((StorageManager) obj);
    }

    /**
     * 从内部配置json文件中读取软链接配置信息，加入软链接列表。
     */
    private void loadSoftLinkConfig()
    {
        HwShareLog.logDetail(TAG, "Preload soft link config");
        InputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader jsonReader = null;
        try
        {
            ClassLoader loader = this.getClass().getClassLoader();
            if (null == loader)
            {
                HwShareLog.logError(TAG, "classLoader == null , Soft links cannot work!");
                return;
            }
            inputStream = loader.getResourceAsStream(SMB_CONFIG_PATH);
            streamReader = new InputStreamReader(inputStream, "utf-8");
            jsonReader = new BufferedReader(streamReader);
            StringBuilder builder = new StringBuilder();

            // 逐字符读取，为了控制读取的最大规模，防止异常情况下读取发生OOM
            int ch;
            // Reads one char at a time and stops once 10,000,000 chars are held, returning with no
            // links loaded, so an oversized resource cannot exhaust memory.
            while ((ch = jsonReader.read()) != -1)
            {
                // 规定解析文件不超过10M，若超过停止读取
                if (builder.length() >= 10000000)
                {
                    HwShareLog.logError(TAG, "json file too large, cannot read!");
                    return;
                }
                builder.append((char) ch);
            }
            // Expects an object with a soft_links array whose items carry real_path and name, and
            // places each link under the shared root. A JSON error partway through the array keeps
            // the links added before it.
            JSONObject rootObj = new JSONObject(builder.toString());
            JSONArray linkArray = rootObj.getJSONArray("soft_links");
            for (int i = 0, size = linkArray.length(); i < size; i++)
            {
                JSONObject linkObj = linkArray.getJSONObject(i);
                LinkDirectory linkDir = new LinkDirectory(linkObj.getString("real_path"),
                        "/data/samba_share", linkObj.getString("name"));
                synchronized (this)
                {
                    mSoftLinkDirs.add(linkDir);
                }
            }
        }
        catch (IOException e)
        {
            HwShareLog.logWarn(TAG, "read json file failed!");
        }
        catch (JSONException e)
        {
            HwShareLog.logWarn(TAG, "parse json file failed");
        }
        finally
        {
            // Runs on every exit, including the early returns and the size limit.
            closeStreams(inputStream, streamReader, jsonReader);
        }
    }

    /**
     * 注册广播接收器，接收SD卡变化的广播通知
     */
    private void registerMediaReceiver()
    {
        IntentFilter mediaFilter = new IntentFilter();
        // Six actions are registered, but the receiver handles only mount and eject. The file
        // scheme is needed because media broadcasts carry the mount point as a file URI, and a
        // filter with a data scheme matches only such intents.
        mediaFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addDataScheme("file");
        BroadcastReceiver sdCardReceiver = new SdCardReceiver();
        mCtx.registerReceiver(sdCardReceiver, mediaFilter);
    }

    /**
     * Stops and drops the observer. getSoftLinks then returns an empty array until
     * startLinkObserver runs again.
     */
    synchronized void releaseLinkObserver()
    {
        if (mLinkFileObserver == null)
        {
            return;
        }
        mLinkFileObserver.stop();
        mLinkFileObserver = null;
    }

    /**
     * Both link callbacks post the same message 16, and only their log lines differ.
     */
    @Override
    public void onLinkFailed(LinkDirectory soft)
    {
        HwShareLog.logDebug(TAG, "Create directory: name = ", soft.mLinkName);
        SyncStateMachine stateMachine = SyncStateMachine.peekInstance();
        stateMachine.sendMessage(16);
    }

    /**
     * Copies each soft link field by field, so the observer gets its own objects and changes it
     * makes to them do not reach mSoftLinkDirs.
     */
    synchronized void startLinkObserver()
    {
        LinkDirectory[] linkDirs = new LinkDirectory[mSoftLinkDirs.size()];

        for (int i = 0, size = linkDirs.length; i < size; i++)
        {
            LinkDirectory tmp = mSoftLinkDirs.get(i);
            linkDirs[i] = new LinkDirectory();
            linkDirs[i].mSrcDir = tmp.mSrcDir;
            linkDirs[i].mLinkDir = tmp.mLinkDir;
            linkDirs[i].mLinkName = tmp.mLinkName;

        }
        // 启动mLinkFileObserver
        mLinkFileObserver = new LinkFileObserver(linkDirs, this);
        mLinkFileObserver.start();

    }

    /**
     * 关闭传入的字节流、字符流、BufferedReader
     *
     * @param inputStream  传入的字节流
     * @param streamReader 传入解析json的字符流
     * @param jsonReader   传入解析json的BufferedReader
     */
    private void closeStreams(InputStream inputStream, InputStreamReader streamReader, BufferedReader jsonReader)
    {
        // Each stream is closed in its own try block, so a failure on one still lets the others
        // close.
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                HwShareLog.logWarn(TAG, "close streamReader failed");
            }
        }

        if (streamReader != null)
        {
            try
            {
                streamReader.close();
            }
            catch (IOException e)
            {
                HwShareLog.logWarn(TAG, "close streamReader failed");
            }
        }

        if (jsonReader != null)
        {
            try
            {
                jsonReader.close();
            }
            catch (IOException e)
            {
                HwShareLog.logWarn(TAG, "close reader failed");
            }
        }
    }

    /**
     * Returns the observer's current view of the links, or an empty array when no observer is
     * held.
     */
    synchronized LinkDirectory[] getSoftLinks()
    {
        if (mLinkFileObserver != null)
        {
            return mLinkFileObserver.getLinkDirectories();
        }
        else
        {
            HwShareLog.logDebug(TAG, "getSoftLinks:mLinkFileObserver is null");
            return new LinkDirectory[0];
        }
    }

    @Override
    public void onLinkReady(LinkDirectory soft)
    {
        // 发送目录变更事件
        HwShareLog.logDebug(TAG, "Remove directory: name = ", soft.mLinkName);
        SyncStateMachine stateMachine = SyncStateMachine.peekInstance();
        stateMachine.sendMessage(16);
    }

    /**
     * 获取共享目录
     *
     * @return 获取Directory列表
     */
    public Directory[] getShareDirectories()
    {
        // A new array of the current entries, so later mounts or ejects do not change it.
        return mShareDirectories.toArray(new Directory[mShareDirectories.size()]);
    }

    /**
     * Compare-and-set on one integer preference that defaults to 0: it writes newState only when
     * the stored value equals oldState. With 0 stored, (0, 1) writes 1, and with 2 stored neither
     * eject nor mount changes it. commit writes synchronously.
     */
    private void updateSdcardPermissionPrompt(int oldState, int newState)
    {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("instantshare_pref", Context.MODE_PRIVATE);
        if(sharedPreferences.getInt("hwsync_sdcard_permission_prompt", 0) == oldState)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("hwsync_sdcard_permission_prompt", newState);
            editor.commit();
        }
    }
}
