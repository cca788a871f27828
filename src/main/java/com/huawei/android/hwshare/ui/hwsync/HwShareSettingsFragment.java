/*
 * Settings screen for sharing, with a main share switch, a sync-with-computer switch and a switch
 * that stores whether account ID info may be fetched. State comes in from Settings.Global values
 * read in onStart, and from content observers and a local broadcast receiver that post to
 * UiHandler, which calls setUiState, setShareMode or the timer methods. Most of these paths end in
 * updateUi, which checks, enables, adds or removes preferences. User toggles go the other way
 * through the three change listeners, which set a target on ToggleController or open and close
 * discoverability through UiUtil. Listeners, observers and the receiver are attached in onStart
 * and detached in onStop, so the screen reacts only while started. While a discoverable timeout
 * runs, the sync switch summary shows a countdown redrawn by messages the handler posts to itself.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserManager;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.hwshare.common.HwShareConstants;
import com.huawei.android.hwshare.hwsync.DiscoverableTimeout;
import com.huawei.android.hwshare.hwsync.SyncAdapter;
import com.huawei.android.hwshare.ui.HuaweiSharePreferencePermission;
import com.huawei.android.hwshare.ui.HuaweiSharePreferenceSync;
import com.huawei.android.hwshare.ui.toggle.ToggleController;
import com.huawei.android.hwshare.ui.toggle.ToggleEvents;
import com.huawei.android.hwshare.ui.toggle.ToggleManager;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import hwid.info.HwIdInfoGetter;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HwShareSettingsFragment extends PreferenceFragment {
    private static final String TAG = "SettingsFragment";

    /**
     * Message codes for UiHandler. The state, mode and connected-count codes carry their new value
     * in arg1; the two timeout codes carry none.
     */
    private static final int MSG_DEVICE_CONNECTED_CHANGE = 5;

    private static final int MSG_STATE_CHANGE = 1;

    private static final int MSG_STATE_MODE = 2;

    private static final int MSG_TIMEOUT_START = 3;

    private static final int MSG_TIMEOUT_STOP = 4;

    /**
     * Keys in the instantshare_pref shared preferences: the ID-switch flag, which onResume reads
     * with a default of false, and the time it was last changed.
     */
    private static final String SHOULD_GET_HUAWEI_INFO = "should_get_huawei_info";

    private static final String SHOULD_GET_HUAWEI_INFO_OPERATE_TIME = "should_get_huawei_info_operate_time";

    private static final String HUAWEI_COM_INSTANT_SHARE = "instantshare_pref";

    private static final String SHOULD_NOT_GET_HUAWEI_INFO = "AccountIdInfo should not get hw id";

    /**
     * Local broadcast actions that SyncTimeoutReceiver matches to start and stop the discoverable
     * countdown.
     */
    private static final String LOCAL_ACTION_START_TIMEOUT =
        "com.huawei.instantshare.action.LOCAL_ACTION_START_TIMEOUT";

    private static final String LOCAL_ACTION_STOP_TIMEOUT =
        "com.huawei.instantshare.action.LOCAL_ACTION_STOP_TIMEOUT";

    /**
     * Static, so every fragment instance shares one formatter. SimpleDateFormat is not
     * thread-safe, which is why its only use is inside a synchronized block.
     */
    private static final SimpleDateFormat dateFormat =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private Context context;

    protected final DeviceRestrictionManager deviceRestrictionManager = new DeviceRestrictionManager();

    /**
     * Created in onCreate with the callback below. When it reports isTakenOver, its isChecked
     * value overrides the share state used for the UI and for the share switch's target.
     */
    ToggleController shareController;

    private final ToggleEvents.Callback shareStateCallback =
        new ToggleSpinnerCallback(this);

    /**
     * Mirrors of the Settings.Global values read in onStart. The start values -1, -1, 0 and 0
     * remain if those reads fail. The handler later updates uiState and shareMode, while
     * shareState and deviceConnected change only in onStart.
     */
    private int shareState = -1;

    private int uiState = -1;

    int shareMode = 0;

    private int deviceConnected = 0;

    private HwShareChangeListener hwShareListener = new HwShareChangeListener();

    private HwSyncChangeListener hwSyncListener = new HwSyncChangeListener();

    private HwShareIdSwitchChangeListener switchChecked = new HwShareIdSwitchChangeListener();

    /**
     * Set once in onCreate from ToggleManager.isSupported. updateUi consults the controller only
     * when this is true.
     */
    private boolean isShareSupported = false;

    private ToggleManager shareHelper = new ToggleManager();

    private SyncAdapter hwSyncAdapter;

    int pendingState = -1;

    /**
     * Filled by reflection in onCreate. If either lookup fails they stay null, and onViewCreated
     * skips all list styling.
     */
    private Class<?> preferenceFragmentClass = null;
    private Method getListViewMethod = null;
    private ListView listView = null;

    private SwitchPreference hwShareSwitch;

    private SwitchPreference hwSyncSwitch;

    private Preference computerNamePref;

    private Preference computerVerifyPref;

    private HwShareClickPreference helpPref;

    private Preference useGuidePref;

    private Preference problemGuidePref;

    private String helpText = "";

    private SwitchPreference hwIdShareSwitch;

    private HuaweiSharePreferencePermission hwSyncIdHelpPref;

    private HuaweiSharePreferenceSync hwSyncPref;

    private PreferenceCategory tipCategory;

    /**
     * Receives the observer and timer messages and holds the fragment only weakly.
     */
    private final UiHandler handler = new UiHandler(this);

    private InstantShareStateObserver uiStateObserver;

    private ShareStateObserver modeObserver;

    private DeviceConnectedObserver connectedObserver;

    /**
     * Kept across stop and start and registered again on each onStart. Its timedOut flag decides
     * whether the sync summary shows a countdown.
     */
    private SyncTimeoutReceiver syncTimeoutReceiver;

    @Override
    public void onCreate(Bundle bundle) {
        HwShareLog.debug(TAG, "onCreate");
        super.onCreate(bundle);
        // Built before any preference work because updateUi, first run from onStart, calls
        // isTakenOver and isChecked on it.
        shareController =
            shareHelper
                .createController(14, shareStateCallback, 5000);
        isShareSupported = shareHelper.isSupported(14);
        context = getContext();
        HwShareLog.debug(TAG, "invoke HwSyncAdapter");
        hwSyncAdapter = SyncAdapter.getInstance(context);
        // Both preference XML files are added to the same screen, so the findPreference calls
        // below can reach keys from either file.
        addPreferencesFromResource(R.xml.preference_view_pager);
        addPreferencesFromResource(R.xml.preference);
        /* step 1, compose help string. */
        helpText =
            context.getString(R.string.help_sync_close_4, 1) + System.lineSeparator() + context
                .getString(R.string.help_sync_close_5, 2);
        /* step 2, get all Preferences. */
        hwShareSwitch = (SwitchPreference)findPreference("hwshare");
        // Each key must exist in those XML files with the cast type, or the casts and later
        // setters fail. These references are kept even after a row is removed from the screen, so
        // addSyncViews and updateUi can put it back.
        hwSyncSwitch = (SwitchPreference)findPreference("hwsync");
        computerNamePref = findPreference("computer_name");
        computerVerifyPref = findPreference("computer_verify");
        helpPref = (HwShareClickPreference)findPreference("settings_help");
        helpPref.setTitle(helpText);
        tipCategory = (PreferenceCategory)findPreference("tip");
        helpPref = (HwShareClickPreference)findPreference("settings_help");
        tipCategory = (PreferenceCategory)findPreference("tip");
        // The tip category title is shown in upper case, using the default locale of toUpperCase.
        String tipTitle = context.getResources().getString(R.string.huaweipay_about).toUpperCase();
        tipCategory.setTitle(tipTitle);
        useGuidePref = findPreference("use_guide");
        problemGuidePref = findPreference("problem_guide");
        hwIdShareSwitch = (SwitchPreference)findPreference("hwpermission");
        hwSyncIdHelpPref = (HuaweiSharePreferencePermission)findPreference("settings_permission");
        hwSyncPref = (HuaweiSharePreferenceSync)findPreference("settings_hwsync");
        // With a large font scale, three rows switch to layouts sized for it.
        if (ShareUiUtils.isFontScaleBig(getContext())) {
            computerVerifyPref.setLayoutResource(
                R.layout.layout_preference_possess_summary_no_corner_suitable_aging);
            useGuidePref.setLayoutResource(
                R.layout.layout_preference_possess_summary_no_corner_suitable_aging);
            computerNamePref.setLayoutResource(
                R.layout.layout_preference_background_computer_name_suitable_aging);
        }
        // getListView is looked up by reflection on android.preference.PreferenceFragment. A
        // missing class or method is only logged.
        try {
            preferenceFragmentClass = Class.forName("android.preference.PreferenceFragment");
            getListViewMethod = preferenceFragmentClass.getDeclaredMethod("getListView");
        } catch (ClassNotFoundException e) {
            HwShareLog.info(TAG, "get PreferenceFragment failed!");
        } catch (NoSuchMethodException e) {
            HwShareLog.info(TAG, "get PreferenceFragment.getListView failed!");
        }
    }

    @Override
    public void onPause() {
        HwShareLog.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        HwShareLog.debug(TAG, "onResume");
        // The discovery name is read from SyncAdapter again on every resume, not only in onStart.
        computerNamePref.setSummary(hwSyncAdapter.getDiscoveryName());
        super.onResume();
        // Without an activity the shared preferences cannot be opened, so the ID switch keeps its
        // current check state.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SharedPreferences pref =
            activity.getSharedPreferences(HUAWEI_COM_INSTANT_SHARE, Context.MODE_PRIVATE);
        // The switch mirrors the flag that HwShareIdSwitchChangeListener writes. A missing key
        // reads as false, so the switch starts off.
        boolean shouldGetHuaweiId = pref.getBoolean(SHOULD_GET_HUAWEI_INFO, false);
        if (shouldGetHuaweiId) {
            hwIdShareSwitch.setChecked(true);
            HwShareLog.debug(TAG, "AccountIdInfo should get hw id");
        } else {
            hwIdShareSwitch.setChecked(false);
            HwShareLog.debug(TAG, SHOULD_NOT_GET_HUAWEI_INFO);
        }
    }

    @Override
    public void onStart() {
        HwShareLog.debug(TAG, "onStart");
        super.onStart();
        // All four reads share one try. A missing setting throws, the reads after it are skipped,
        // and every field not yet read keeps its earlier value.
        try {
            shareState =
                Settings.Global.getInt(context.getContentResolver(), "instantshare_state");
            uiState = Settings.Global
                .getInt(context.getContentResolver(), "instantshare_ui_state");
            shareMode = Settings.Global
                .getInt(context.getContentResolver(), "huaweishare_mode");
            deviceConnected = Settings.Global
                .getInt(context.getContentResolver(), "huaweishare_device_connected");
        } catch (Exception e) {
            HwShareLog.error(TAG, "can't get mShareState or mShareUIState or mShareMode");
        }
        /* step 1, log current UI and mode states. */
        HwShareLog.debug(TAG, "onStart State:", shareState, ",UIState:", uiState,
            ",Mode:", shareMode);
        /* step 2, setup all observer. */
        if (uiStateObserver == null) {
            // Observers are created only when null, and onStop nulls them, so each start registers
            // one fresh set. Each observer is built with handler.
            uiStateObserver = new InstantShareStateObserver(context, handler);
            UiUtil
                .registerObserver(context, uiStateObserver,
                    Settings.Global.getUriFor("instantshare_ui_state"));
        }
        if (modeObserver == null) {
            modeObserver = new ShareStateObserver(context, handler);
            UiUtil.registerObserver(context, modeObserver,
                Settings.Global.getUriFor("huaweishare_mode"));
        }
        if (connectedObserver == null) {
            connectedObserver = new DeviceConnectedObserver(context, handler);
            UiUtil.registerObserver(context, connectedObserver,
                Settings.Global.getUriFor("huaweishare_device_connected"));
        }
        if (syncTimeoutReceiver == null) {
            syncTimeoutReceiver = new SyncTimeoutReceiver();
        }
        // register does nothing when the receiver is already registered. Otherwise it seeds
        // timedOut from DiscoverableTimeout's alarm state, which refreshSyncSummary reads below.
        syncTimeoutReceiver.register(context);
        /* step 3, update all observer contents. */
        computerNamePref.setSummary(hwSyncAdapter.getDiscoveryName());
        /* step 4, set the use guide summary when the flag is off. */
        if (!HwShareConstants.HWSYNC_ENABLED) {
            useGuidePref.setSummary(R.string.use_guide);
        }
        /* step 5, update all UI states. */
        updateUi(uiState, shareMode);
        // A device restriction on Wi-Fi or Bluetooth overrides what updateUi just set, forcing the
        // share switch off and disabled. A restriction check that throws counts as not disabled.
        if (isWifiDisabled() || isBluetoothDisabled()) {
            hwShareSwitch.setEnabled(false);
            hwShareSwitch.setChecked(false);
        }
        /* step 6, register listeners to each Preference. */
        registerListeners();
        /* step 7, refresh hwSyncSwitch summary for the sync timer. */
        refreshSyncSummary();
    }

    @Override
    public void onStop() {
        HwShareLog.debug(TAG, "onStop");
        super.onStop();
        // The fields are nulled so the next onStart builds and registers new observers.
        UiUtil.unregisterObservers(context, uiStateObserver, modeObserver, connectedObserver);
        uiStateObserver = null;
        modeObserver = null;
        connectedObserver = null;
        if (syncTimeoutReceiver != null) {
            syncTimeoutReceiver.unregister(context);
        }
        // Listeners are detached while the screen is stopped; registerListeners attaches them
        // again in onStart.
        hwShareSwitch.setOnPreferenceChangeListener(null);
        hwSyncSwitch.setOnPreferenceChangeListener(null);
        hwIdShareSwitch.setOnPreferenceChangeListener(null);
        // Removing the pending tick ends updateTimer's self-repeating countdown.
        // refreshSyncSummary restarts it on the next start if the timeout is still running.
        handler.removeMessages(MSG_TIMEOUT_START);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Runs only if onCreate's reflection found getListView. A result that is not a
            // ListView returns from the whole method, which also skips the ID-switch check at the
            // end.
            if (preferenceFragmentClass != null && getListViewMethod != null) {
                Object result = getListViewMethod.invoke(this);
                if (!(result instanceof ListView)) {
                    return;
                }
                listView = (ListView) result;
                // The divider's first layer is inset from theme attributes only when the drawable
                // is a LayerDrawable; otherwise the list keeps its default divider.
                Drawable divider = view.getContext().getResources().getDrawable(R.drawable.list_divider_p);
                if (divider instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) divider;
                    // theme attributes holding the divider's start and end insets
                    setDividerInset(layerDrawable, getContext(), R.attr.pcsyncDividerStartInset, R.attr.pcsyncDividerEndInset);
                    listView.setDivider(layerDrawable);
                }
                listView.setOverscrollHeader(getResources().getDrawable(R.color.transparent));
                listView.setOverscrollFooter(getResources().getDrawable(R.color.transparent));
                // Only in rotation 1 with a left-to-right layout does the list get
                // CutoutConsumingListener for its window insets. Other rotations and right-to-left
                // layouts keep the default inset handling.
                if (!UiUtil.isLayoutRtl() && UiUtil.getDisplayRotation(context) == 1) {
                    HwShareLog.debug(TAG, "to adpater the cutout area");
                    listView.setOnApplyWindowInsetsListener(new CutoutConsumingListener(this));
                }
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            HwShareLog.info(TAG, "get fragment list failed!");
        }

        // The ID switch and its description are removed unless the com.huawei.hwid package is
        // installed and the user is unlocked. Nothing in this class adds them back.
        if (!(isHwIdInstalled() && isUserUnlocked())) {
            PreferenceGroup preference = getPreferenceScreen();
            preference.removePreference(hwIdShareSwitch);
            preference.removePreference(hwSyncIdHelpPref);
        }
    }

    /**
     * Returns false when there is no activity or when USER_SERVICE is not a UserManager, so the ID
     * rows are hidden in those cases.
     */
    private boolean isUserUnlocked() {
        Activity activity = getActivity();
        if (activity == null) {
            HwShareLog.info(TAG, "isBootCompleted get activity fail");
            return false;
        }
        Object systemService = activity.getSystemService(Context.USER_SERVICE);
        if (systemService instanceof UserManager) {
            return ((UserManager) systemService).isUserUnlocked();
        }
        return false;
    }

    /**
     * Tests for com.huawei.hwid by asking the PackageManager for its package info with no flags.
     * NameNotFoundException leaves packageInfo null, which gives false.
     */
    private boolean isHwIdInstalled() {
        Activity activity = getActivity();
        if (activity == null) {
            HwShareLog.info(TAG, "isHwIdExist get activity fail");
            return false;
        }
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            HwShareLog.error(TAG, "Logs of other services.");
        }
        return packageInfo != null;
    }

    /**
     * Queries DeviceRestrictionManager with a null argument. Any exception is treated as not
     * disabled, so the share switch stays usable.
     */
    private boolean isWifiDisabled() {
        try {
            return deviceRestrictionManager.isWifiDisabled(null);
        } catch (Exception e) {
            HwShareLog.error(TAG, "can not get bluetooth status from DeviceRestrictionManager.");
            return false;
        }
    }

    /**
     * Removes the four computer-sync rows from the sync category; addSyncViews is its inverse. If
     * the category is missing or not a group nothing is removed, and any exception is logged
     * rather than thrown.
     */
    private void removeSyncViews() {
        try {
            Preference preference = findPreference("sync");
            if (!(preference instanceof PreferenceGroup)) {
                HwShareLog.info(TAG, "Can not get sync PreferenceGroup.");
                return;
            }
            PreferenceGroup syncCategory = (PreferenceGroup) preference;
            syncCategory.removePreference(computerNamePref);
            syncCategory.removePreference(computerVerifyPref);
            syncCategory.removePreference(useGuidePref);
            syncCategory.removePreference(problemGuidePref);
        } catch (Exception e) {
            HwShareLog.error(TAG, "remove HwSyncView error");
        }
    }

    /**
     * The countdown is shown only when mode and state are both 1 and the receiver reports a
     * running timeout. In that same mode and state without a timeout, a non-zero connected count
     * is shown, e.g. 2 gives the plural summary for 2 devices. Every other case gets the plain
     * sync summary. This is called from onStart after the receiver is registered, so
     * syncTimeoutReceiver is non-null here.
     */
    private void refreshSyncSummary() {
        if ((shareMode == 1) && (shareState == 1)) {
            if (syncTimeoutReceiver.timedOut) {
                startSyncTimer();
            } else {
                if (deviceConnected != 0) {
                    showConnectedCount(deviceConnected);
                } else {
                    hwSyncSwitch.setSummary(context.getString(R.string.hw_sync_summary));
                }
            }
        } else {
            hwSyncSwitch.setSummary(context.getString(R.string.hw_sync_summary));
        }
    }

    private void registerListeners() {
        hwShareSwitch.setOnPreferenceChangeListener(hwShareListener);
        hwSyncSwitch.setOnPreferenceChangeListener(hwSyncListener);
        hwIdShareSwitch.setOnPreferenceChangeListener(switchChecked);
    }

    /**
     * Starts the countdown loop: the handler calls updateTimer, which keeps re-posting this
     * message while the timeout runs.
     */
    private void startSyncTimer() {
        handler.sendEmptyMessage(MSG_TIMEOUT_START);
    }

    /**
     * Pending ticks are dropped first so that no tick lands after the stop message has restored
     * the plain summary.
     */
    private void stopSyncTimer() {
        handler.removeMessages(MSG_TIMEOUT_START);
        handler.sendEmptyMessage(MSG_TIMEOUT_STOP);
    }

    private void setUiState(int state) {
        uiState = state;
        updateUi(uiState, shareMode);
    }

    /**
     * Maps a state and mode to a discoverability call. State 1 with mode 0, 1 or -1 opens with
     * that mode, and every other combination closes. For example, turning the sync switch on while
     * uiState is 2 gives state 2 and mode 1, which closes discoverability.
     */
    final void setHwShareState(final int state, final int mode) {
        HwShareLog.info(TAG, "setHwShareState state:" + state + " mode:" + mode);
        if (state == 1 && (mode == 0
            || mode == 1
            || mode == -1)) {
            UiUtil.openDiscoverable(context, mode);
        } else if (state == -1) {
            UiUtil.closeDiscoverable(context);
        } else {
            HwShareLog.error(TAG, "Exception case during setHwShareState");
            // invalid state, close share
            UiUtil.closeDiscoverable(context);
        }
    }

    /**
     * Renders the share-on case. The sync switch's check and enabled state change only when state
     * is 1; state can differ from 1 here because updateUi may have replaced it with the
     * controller's value before choosing this branch. Mode 1 shows the computer-sync rows and
     * hides the help text, tip category and sync description row; any other mode does the reverse.
     */
    private void updateSyncPreferences(int state, int mode) {
        hwShareSwitch.setChecked(true);
        hwShareSwitch.setEnabled(true);
        if (state == 1) {
            hwSyncSwitch.setChecked(mode == 1);
            hwSyncSwitch.setEnabled(true);
        }
        if (mode == 1) {
            hwSyncSwitch.setLayoutResource(R.layout.layout_preference_background_hwsync_possess_summary);
            addSyncViews();
            PreferenceGroup group = getPreferenceScreen();
            group.removePreference(helpPref);
            group.removePreference(tipCategory);
            group.removePreference(hwSyncPref);
        } else {
            hwSyncSwitch.setLayoutResource(R.layout.layout_preference_no_summary_own_corner);
            removeSyncViews();
            PreferenceGroup group = getPreferenceScreen();
            group.addPreference(helpPref);
            group.addPreference(tipCategory);
            group.addPreference(hwSyncPref);
        }
    }

    /**
     * Handles the main share switch. The key must be hwshare and the value a Boolean, or the
     * change is refused by returning false. The sync switch is disabled until updateUi enables it
     * again.
     */
    private class HwShareChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object object) {
            if (object == null || preference == null || !preference.getKey().equals("hwshare")) {
                HwShareLog.error(TAG, "HwShareSwitch Key Error");
                return false;
            } else if (!(object instanceof Boolean)) {
                HwShareLog.error(TAG, "HwShareSwitch Value Not a boolean");
                return false;
            }
            HwShareLog.info(TAG, "PrefChange:" + preference.getKey() + " " + object);
            hwSyncSwitch.setEnabled(false);
            // The share switch stays enabled only if onCreate found the feature supported.
            if (!isShareSupported) {
                hwShareSwitch.setEnabled(false);
            } else {
                hwShareSwitch.setEnabled(true);
            }
            // When the controller has taken over, the new value is ignored: the target is 2 or -2
            // and the UI state is 1 or -1, both taken from the controller's isChecked. Otherwise
            // both come from the new value. For example, turning the switch on gives target 1 and
            // setHwShareState(1, -1), which opens discoverability with mode -1.
            final boolean isFeatureSupported = shareController.isTakenOver();
            if (isFeatureSupported) {
                shareController.setTargetState(
                    shareController.isChecked() ?
                        2 :
                        -2);
                setUiState(shareController.isChecked() ?
                    1 :
                    -1);
            } else {
                shareController.setTargetState(
                    (Boolean)object ?
                        1 :
                        -1);
                setHwShareState((Boolean)object ?
                        1 :
                        -1, -1);
            }
            // Returning true lets the switch keep the new value.
            return true;
        }
    }

    /**
     * Handles the sync switch after the same key and Boolean checks, and disables it while the
     * change is applied. On becomes mode 1 and off becomes mode 0, both sent with the current
     * uiState, so any uiState other than 1 closes discoverability instead.
     */
    private class HwSyncChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object object) {
            if (object == null || preference == null || !preference.getKey().equals("hwsync")) {
                HwShareLog.error(TAG, "HwShareSwitch Key Error");
                return false;
            } else if (!(object instanceof Boolean)) {
                HwShareLog.error(TAG, "HwSyncSwitch Value Not a boolean");
                return false;
            }
            HwShareLog.info(TAG, "onPreferenceChange :" + preference.getKey() + object);
            hwSyncSwitch.setEnabled(false);
            setHwShareState(uiState, ((Boolean)object) ?
                1 :
                0);
            // listView is set only when onViewCreated's reflection succeeded.
            if (null != listView) {
                listView.setOverscrollFooter(getResources().getDrawable(R.color.transparent));
            }
            return true;
        }
    }

    /**
     * Handles the account ID switch. It refuses the change when there is no activity or the value
     * is not a Boolean. Otherwise it stores the flag and the change time, asks HwIdInfoGetter to
     * update, and reports one of two events depending on the new value.
     */
    private class HwShareIdSwitchChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (newValue == null || preference == null || !"hwpermission".equals(preference.getKey())) {
                HwShareLog.error(TAG, "HwShareIdSwitch Key Error");
                return false;
            }
            HwShareLog.debug(TAG, "OnChangeSwitch");
            Activity activity = getActivity();
            if (activity == null) {
                HwShareLog.error(TAG, "HwShareIdSwitchChangeListener onPreferenceChange, "
                        + "calling getActivity return null");
                return false;
            }
            if (!(newValue instanceof Boolean)) {
                HwShareLog.debug(TAG, "HwShareIdSwitchChangeListener newValue can not turn into Boolean");
                return false;
            }
            boolean haComInstantShareStateNew = (Boolean)newValue;
            SharedPreferences.Editor edit = activity.getSharedPreferences(HUAWEI_COM_INSTANT_SHARE, Context.MODE_PRIVATE).edit();
            edit.putBoolean(SHOULD_GET_HUAWEI_INFO, haComInstantShareStateNew);
            // The formatter is static and shared, so it is used only under its own lock.
            synchronized (dateFormat) {
                edit.putString(SHOULD_GET_HUAWEI_INFO_OPERATE_TIME, dateFormat.format(System.currentTimeMillis()));
            }
            // commit writes synchronously, so the flag is saved before updateHwIdInfo runs.
            edit.commit();
            HwIdInfoGetter.getInstance(activity.getApplicationContext()).updateHwIdInfo();

            if (haComInstantShareStateNew) {
                DataReport.reportMsg(37);
                HwShareLog.debug(TAG, "Switch is Open");
            } else {
                DataReport.reportMsg(38);
                HwShareLog.debug(TAG, "Switch is close");
            }

            return true;
        }
    }

    /**
     * Stores the mode and re-renders. UiHandler passes only mode 0 or 1 here.
     */
    private void setShareMode(final int mode) {
        shareMode = mode;
        updateUi(uiState, shareMode);
    }

    /**
     * If the feature is supported and the controller has taken over, its isChecked value replaces
     * the state with 1 or -1. State -1 shows everything off, with the sync rows hidden and the
     * help rows shown; 1 defers to updateSyncPreferences; 2 and -2 show the share switch on or off
     * with both switches disabled. Any other value, such as 0, only logs and leaves the screen
     * unchanged. A failed read in onStart leaves uiState at -1, which renders the off screen.
     */
    void updateUi(int state, int mode) {
        HwShareLog.debug(TAG, "updateUI,state:" + state + " mode:" + mode);
        int newState = state;
        if (isShareSupported && shareController.isTakenOver()) {
            newState = shareController.isChecked() ?
                1 : -1;
        }
        if (newState == -1) {
            hwSyncSwitch.setLayoutResource(R.layout.layout_preference_no_summary_own_corner);
            hwShareSwitch.setChecked(false);
            hwShareSwitch.setEnabled(true);
            hwSyncSwitch.setChecked(false);
            hwSyncSwitch.setEnabled(false);
            removeSyncViews();
            PreferenceGroup group = getPreferenceScreen();
            group.addPreference(helpPref);
            group.addPreference(tipCategory);
            group.addPreference(hwSyncPref);
        } else if (newState == 1) {
            updateSyncPreferences(state, mode);
        } else if (newState == 2) {
            hwShareSwitch.setChecked(true);
            hwShareSwitch.setEnabled(false);
            hwSyncSwitch.setEnabled(false);
        } else if (newState == -2) {
            hwShareSwitch.setChecked(false);
            hwShareSwitch.setEnabled(false);
            hwSyncSwitch.setEnabled(false);
        } else {
            HwShareLog.error(TAG, "Exception case during updateHwShareUI");
        }
    }

    /**
     * Static with a weak reference, so queued messages, including the self-repeating timer tick,
     * do not keep a destroyed fragment alive. Once the fragment is gone, messages are dropped.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<HwShareSettingsFragment> activityRef;

        UiHandler(HwShareSettingsFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            HwShareSettingsFragment settingsFragment = activityRef.get();
            if (null == settingsFragment) {
                // Fragment is gone. Abort processing messages
                return;
            }
            switch (msg.what) {
                case MSG_STATE_CHANGE:
                    int state = msg.arg1;
                    // The controller is told the new state before the UI is re-rendered, because
                    // updateUi consults it.
                    settingsFragment.shareController.onStateChanged(state);
                    settingsFragment.setUiState(state);
                    break;
                case MSG_STATE_MODE:
                    int mode = msg.arg1;
                    // Only modes 1 and 0 are applied; other values are ignored.
                    if (mode == 1
                        || mode == 0) {
                        settingsFragment.setShareMode(mode);
                    }
                    break;
                case MSG_TIMEOUT_START:
                    // Each tick renders the time DiscoverableTimeout reports as remaining;
                    // updateTimer schedules the next tick.
                    settingsFragment.updateTimer(DiscoverableTimeout.getInstance().getRemainingTime());
                    break;
                case MSG_TIMEOUT_STOP:
                    settingsFragment.hwSyncSwitch.setSummary(
                        settingsFragment.context.getString(R.string.hw_sync_summary));
                    break;
                case MSG_DEVICE_CONNECTED_CHANGE:
                    int connectedDeviceCount = msg.arg1;
                    // A count of zero restores the plain summary, the same rule refreshSyncSummary
                    // uses.
                    if (connectedDeviceCount != 0) {
                        settingsFragment.showConnectedCount(connectedDeviceCount);
                    } else {
                        settingsFragment.hwSyncSwitch.setSummary(
                            settingsFragment.context.getString(R.string.hw_sync_summary));
                    }
                    break;
                default:
                    HwShareLog.error(TAG, "Exception case during handleMessage");
                    break;
            }
        }
    }

    /**
     * Puts the four computer-sync rows back into the sync category, reusing the references found
     * in onCreate. Failures are only logged.
     */
    private void addSyncViews() {
        try {
            Preference preference = findPreference("sync");
            if (!(preference instanceof PreferenceGroup)) {
                HwShareLog.info(TAG, "Can not get sync PreferenceGroup.");
                return;
            }
            PreferenceGroup syncCategory = (PreferenceGroup) preference;
            syncCategory.addPreference(computerNamePref);
            syncCategory.addPreference(computerVerifyPref);
            syncCategory.addPreference(useGuidePref);
            syncCategory.addPreference(problemGuidePref);
        } catch (Exception e) {
            HwShareLog.error(TAG, "add HwSyncView error");
        }
    }

    /**
     * One countdown tick. While timedOut is set, a negative remaining time is clamped to 0 and
     * milliseconds become whole seconds for the summary; for example, 125000 ms gives 125 s, shown
     * as 02:05. The next tick is posted after 1 s, or after 10 s when accessibility feedback is
     * on. When timedOut is clear, the plain summary returns and pending ticks are removed, which
     * ends the loop.
     */
    private void updateTimer(long remainingTime) {
        long mFinishTime = remainingTime;
        if (syncTimeoutReceiver.timedOut) {
            if (mFinishTime < 0) {
                mFinishTime = 0L;
            }
            String ddeviceRemainingTime = DateUtils.formatElapsedTime(mFinishTime / 1000);
            hwSyncSwitch.setSummary(context.getString(R.string.hwsync_summary_visible, ddeviceRemainingTime));
            int delay = 1000;
            boolean isOnAccessibility = UiUtil.isAccessibilityFeedbackOn(getContext());
            HwShareLog.debug(TAG, "isOnAccessibility: ", isOnAccessibility);
            if (isOnAccessibility) {
                // refresh less often while accessibility feedback is on
                delay = 10000;
            }
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT_START, delay);
        } else {
            hwSyncSwitch.setSummary(context.getString(R.string.hw_sync_summary));
            handler.removeMessages(MSG_TIMEOUT_START);
        }
    }

    // Receives the local broadcasts that start and stop the discoverable timeout
    private class SyncTimeoutReceiver extends BroadcastReceiver {
        /**
         * True while a discoverable timeout runs. Broadcasts set and clear it, and registration
         * seeds it.
         */
        private boolean timedOut = false;

        /**
         * Prevents double registration and unregistering a receiver that is not registered.
         * register and unregister both check it under the receiver's lock.
         */
        private boolean registered = false;

        private IntentFilter intentFilter = new IntentFilter();

        SyncTimeoutReceiver() {
            intentFilter.addAction(LOCAL_ACTION_START_TIMEOUT);
            intentFilter.addAction(LOCAL_ACTION_STOP_TIMEOUT);
        }

        void unregister(Context context) {
            synchronized (this) {
                if (!registered) {
                    return;
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                registered = false;
            }
        }

        /**
         * A null intent or an unknown action changes nothing.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            if (LOCAL_ACTION_START_TIMEOUT.equals(intent.getAction())) {
                HwShareLog.debug(TAG, "TIMEOUT_START");
                timedOut = true;
                startSyncTimer();
            } else if (LOCAL_ACTION_STOP_TIMEOUT.equals(intent.getAction())) {
                HwShareLog.debug(TAG, "TIMEOUT_STOP");
                timedOut = false;
                stopSyncTimer();
            } else {
                HwShareLog.debug(TAG, "Receiver error action ");
            }
        }

        void register(Context context) {
            synchronized (this) {
                if (registered) {
                    return;
                }
                LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
                registered = true;
            }
            // Seeded only on an actual registration, so a timeout already running when the screen
            // starts is shown without waiting for a broadcast.
            timedOut = DiscoverableTimeout.getInstance().isDiscoverableAlarmSet();
        }
    }

    /**
     * Resolves the two theme attributes to dimension resources and applies them as the left and
     * right insets of layer 0. It returns without change when the context, its theme or its
     * resources are null. Each attribute must resolve to a dimension resource, or
     * getDimensionPixelSize throws.
     */
    private void setDividerInset(LayerDrawable layerDrawable, Context context, int startInsetAttr,
            int endInsetAttr) {
        HwShareLog.debug(TAG, "setFirstLayDrawableOffset");
        if (context == null) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        if (theme == null) {
            return;
        }
        if (context.getResources() == null) {
            return;
        }
        TypedValue outValue = new TypedValue();
        theme.resolveAttribute(startInsetAttr, outValue, true);
        int inset = getResources().getDimensionPixelSize(outValue.resourceId);
        TypedValue endValue = new TypedValue();
        theme.resolveAttribute(endInsetAttr, endValue, true);
        int endInset = getResources().getDimensionPixelSize(endValue.resourceId);
        layerDrawable.setLayerInset(0, inset, 0, endInset, 0);
    }

    /**
     * Same pattern as isWifiDisabled: a check that throws counts as not disabled.
     */
    private boolean isBluetoothDisabled() {
        try {
            return deviceRestrictionManager.isBluetoothDisabled(null);
        } catch (Exception e) {
            HwShareLog.error(TAG, "can not get bluetooth status from DeviceRestrictionManager.");
            return false;
        }
    }

    /**
     * The plural form is chosen by the count, which is also passed as the format argument; for
     * example, 3 connected devices selects the plural form and fills in 3.
     */
    private void showConnectedCount(int connectedDeviceCount) {
        hwSyncSwitch.setSummary(context.getResources().
                getQuantityString(R.plurals.notification_open_content_connected,
                        connectedDeviceCount, connectedDeviceCount));
    }
}
