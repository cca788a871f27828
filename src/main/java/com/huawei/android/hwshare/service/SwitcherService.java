/*
 * An IntentService that switches the share feature off or on from the int "new_status" extra; 0 is
 * also used when the extra is missing. On BCM-chip builds it first reads extra mode, dialog-skip
 * and state values. For state 0 it closes discoverability. For state 1 it updates the settings
 * mode, then may launch a first-use, prompt or account dialog before marking the device
 * discoverable. The discoverable flag in "instantshare_pref" and the static sharing mode are both
 * guarded by one static LOCK shared with the static readers. Each open or close is announced with
 * a local broadcast, and opening also starts a thread that purges old cached picture files.
 */
package com.huawei.android.hwshare.service;

import android.app.ActivityOptions;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.hwshare.common.HwShareConstants;
import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.ui.PermissionRequestActivity;
import com.huawei.android.hwshare.ui.PermissionRequestFirstUseActivity;
import com.huawei.android.hwshare.ui.hwsync.PermissionRequestPromptActivity;
import com.huawei.android.hwshare.ui.hwsync.PermissionRequestSecondUseActivity;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.os.SystemPropertiesEx;

import hwid.info.HwIdInfoGetter;

import java.io.File;
import java.util.Map;

public class SwitcherService extends IntentService {
    private static final java.lang.String TAG = "SwitchService";

    /**
     * Maps cached file names, relative to getFilesDir, to Long timestamps in milliseconds.
     * clearPictureCache deletes entries and files at least 180 days old.
     */
    public static final String SHARED_PREF_CACHED_FILE = "instantshare_cache_picture_pref";

    public static final int SHARING_MODE_SEND = 1;

    public static final int SHARING_MODE_RECEIVE = 0;

    /**
     * Marks "no mode given". On BCM builds both the requested and current mode are turned into
     * receive (0) before they are compared.
     */
    private static final int SHARING_MODE_DEFAULT = -1;

    private static final String NEW_STATUS = "new_status";

    private static final String NEED_GO_PC_MODE = "need_go_pc_mode";

    private static final String SKIP_ACCOUNT_DIALOG = "skip_account_dialog";

    /**
     * Serialises writes of the discoverable preference with reads in isDiscoverableByUser, and all
     * access to sharingMode.
     */
    private static final Object LOCK = new Object();

    /**
     * Process-wide and starting at receive (0). It changes only through setSharingMode, which
     * ignores -1.
     */
    private static int sharingMode = 0;

    /**
     * Assigned in onCreate only when the system service is a UserManager.
     */
    private UserManager userManager;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set for each intent in onHandleIntent and read later by startActivityForShare. IntentService
     * handles intents one at a time on its worker thread, so the value belongs to the intent
     * currently being handled.
     */
    private boolean needGoPcMode;

    public SwitcherService() {
        super("SwitchService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HwShareLog.logDetail(TAG, "onCreate");
        Object tempObject = getSystemService(Context.USER_SERVICE);
        if (tempObject instanceof UserManager) {
            userManager = (UserManager) tempObject;
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HwShareLog.logDetail(TAG, "onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            HwShareLog.logWarn(TAG, "onHandleIntent intent is null");
            return;
        }

        // A missing new_status gives 0, which takes the switch-off path.
        int state = IntentUtils.getIntExtraSafe(intent, NEW_STATUS, 0);
        needGoPcMode = IntentUtils.getBooleanExtraSafe(intent, NEED_GO_PC_MODE, false);
        handleIntentState(intent, state);
    }

    private void handleIntentState(Intent intent, int state) {
        int curState = ShareUtils.getHwShareSettingsState(getApplicationContext());
        int curShareMode = ShareUtils.getHwShareSettingsMode(getApplicationContext());
        int shareMode = SHARING_MODE_DEFAULT;
        boolean isSkipFirstUseDialog = false;
        boolean isSkipPromptDialog = false;
        int shareState = curState;

        // Non-BCM builds skip this block, so shareMode stays -1 and shareState equals curState.
        // Example on BCM: share_mode absent and stored mode -1 make both values 0. If curState is
        // 1, applyShareMode then reports already on.
        if (HwShareConstants.IS_BCM_CHIP) {
            shareMode = IntentUtils.getIntExtraSafe(intent, "share_mode", SHARING_MODE_DEFAULT);
            if (shareMode == SHARING_MODE_DEFAULT) {
                shareMode = SHARING_MODE_RECEIVE;
            }
            if (curShareMode == SHARING_MODE_DEFAULT) {
                curShareMode = SHARING_MODE_RECEIVE;
            }
            isSkipFirstUseDialog = IntentUtils.getBooleanExtraSafe(intent, "skip_dialog_first_use", false);
            isSkipPromptDialog = IntentUtils.getBooleanExtraSafe(intent, "skip_dialog_prompt", false);
            shareState = IntentUtils.getIntExtraSafe(intent, "share_state", curState);
            HwShareLog.logDetail(TAG, "onHandleIntent state", state, "mode", shareMode, "firstUse", isSkipFirstUseDialog,
                    "lastState", shareState, "prompt", isSkipPromptDialog);
            handleTimeoutClose(intent);
        }

        // Returns before setSwitchFlag while the user is locked, but the BCM extras have already
        // been read and any timeout close reported.
        if (!userManager.isUserUnlocked()) {
            HwShareLog.logWarn(TAG, "click open,when boot complete user unlock!");
            return;
        }
        ShareUtils.setSwitchFlag();

        // Any state other than 0 or 1 only sets the switch flag.
        switch (state) {
            case 0:
                handleOff(curState);
                break;
            case 1:
                // The open flow continues only when applyShareMode returns false, that is, when
                // sharing is not already on in the same mode.
                if (!applyShareMode(shareMode, curState, curShareMode)) {
                    boolean isSkipAccountDialog = intent.getBooleanExtra(SKIP_ACCOUNT_DIALOG, false);
                    HwShareLog.logDetail(TAG, "refreshState : isSkipAccountDialog = ", isSkipAccountDialog);
                    launchShareFlow(shareMode, isSkipFirstUseDialog, isSkipPromptDialog, isSkipAccountDialog, shareState);
                }
                break;
            default:
                break;
        }
    }

    private void handleTimeoutClose(Intent intent) {
        if (intent == null) {
            return;
        }
        if (IntentUtils.getBooleanExtraSafe(intent, "close_hwsync_by_timeout", false)) {
            DataReport.reportMsg(20);
        }
    }

    private void handleOff(int curState) {
        // On BCM, an already-off state only rewrites UI state -1. Otherwise UI state -2 is written
        // before discoverability is closed and the NFC air link stopped.
        if (HwShareConstants.IS_BCM_CHIP && curState == -1) {
            HwShareLog.logDetail(TAG, "HwShare is already OFF>>>");
            ShareUtils.putHwShareUiSettingsState(getApplicationContext(), -1);
        } else {
            ShareUtils.putHwShareUiSettingsState(getApplicationContext(), -2);
            doCloseDiscoverable();
            ShareUtils.stopNfcAirLink();
        }
    }

    private void clearPictureCache() {
        // The scan runs on its own named thread, so the file deletions do not hold up the
        // service's next intent.
        Thread thread = new Thread(() -> {
            HwShareLog.logDetail(TAG, "clearPictureCache");
            SharedPreferences sharedPreferences = null;
            try {
                // getSharedPreferences can throw IllegalStateException; the thread then logs the
                // message and ends without scanning.
                sharedPreferences = getSharedPreferences(SHARED_PREF_CACHED_FILE, Context.MODE_PRIVATE);
            } catch (IllegalStateException e) {
                HwShareLog.logDetail(TAG, "getSharedPreferences :", e.getLocalizedMessage());
            }
            if (sharedPreferences == null) {
                return;
            }
            Map<String, ?> mapTmpFile = sharedPreferences.getAll();
            if (mapTmpFile == null) {
                return;
            }
            for (Map.Entry<String, ?> entry : mapTmpFile.entrySet()) {
                if (!(entry.getValue() instanceof Long)) {
                    HwShareLog.logWarn(TAG, "invalid time value");
                    continue;
                }
                // 15552000000 ms is 180 days (180 × 86,400,000). An entry stamped 200 days ago is
                // deleted; one stamped 179 days ago is kept. Values that are not Long are skipped.
                if (System.currentTimeMillis() - (long) entry.getValue() >= 15552000000L) {
                    deleteCacheFile(sharedPreferences, entry);
                }
            }
        });
        thread.setName("ClearCacheFile");
        // 线程异常捕获
        thread.setUncaughtExceptionHandler((thread1, ex) -> HwShareLog.logWarn(TAG, "exception: " + ex + " occurred for thread: " + thread1));
        thread.start();
    }

    /**
     * Order matters: the settings state becomes -1 and the preference is saved before the
     * broadcast, so listeners see the closed state. saveDiscoverable also clears the first-use
     * flag.
     */
    private void doCloseDiscoverable() {
        HwShareLog.logDetail(TAG, "doCloseDiscoverable");
        ShareUtils.putHwShareSettingsState(getApplicationContext(), -1);
        saveDiscoverable(false);
        Intent localintent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_CHANGE_DISCOVERABLE");
        localBroadcastManager.sendBroadcast(localintent);
    }


    /**
     * Stops early when should_show_dialogue_second_use is false; it defaults to true. Otherwise
     * the activity starts only if should_get_huawei_info is false and an account exists. The
     * account check is queried again here, so isAccountHasLogin is used only for the log.
     */
    private void showSecondUseDialog() {
        SharedPreferences sharedpreferences = getSharedPreferences("instantshare_pref", Context.MODE_PRIVATE);
        boolean isGetHwId = sharedpreferences.getBoolean("should_get_huawei_info", false);
        boolean isAccountHasLogin = HwIdInfoGetter.getInstance(getApplicationContext()).hasHuaweiAccount();
        HwShareLog.logDetail(TAG, "isGetHwId", isGetHwId, "isAccountHasLogin", isAccountHasLogin);
        if (!sharedpreferences.getBoolean("should_show_dialogue_second_use", true)) {
            HwShareLog.logDetail(TAG, "AccountDialog Prohibited");
            return;
        }

        if (!isGetHwId && HwIdInfoGetter.getInstance(getApplicationContext()).hasHuaweiAccount()) {
            Intent intent = new Intent(this, PermissionRequestSecondUseActivity.class);
            startActivityForShare(intent);
            ShareUtils.collapseStatusBar(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HwShareLog.logDetail(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    private Bundle createPcDisplayOptions(Context context) {
        ActivityOptions activityOptions = ActivityOptions.makeBasic();
        // The launch display comes from a system property and falls back to -1 when the property
        // is unset.
        int displayId = SystemPropertiesEx.getInt("hw.pc.casting.displayid", -1);
        activityOptions.setLaunchDisplayId(displayId);
        return activityOptions.toBundle();
    }

    /**
     * Order: start the cache purge, record the mode on BCM (setSharingMode ignores -1), write
     * settings state 1, save the preference, flag HwId info for update, then broadcast.
     */
    private void doOpenDiscoverable(int mode) {
        HwShareLog.logDetail(TAG, "doOpenDiscoverable mode", mode);
        clearPictureCache();
        if (HwShareConstants.IS_BCM_CHIP) {
            setSharingMode(mode);
        }
        ShareUtils.putHwShareSettingsState(getApplicationContext(), 1);
        saveDiscoverable(true);
        HwIdInfoGetter.getInstance(getApplicationContext()).setNeedUpdate(true);

        Intent localIntent = new Intent("com.huawei.instantshare.action.LOCAL_ACTION_CHANGE_DISCOVERABLE");

        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(localIntent);
        }
    }

    /**
     * Always false on non-BCM builds. On BCM it reads should_show_dialogue_hwsync, which defaults
     * to true.
     */
    private boolean shouldShowHwSyncTips() {
        boolean isShouldShowDlg = false;
        if (HwShareConstants.IS_BCM_CHIP) {
            SharedPreferences sharedpreferences = getSharedPreferences("instantshare_pref", Context.MODE_PRIVATE);
             isShouldShowDlg =
                    sharedpreferences.getBoolean("should_show_dialogue_hwsync", true);
        }
        return isShouldShowDlg;
    }

    /**
     * The gates run in order. A first-use or prompt dialog launches its activity and returns
     * without opening discoverability, passing state and mode along as extras. The account dialog
     * does not stop the flow, so discoverability still opens after it.
     */
    private void launchShareFlow(int shareMode, boolean isSkipFirstUseDialog, boolean isSkipPromptDialog, boolean isSkipAccountDialog,
                                 int shareState) {
        if (shouldShowFirstUseDialog(isSkipFirstUseDialog)) {
            Intent intent;
            if (HwShareConstants.IS_BCM_CHIP) {
                // On BCM builds share_window_mode is set to 1 before the first-use activity
                // starts.
                Settings.Global.putInt(getContentResolver(), "share_window_mode", 1);
                intent = new Intent(this, PermissionRequestFirstUseActivity.class);
                intent.putExtra("share_state", shareState);
                intent.putExtra("share_mode", shareMode);
                intent.putExtra("skip_dialog_prompt", isSkipPromptDialog);

            } else {
                intent = new Intent(this, PermissionRequestActivity.class);
            }
            startActivityForShare(intent);
            ShareUtils.collapseStatusBar(this);
            return;
        }

        if (shouldShowPromptDialog(shareMode, isSkipPromptDialog)) {
            Intent intent = new Intent(this, PermissionRequestPromptActivity.class);
            intent.putExtra("share_state", shareState);
            startActivityForShare(intent);
            ShareUtils.collapseStatusBar(this);
            return;
        }

        if (!isSkipAccountDialog) {
            showSecondUseDialog();
        }

        // This only logs; discoverability opens whatever the tips preference says.
        if (shareMode == SHARING_MODE_SEND && shouldShowHwSyncTips()) {
            HwShareLog.logDetail(TAG, "Skip HwSync Tips");
        }
        doOpenDiscoverable(shareMode);
    }

    /**
     * commit writes synchronously under LOCK, so isDiscoverableByUser sees the finished value.
     * Every open or close also sets should_show_dialogue_first_use to false.
     */
    private void saveDiscoverable(boolean discoverable) {
        synchronized (LOCK) {
            HwShareLog.logDetail(TAG, "setDiscoverPref:", discoverable);
            SharedPreferences pref = getSharedPreferences("instantshare_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("discoverable_by_user", discoverable);
            editor.putBoolean("should_show_dialogue_first_use", false);
            editor.commit();
        }
    }

    /**
     * Returns true only on BCM when the state is already 1 and the mode is unchanged; it then
     * writes UI state 1. Otherwise it writes UI state 2 when not yet on, and on a mode change
     * stores huaweishare_mode 2 for send or 3 for receive. Example: curState 1, current mode 0,
     * requested 1 gives no UI write, huaweishare_mode 2, and false.
     */
    private boolean applyShareMode(int shareMode, int curState, int curShareMode) {
        if (HwShareConstants.IS_BCM_CHIP && curState == 1 && shareMode == curShareMode) {
            HwShareLog.logDetail(TAG, "HwShare is already ON");
            ShareUtils.putHwShareUiSettingsState(getApplicationContext(), 1);
            return true;
        }

        if (curState != 1) {
            ShareUtils.putHwShareUiSettingsState(getApplicationContext(), 2);
        }

        if (shareMode != curShareMode) {
            if (shareMode == SHARING_MODE_SEND) {
                Settings.Global.putInt(getContentResolver(), "huaweishare_mode", 2);
            } else if (shareMode == SHARING_MODE_RECEIVE) {
                Settings.Global.putInt(getContentResolver(), "huaweishare_mode", 3);
            } else {
                HwShareLog.logDetail(TAG, "Invalid shareMode!");
            }
        }
        return false;
    }

    /**
     * A display context is created only when a PC display exists. The new-task flag is required
     * because a service starts the activity. In desktop mode the activity opens on that display.
     * With needGoPcMode it opens there with explicit launch options. In every other case the
     * service's own context is used.
     */
    private void startActivityForShare(Intent intent) {
        Context curDisplayContext = null;
        if (ShareUiUtils.getPcDisplay(this) != null) {
            curDisplayContext = createDisplayContext(ShareUiUtils.getPcDisplay(this));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ShareUiUtils.isPcDesktopMode() && curDisplayContext != null) {
            HwShareLog.logDetail(TAG, "Pad Pc Mode");
            curDisplayContext.startActivity(intent);
        } else if (needGoPcMode && curDisplayContext != null) {
            HwShareLog.logDetail(TAG, "needGoPcMode true start to enter pc Activity");
            curDisplayContext.startActivity(intent, createPcDisplayOptions(curDisplayContext));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Static so other components can read the flag. A null context returns false, and the stored
     * value defaults to false.
     */
    public static boolean isDiscoverableByUser(Context context) {
        if (context == null) {
            HwShareLog.logError(TAG, "getDiscoverableStateSharePref, context is null");
            return false;
        }
        synchronized (LOCK) {
            SharedPreferences sharedpreferences = context.getSharedPreferences("instantshare_pref", Context.MODE_PRIVATE);
            boolean discoverable = sharedpreferences.getBoolean("discoverable_by_user", false);
            return discoverable;
        }
    }

    /**
     * Reads the settings state again instead of using the caller's value. Only state -1 (off) can
     * show the dialog. On BCM builds, an NFC notice not yet agreed forces true before the
     * preference is checked; non-BCM builds read a separate permission preference that defaults to
     * true.
     */
    private boolean shouldShowFirstUseDialog(boolean isSkipFirstUseDialog) {
        if (isSkipFirstUseDialog) {
            return false;
        }

        int curState = ShareUtils.getHwShareSettingsState(getApplicationContext());

        if (curState != -1) {
            return false;
        }

        SharedPreferences sharedpreferences = getSharedPreferences("instantshare_pref", Context.MODE_PRIVATE);
        if (HwShareConstants.IS_BCM_CHIP) {
            if (ShareUtils.isNfcSupported()) {
                if (!ShareUtils.isNfcNoticeAgreed()) {
                    return true;
                }
            }
            return sharedpreferences.getBoolean("should_show_dialogue_first_use", true);
        } else {
            return sharedpreferences.getBoolean("should_show_permission_dialogue", true);
        }

    }

    /**
     * Shown only on BCM builds, in send mode, when not skipped, and while connected to an open
     * Wi-Fi network.
     */
    private boolean shouldShowPromptDialog(int shareMode, boolean isSkipPromptDialog) {
        if (!HwShareConstants.IS_BCM_CHIP) {
            return false;
        }
        if (shareMode != SHARING_MODE_SEND) {
            return false;
        }
        if (isSkipPromptDialog) {
            return false;
        }
        return ShareUtils.isConnectedToOpenWifi(getApplicationContext());
    }

    /**
     * The preference entry is removed only after the file is deleted. A missing file or failed
     * delete leaves the entry, so it is checked again on the next purge.
     */
    private void deleteCacheFile(SharedPreferences sharedPreferences, Map.Entry<String, ?> entry) {
        File file = new File(getFilesDir(), entry.getKey());
        if (file.exists()) {
            if (file.delete()) {
                sharedPreferences.edit().remove(entry.getKey()).commit();
                HwShareLog.logDetail(TAG, "delTempFile is success");
            } else {
                HwShareLog.logWarn(TAG, "delTempFile is fail.");
            }
        } else {
            HwShareLog.logDetail(TAG, "fileName is not exist. ");
        }
    }

    /**
     * -1 is ignored, so the previous mode is kept.
     */
    public static void setSharingMode(int mode) {
        synchronized (LOCK) {
            if (mode == SHARING_MODE_DEFAULT) {
                HwShareLog.logDetail(TAG, "skip setModePref SHARING_MODE_DEFAULT");
                return;
            }
            HwShareLog.logDetail(TAG, "setModePref:", mode);
            SwitcherService.sharingMode = mode;
        }
    }

    public static int getSharingMode() {
        int mode = 0;
        synchronized (LOCK) {
            mode = SwitcherService.sharingMode;
        }
        return mode;
    }

}
