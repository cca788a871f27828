/*
 * Hosts the nearby-device sharing panel and switches it between a scanning state, a device list
 * with progress text, and a variant used when another app starts the share. `init`, run from
 * `onAttachedToWindow`, binds one of two child layout sets, so the mode flags and package name
 * must be set before the view is attached. Share requests arrive through the public do* methods or
 * through the string-dispatched `reflactCall`. While no `ShareController` is set, each request is
 * parked in a single cache slot and replayed by `setViewEventListener`. For FA and direct-arrival
 * shares, a background thread fills in the sender app's name and icon, serializes the info and
 * posts the bytes to `faHandler` or `daHandler`. A hint bubble anchored to the share button is
 * limited by a counter kept in `SharedPreferences` and shown through a weakly referencing
 * `Handler`.
 */
package com.huawei.android.hwshare.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.common.SendBytesBean;
import com.huawei.android.hwshare.common.ShareType;
import com.huawei.android.hwshare.file.DirectArrivalUriInfo;
import com.huawei.android.hwshare.file.FaUtils;
import com.huawei.android.hwshare.file.ShareFaInfo;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class InstantshareView extends RelativeLayout {
    /**
     * Key in the "instantShareView" preferences file that counts how many times the hint bubble
     * has been scheduled. It is read by `getPupupWindowCount` and written by `savePopupCount`, so
     * the count survives across view instances and process restarts.
     */
    private static final String POPUP_COUNT = "popupCount";

    private static final String TAG_SHARE_VIEW = "ShareView";

    /**
     * `what` code for a `PopupHandler` message whose `obj` is the anchor `View` the bubble drops
     * down from.
     */
    private static final int POPUP_MSG_SHOW = 0;

    /**
     * `what` code for a `PopupHandler` message that recomputes the bubble width; it is ignored
     * when the bubble is not showing.
     */
    private static final int POPUP_MSG_UPDATE_SIZE = 1;

    /**
     * Once the stored count reaches this value, `initPopupWindow` builds no bubble and
     * `showPopupWindow` returns early. The bubble is therefore scheduled at most three times in
     * total.
     */
    private static final int POPUP_MAX_COUNT = 3;

    /**
     * Delay in milliseconds between a configuration change and the bubble width update it
     * triggers.
     */
    private static final int POPUP_UPDATE_DELAY = 100;

    /**
     * Together with the denominator below, this caps the bubble text width at two thirds of the
     * smaller of the screen width and this view's measured width. The arithmetic is done in long.
     */
    private static final long POPUP_WIDTH_RATIO_NUMERATOR = 2L;

    private static final long POPUP_WIDTH_RATIO_DENOMINATOR = 3L;

    /**
     * Alpha applied to the whole panel by `setEnabled(false)`; `DEFAULT_ALPHA` restores full
     * opacity.
     */
    private static final float DISMISS_ALPHA = 0.2f;

    private static final float DEFAULT_ALPHA = 1.0f;

    /**
     * These name positions in the parameter list given to `doSetShareInfo`: 1 holds the item
     * count, 2 the total size and 3 the query uri. Positions 4 to 6 are written as literals in
     * `fillSendBean`.
     */
    private static final int IDENTIFICATION_NUMBER_THREE = 3;

    private static final int IDENTIFICATION_NUMBER_ONE = 1;

    private static final int IDENTIFICATION_NUMBER_TOW = 2;

    /**
     * Flag cached together with `cachedUris` and `thirdShareMimeType` while no listener is set,
     * and handed to `startSharing` when the cached third-share call is replayed.
     */
    private int thirdShareFlag = 0;

    /**
     * Read from the `InstantshareView` styleable in the XML constructors and false otherwise. When
     * true, list and hint backgrounds are made transparent, the default layout keeps its
     * background in `showEmptyState`, and the child views can query it through their status
     * interfaces.
     */
    private final boolean isInGallery;

    /**
     * Also read from the styleable. It selects the font-scale-dependent heights in
     * `updateLayoutHeight` and is forwarded to the child layouts in `init`.
     */
    private final boolean isForAging;

    /**
     * Font scale captured at construction and refreshed from each new `Configuration`; it is only
     * logged here.
     */
    private float fontScale;

    private Context context;

    private InstantShareViewManager viewManager;

    /**
     * Points at the default or the third-share variant of the content layout, depending on
     * `isThirdShare` at `init`. It is null until the view is attached.
     */
    ContentDefaultLayout contentDefaultLayout;

    /**
     * Device list bound in `init` from one of two list views. It is null before attachment, and
     * most public methods dereference it without a check.
     */
    DeviceListView usersListView;

    private TextView learnMoreText;

    private TextView thirdShareSendText;

    /**
     * Only bound in the default layout, so it stays null in third-share mode; every use is
     * null-checked.
     */
    RelativeLayout remainTextLayout;

    private TextView sendingText;

    /**
     * Last plain text set on `thirdShareSendText`; in the shown code it is always the cancel-share
     * string.
     */
    private String thirdShareRemindText;

    private String thirdShareMimeType;

    /**
     * Last styled remind text with its clickable learn-more span. It is built by the third-share
     * and FA/DA start methods and reapplied by `updateDeviceStatus` for statuses other than 102
     * and 103.
     */
    private SpannableStringBuilder remindBuilder;

    /**
     * Pixel unit from `ShareUiUtils.getDisplayDensity`, refreshed on configuration change and used
     * as the step for the hint padding.
     */
    private int paddingUnit;

    /**
     * Stays null when the layout is right-to-left or the bubble count is exhausted, so each use
     * checks for null first.
     */
    private PopupWindow popupWindow;

    private TextView popupText;

    private View popupView;

    /**
     * While null, share requests are parked in the cache fields below. `setViewEventListener`
     * assigns it, wires the children to it and replays whatever is parked.
     */
    private ShareController eventListener;

    private ImageView helpChannelIcon;

    private ImageView thirdHelpChannelIcon;

    /**
     * Created lazily on the first removal that empties the list, then reused. `addUserToListView`
     * ends it early if a device reappears.
     */
    private AnimatorSet removeAnimator;

    /**
     * Receives `SendBytesBean` messages from `FaSendThread`; `daHandler` plays the same role for
     * `DirectArrivalSendThread`.
     */
    private Handler faHandler = new FaHandler(this);

    private Handler daHandler = new DaHandler(this);

    /**
     * Delivers delayed bubble show and resize messages. It holds this view only weakly.
     */
    private Handler popupHandler = new PopupHandler(this);

    /**
     * FA bean parked by `doSetShareFaBean` while no listener is set, together with `cacheType`
     * "setShareInfoFa". `pendingDaBean` uses "setShareInfoDA" in the same way.
     */
    private SendBean pendingFaBean;

    private SendBean pendingDaBean;

    /**
     * Info of the last FA share that started a send thread, returned by `getShareFaInfo`. It stays
     * null until `doSetShareFaInfo` succeeds.
     */
    private ShareFaInfo shareFaInfo;

    private DirectArrivalUriInfo shareDirectArrivalInfo;

    /**
     * Each successful `doSetShareFaInfo` call creates and starts a new thread and replaces this
     * reference.
     */
    private FaSendThread faSendThread;

    private DirectArrivalSendThread daSendThread;

    /**
     * Caller package name passed to `InstantShareViewManager` during `init`, so it must be set
     * before the view is attached.
     */
    private String packageName;

    // 应用是否来自三方、是否传输Hm大文件、是否传输直达
    boolean isThirdShare = false;

    /**
     * When true, `addUserToListView` only admits devices whose nearby-device type is 1, 2 or 5.
     * The content layout is also told about it in `init`.
     */
    boolean isHmFa = false;

    private boolean isDirectArrival = false;

    /**
     * Set to true when `doSetShareInfo` sees send type 2. Nothing in the shown code resets it, and
     * while it is true `canShowPopupWindow` refuses to show the bubble.
     */
    private boolean isFromAlbum = false;

    /**
     * Parameter list of the parked non-third-share call. `cachedParams1` holds its scene parameter
     * list, which the third-share replay paths also pass on.
     */
    private List<Object> cachedParams = null;

    private List<Object> cachedParams1 = null;

    /**
     * Single slot naming the parked call. A later call made while the listener is still null
     * overwrites the earlier one, so only the last request is replayed.
     */
    private String cacheType = null;

    private List<Uri> cachedUris = null;

    private CharSequence cachedText = null;

    private boolean cachedDistributedGallery = false;

    /**
     * Static, so all instances share it. `onAttachedToWindow` writes it from the host activity
     * before `init` reads it for the height and padding choices.
     */
    private static boolean inMultiWindowMode;

    /**
     * `Handler` that keeps only a `WeakReference` to the view, so a delayed message left in the
     * queue does not keep a detached view reachable. Once the view is collected, messages are
     * logged and dropped.
     */
    private static class PopupHandler extends Handler {
        private WeakReference<InstantshareView> viewRef;

        PopupHandler(InstantshareView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            InstantshareView view = viewRef.get();
            if (view == null) {
                HwShareLog.logError(TAG_SHARE_VIEW, "Null instant share view in handle message.");
                return;
            }
            switch (message.what) {
                // Shows the bubble below the anchor, shifted 4 dp left and 8 dp down. The pixel
                // values are converted with the view's context.
                case POPUP_MSG_SHOW:
                    Object object = message.obj;
                    if (!(object instanceof View)) {
                        HwShareLog.logError(TAG_SHARE_VIEW, "Invalid msg in handle message.");
                        return;
                    }
                    View anchorView = (View) object;
                    try {
                        view.popupWindow.showAsDropDown(anchorView,
                                ShareUiUtils.dpToPx(view.context, -4.0f), ShareUiUtils.dpToPx(view.context, 8.0f));
                    } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException ex) {
                        HwShareLog.logError(TAG_SHARE_VIEW,
                                "showAsDropDown WindowManager.InvalidDisplayException or InvalidDisplayException");
                        return;
                    }
                    break;
                case POPUP_MSG_UPDATE_SIZE:
                    // The resize message is posted with a delay, so the bubble may already be
                    // dismissed by the time it arrives; in that case nothing is done.
                    if (!view.isPopupShowing()) {
                        return;
                    }
                    view.updatePopupWidth();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Background thread that completes a `ShareFaInfo` and hands its serialized form to
     * `faHandler`. It runs once per `doSetShareFaInfo` call and writes into the same info object
     * stored in `shareFaInfo`.
     */
    private class FaSendThread extends Thread {
        ShareFaInfo info;

        Context context;

        FaSendThread(ShareFaInfo faInfo, Context ctx) {
            info = faInfo;
            context = ctx;
        }

        /**
         * Missing sender name and icon are looked up from the sender package with the application
         * context, then the info is serialized. A null byte array is still wrapped in a
         * `SendBytesBean` of type `TYPE_FA` and posted with `what` 0.
         */
        private void sendFaInfo() {
            String appPkgName = info.getSenderPkgName();
            if (info.getSenderAppName() == null) {
                String appName = FaUtils.getAppName(context, appPkgName);
                info.setSenderAppName(appName);
            }
            // An icon array that is null or empty counts as missing, so a caller-supplied
            // non-empty icon is kept.
            if (info.getSenderAppIcon() == null || info.getSenderAppIcon().length == 0) {
                byte[] iconBytes = FaUtils.getAppIconBytes(context, appPkgName);
                info.setSenderAppIcon(iconBytes);
            }
            byte[] bytes = FaUtils.serialize(info);
            if (bytes != null) {
                HwShareLog.logDetail(TAG_SHARE_VIEW, "sendBytes size: " + bytes.length);
            }
            SendBytesBean faSendBytesBean = new SendBytesBean(ShareType.TYPE_FA.getValue(), bytes);
            faHandler.obtainMessage(0, faSendBytesBean).sendToTarget();
        }

        @Override
        public void run() {
            sendFaInfo();
        }
    }

    /**
     * Same steps as `FaSendThread`, but for `DirectArrivalUriInfo`: the bean is tagged `TYPE_DA`
     * and posted to `daHandler`.
     */
    private class DirectArrivalSendThread extends Thread {
        DirectArrivalUriInfo info;

        Context context;

        DirectArrivalSendThread(DirectArrivalUriInfo faInfo, Context ctx) {
            info = faInfo;
            context = ctx;
        }

        /**
         * Fills the sender app name and icon when absent, serializes the info and posts the bytes
         * as message 0 on `daHandler`.
         */
        private void sendDirectArrivalInfo() {
            String appPkgName = info.getSenderPkgName();
            if (info.getSenderAppName() == null) {
                String appName = FaUtils.getAppName(context, appPkgName);
                info.setSenderAppName(appName);
            }
            if (info.getSenderAppIcon() == null || info.getSenderAppIcon().length == 0) {
                byte[] iconBytes = FaUtils.getAppIconBytes(context, appPkgName);
                info.setSenderAppIcon(iconBytes);
            }
            byte[] bytes = FaUtils.serialize(info);
            if (bytes != null) {
                HwShareLog.logDetail(TAG_SHARE_VIEW, "sendBytes size: " + bytes.length);
            }
            SendBytesBean faSendBytesBean = new SendBytesBean(ShareType.TYPE_DA.getValue(), bytes);
            daHandler.obtainMessage(0, faSendBytesBean).sendToTarget();
        }

        @Override
        public void run() {
            sendDirectArrivalInfo();
        }
    }

    public InstantshareView(Context context) {
        super(context);
        // Code-created instances take no attributes, so `isInGallery` and `isForAging` stay false.
        this.context = context;
        isInGallery = false;
        isForAging = false;
        fontScale = ShareUiUtils.getFontScale(context);
        HwShareLog.logDetail(TAG_SHARE_VIEW, "mFontScale: ", fontScale);
    }

    public InstantshareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Reads two boolean flags at fixed styleable positions with a default of false. The
        // `TypedArray` is recycled immediately after, as the platform requires.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.InstantshareView);
        isInGallery = array.getBoolean(2, false);
        isForAging = array.getBoolean(4, false);
        array.recycle();
        fontScale = ShareUiUtils.getFontScale(context);
        HwShareLog.logDetail(TAG_SHARE_VIEW, "isInGallery2 ", isInGallery);
        HwShareLog.logDetail(TAG_SHARE_VIEW, "isForAging2 ", isForAging);
        HwShareLog.logDetail(TAG_SHARE_VIEW, "mFontScale: ", fontScale);
    }

    public InstantshareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Same attribute reading as the two-argument constructor, with a default style attribute
        // passed to the superclass.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.InstantshareView);
        isInGallery = array.getBoolean(2, false);
        isForAging = array.getBoolean(4, false);
        array.recycle();
        fontScale = ShareUiUtils.getFontScale(context);
        HwShareLog.logDetail(TAG_SHARE_VIEW, "isInGallery1 ", isInGallery);
        HwShareLog.logDetail(TAG_SHARE_VIEW, "isForAging1 ", isForAging);
        HwShareLog.logDetail(TAG_SHARE_VIEW, "mFontScale: ", fontScale);
    }

    /**
     * Looks at the parent's context rather than this view's own. The result is empty when the view
     * has no parent, the parent is not a `View`, or its context is not itself an `Activity` (for
     * example a wrapped context).
     */
    private Optional<Activity> getActivity() {
        ViewParent rootParent = getParent();
        if (rootParent == null) {
            return Optional.empty();
        }
        if (rootParent instanceof View) {
            View parent = (View) rootParent;
            Context context = parent.getContext();
            if (context == null) {
                return Optional.empty();
            }
            if (context instanceof Activity) {
                return Optional.of((Activity) context);
            }
        }
        return Optional.empty();
    }

    /**
     * Reads the persisted bubble counter, which is 0 when nothing has been stored yet.
     */
    private int getPupupWindowCount() {
        SharedPreferences preferences = context.getSharedPreferences("instantShareView", Context.MODE_PRIVATE);
        return preferences.getInt(POPUP_COUNT, 0);
    }

    /**
     * Runs on every attach. It binds the layout variant chosen by `isThirdShare` and builds a new
     * `InstantShareViewManager`, so the mode flags, `isHmFa`, `isDirectArrival` and `packageName`
     * must already be set.
     */
    private void init() {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "init");
        paddingUnit = ShareUiUtils.getDisplayDensity(context);
        // The third-share variant has no bubble, learn-more link or hint text, so only the default
        // path creates the popup and registers the hint view with `RemindTextRefresh`.
        if (isThirdShare) {
            initThirdShareLayout();
        } else {
            initDefaultLayout();
            initPopupWindow();
            contentDefaultLayout.setIconClickListener(eventListener);
            RemindTextRefresh.getInstance().setHintText(learnMoreText);
            learnMoreText.setOnClickListener(v -> FindMoreActivity.start(getContext()));
        }
        // A new manager is created on each attach. `exchangeHandler` returns null until this line
        // has run.
        viewManager = new InstantShareViewManager(this, context);
        if (packageName != null) {
            viewManager.setCallerPkgName(packageName);
        }
        // Child views ask for the gallery state through these lambdas instead of holding a copy of
        // the flag.
        contentDefaultLayout.setViewStatusInterface(() -> isInGallery);
        usersListView.setItemClickListener(eventListener);
        usersListView.setViewStatusInterface(() -> isInGallery);
        // The "init" method name maps to no action in `reflactCall`; this call only produces its
        // logging.
        reflactCall("init", null);
        updateLayoutHeight();
        // The `RemindTextRefresh` singleton gets the text view that matches the active variant;
        // `stopSharing` clears these registrations again.
        if (!isThirdShare) {
            RemindTextRefresh.getInstance().setPrimaryText(sendingText);
        } else {
            RemindTextRefresh.getInstance().setSecondaryText(thirdShareSendText);
        }
        // `setRemindTextId` does nothing in third-share mode, because `sendingText` is never bound
        // there.
        setRemindTextId(R.string.click_user_icon_to_share_change);
    }

    /**
     * Binds the default content and list views and hides their third-share counterparts. The same
     * flags as in the third-share variant are pushed into the content layout.
     */
    private void initDefaultLayout() {
        contentDefaultLayout = (ContentDefaultLayout) findViewById(R.id.layout_content_default);
        contentDefaultLayout.setShareHmFa(isHmFa); // set true,传输大文件
        contentDefaultLayout.setShareDirectArrival(isDirectArrival); // set
        // true,传输直达
        contentDefaultLayout.setShareForAging(isForAging); // set true,
        // 适老化改造
        findViewById(R.id.layout_content_default_third_share).setVisibility(View.GONE);

        // Only a `ContentUsersListView` accepts the aging flag; other `DeviceListView` types are
        // left as they are.
        usersListView = (DeviceListView) findViewById(R.id.listview_content_user_list);
        if (usersListView instanceof ContentUsersListView) {
            ((ContentUsersListView) usersListView).setShareForAging(isForAging); // set
            // true,
            // 适老化改造
        }
        findViewById(R.id.layout_content_user_list_third_share).setVisibility(View.GONE);

        // remain hint text layout
        remainTextLayout = (RelativeLayout) findViewById(R.id.layout_remain_text);
        sendingText = (TextView) findViewById(R.id.tv_sending);
        learnMoreText = (TextView) findViewById(R.id.textview_learn_more);
        // The colour is resolved under the Theme.Emui theme, not under the view's
        // own theme.
        final int textColor = new ContextThemeWrapper(getContext(), R.style.Theme_Emui).getColor(
                R.color.attr_high_light_color);
        learnMoreText.setTextColor(textColor);
        // Padding depends on orientation and on the static multi-window flag, which
        // `onAttachedToWindow` has already set.
        updateRemainTextPadding();
        helpChannelIcon = findViewById(R.id.ic_help_channel);
    }

    /**
     * Binds the third-share content and list views and hides the default ones, including the hint
     * row, sending text, learn-more link and bottom line.
     */
    private void initThirdShareLayout() {
        contentDefaultLayout = (ContentDefaultLayout) findViewById(R.id.layout_content_default_third_share);
        contentDefaultLayout.setShareHmFa(isHmFa); // set true,传输大文件
        contentDefaultLayout.setShareDirectArrival(isDirectArrival); // set
        // true,传输直达
        contentDefaultLayout.setShareForAging(isForAging); // set true,
        findViewById(R.id.layout_content_default).setVisibility(View.GONE);

        usersListView = (DeviceListView) findViewById(R.id.listview_content_user_list_third_share);
        // Here the list gets the direct-arrival flag, whereas the default variant passes the aging
        // flag instead.
        if (usersListView instanceof ContentUsersListView) {
            // 三方应用分享使用
            ((ContentUsersListView) usersListView).setShareDirectArrival(isDirectArrival); // set
            // true,
            // 直达
        }
        findViewById(R.id.layout_content_user_list).setVisibility(View.GONE);

        findViewById(R.id.layout_remain_text).setVisibility(View.GONE);
        findViewById(R.id.tv_sending).setVisibility(View.GONE);
        findViewById(R.id.textview_learn_more).setVisibility(View.GONE);

        thirdShareSendText = (TextView) findViewById(R.id.hwshare_send_text_view);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        thirdHelpChannelIcon = findViewById(R.id.ic_help_channel_third);
    }

    /**
     * The checks run in order and the first failing one vetoes the bubble: third share,
     * right-to-left layout, missing or already showing popup, album share, no host activity, or an
     * activity that is finishing or destroyed.
     */
    private boolean canShowPopupWindow() {
        if (isThirdShare) {
            HwShareLog.logDetail(TAG_SHARE_VIEW,
                    "popup window does not to be shown when third share used");
            return false;
        }
        if (UiUtil.isLayoutRtl()) {
            return false;
        }
        if (popupWindow == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "popup window is null");
            return false;
        }
        if (popupWindow.isShowing()) {
            return false;
        }
        if (isFromAlbum) {
            HwShareLog.logDetail(TAG_SHARE_VIEW,
                    "popup window does not to be shown when album share used");
            return false;
        }
        final Optional<Activity> activity = getActivity();
        if (!activity.isPresent()) {
            HwShareLog.logDetail(TAG_SHARE_VIEW, "activity is null");
            return false;
        }
        if (activity.get().isFinishing() || activity.get().isDestroyed()) {
            HwShareLog.logDetail(TAG_SHARE_VIEW, "activity is not run");
            return false;
        }

        return true;
    }

    /**
     * Compares the current sending text with the cancel-share string and returns true whenever
     * they differ. A null text also gives true. After `init` sets the share-change string, the two
     * differ, so the result is true.
     */
    private boolean isSharing() {
        if (isThirdShare) {
            return false;
        }

        if (sendingText == null) {
            return false;
        }

        CharSequence text = sendingText.getText();
        if (text == null) {
            return true;
        }

        final String sendingHint = text.toString();
        String shareHint =
                getResources().getText(R.string.click_user_icon_to_cancel_share).toString();
        return !Objects.equals(shareHint, sendingHint);
    }

    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Aging mode takes priority and picks a height by font-scale bucket; a scale matching none of
     * the buckets falls back to the largest (third) height. Otherwise third share, multi-window
     * and default heights are chosen in that order. The layout params exist because this only runs
     * after attachment.
     */
    private void updateLayoutHeight() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (isForAging) {
            if (ShareUiUtils.isFontScaleHuge(getContext())) {
                params.height = context.getResources().getDimensionPixelOffset(
                        R.dimen.instantshare_view_height_suit_aging_third);
            } else if (ShareUiUtils.isFontScaleLarge(getContext())) {
                params.height = context.getResources().getDimensionPixelOffset(
                        R.dimen.instantshare_view_height_suit_aging_second);
            } else if (ShareUiUtils.isFontScaleMedium(getContext())) {
                params.height = context.getResources().getDimensionPixelOffset(
                        R.dimen.instantshare_view_height_suit_aging_first);
            } else {
                params.height = context.getResources().getDimensionPixelOffset(
                        R.dimen.instantshare_view_height_suit_aging_third);
            }
        } else if (isThirdShare) {
            params.height =
                    context.getResources().getDimensionPixelOffset(R.dimen.instantshare_view_height_third);
        } else if (isInMutiWindowMode()) {
            params.height =
                    context.getResources().getDimensionPixelOffset(R.dimen.instantshare_view_height_muti);
        } else {
            params.height =
                    context.getResources().getDimensionPixelOffset(R.dimen.instantshare_view_height);
        }
        setLayoutParams(params);
    }

    /**
     * Status codes in the first group show the learn-more link and those in the second hide it;
     * any other code leaves it as it is. Third share has no link, so it returns at once.
     */
    private void setFindMoveTextVisible(int status) {
        if (isThirdShare) {
            return;
        }
        switch (status) {
            case -1:
            case 113:
            case 114:
            case 104:
            case 105:
            case 106:
            case 107:
            case 109:
            case 110:
                setLearnMoreVisible(View.VISIBLE);
                break;
            case 102:
            case 103:
            case 108:
                setLearnMoreVisible(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * setMutiMode to indicate this view is in MultiWindow or Fullscreen
     *
     * @param mode boolean
     */
    public static synchronized void setInMutiWindowMode(boolean mode) {
        // Synchronized static accessors, so a flag written by one instance's attach is seen by
        // every instance.
        inMultiWindowMode = mode;
    }

    /**
     * Whether this view is in MultiWindow mode
     *
     * @return boolean
     */
    public static synchronized boolean isInMutiWindowMode() {
        return inMultiWindowMode;
    }

    private void setRemindTextId(int resId) {
        // Only the default variant binds `sendingText`, so the text is changed only there.
        if (!isThirdShare) {
            sendingText.setText(getResources().getText(resId));
        }
    }

    private void setThirdShareRemindTextBySize(long size) {
        // Always sets the cancel-share string on the third-share text; the size passed by
        // `handleSizeStatus` does not change the text.
        thirdShareRemindText =
                getResources().getString(R.string.click_user_icon_to_cancel_share);
        setThirdShareRemindText(thirdShareRemindText);
    }

    /**
     * Called from several paths where the third-share text view may not be bound, so it is
     * null-checked here.
     */
    final void setThirdShareRemindTextVisible(int visibility) {
        if (thirdShareSendText != null) {
            thirdShareSendText.setVisibility(visibility);
        }
    }

    private void updatePopupWidth() {
        // Example: with a screen width of 1080 px and a measured width of 1000 px, the maximum
        // text width is 1000 * 2 / 3 = 666 px.
        popupText.setMinLines(1);
        int max = (int) (Math.min(getResources().getDisplayMetrics().widthPixels, getMeasuredWidth())
                * POPUP_WIDTH_RATIO_NUMERATOR / POPUP_WIDTH_RATIO_DENOMINATOR);
        popupText.setMaxWidth(max);
        if (popupWindow != null) {
            // In gallery landscape, touches outside the bubble do not dismiss it; in every other
            // case they do.
            if (isInGallery && UiUtil.isLandscape(getContext())) {
                popupWindow.setOutsideTouchable(false);
            } else {
                popupWindow.setOutsideTouchable(true);
            }
        }
    }

    /**
     * With a unit of 3 px, the top padding is 30 px in both branches. Landscape outside
     * multi-window also adds a bottom padding of 12 px.
     */
    private void updateRemainTextPadding() {
        RelativeLayout remainText = (RelativeLayout) findViewById(R.id.layout_remain_text);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !isInMutiWindowMode()) {
            remainText.setPadding(0, paddingUnit * 10, 0, paddingUnit * 4);
            HwShareLog.logDetail(TAG_SHARE_VIEW, "setPadding port");
        } else {
            remainText.setPadding(0, paddingUnit * 10, 0, 0);
            HwShareLog.logDetail(TAG_SHARE_VIEW, "setPadding LANDSCAPE");
        }
    }

    /**
     * Reads count, size, query uri and query id from positions 1 to 4 and rejects a count or size
     * of -1, an empty id, or a uri that fails the whitelist. Send type 1 stops there. Any other
     * type also needs non-empty album count and album items uris at positions 5 and 6, so the
     * caller must have checked the list length first.
     */
    private boolean fillSendBean(List<Object> params, SendBean sendBean) {
        long totalNum = ShareUiUtils.asLong(params.get(IDENTIFICATION_NUMBER_ONE));
        long totalSize = ShareUiUtils.asLong(params.get(IDENTIFICATION_NUMBER_TOW));
        String queryUri = ShareUiUtils.asString(params.get(IDENTIFICATION_NUMBER_THREE));
        String queryId = ShareUiUtils.asString(params.get(4));
        if (totalNum == -1 || totalSize == -1) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Check send count and len invalid.");
            return false;
        }
        if (TextUtils.isEmpty(queryId) || !ShareUiUtils.isWhitelistedUri(queryUri)) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Check provider uri invalid.");
            return false;
        }
        sendBean.setTotalNum(totalNum);
        sendBean.setTotalSize(totalSize);
        sendBean.setSelectedQueryUri(queryUri);
        sendBean.setSelectedQueryId(queryId);

        // Send type 1 comes with five parameters, so reading positions 5 and 6 here would go past
        // the end of the list.
        if (sendBean.getSendType() == 1) {
            return true;
        }
        String albumCountUri = ShareUiUtils.asString(params.get(5));
        String albumItemsUri = ShareUiUtils.asString(params.get(6));
        if (TextUtils.isEmpty(albumCountUri) || TextUtils.isEmpty(albumItemsUri)) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Send by album provider uri invalid.");
            return false;
        }
        sendBean.setAlbumCountUri(albumCountUri);
        sendBean.setAlbumItemsUri(albumItemsUri);
        return true;
    }

    /**
     * Only a `Boolean` in the first position counts. A null or empty list, or any other type
     * there, gives false.
     */
    private boolean isDistributedGallery(List<Object> sceneParams) {
        boolean isDistributedGallery = false;
        if (sceneParams == null) {
            HwShareLog.logDetail(TAG_SHARE_VIEW, "sceneParams is null!");
            return isDistributedGallery;
        }

        if (sceneParams.size() <= 0) {
            HwShareLog.logDetail(TAG_SHARE_VIEW, "sceneParams.size() <= 0");
            return isDistributedGallery;
        }

        if (sceneParams.get(0) instanceof Boolean) {
            isDistributedGallery = (boolean) sceneParams.get(0);
            HwShareLog.logDetail(TAG_SHARE_VIEW, "isDistributedGallery", isDistributedGallery);
        }
        return isDistributedGallery;
    }

    private void setLearnMoreVisible(int visibility) {
        if (learnMoreText == null) {
            return;
        }
        learnMoreText.setVisibility(visibility);
    }

    /**
     * doSetShareInfoUris
     *
     * @param params List<Object>
     * @param isDistributedGallery boolean
     * @param sceneParms List<Object>
     */
    public void doSetShareInfoUris(List<Object> params, boolean isDistributedGallery,
                                   List<Object> sceneParms) {
        if (params == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "doSetShareInfoUris, params is null");
            return;
        }

        // Without a listener the whole call is parked together with its scene list and gallery
        // flag, to be replayed by `setViewEventListener`.
        if (eventListener == null) {
            HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareInfoUris listener is null");
            cacheType = "setShareInfoUris";
            cachedParams = params;
            cachedParams1 = sceneParms;
            cachedDistributedGallery = isDistributedGallery;
            return;
        }

        HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareInfoUris params size = ", params.size());
        List<Uri> uris = new ArrayList<>(0);
        // Entries that are not `Uri` are logged and skipped. If none qualify, `startSharing`
        // receives an empty list.
        for (Object param : params) {
            if (!(param instanceof Uri)) {
                HwShareLog.logError(TAG_SHARE_VIEW, "doSetShareInfoUris error Uri", param);
                continue;
            }
            Uri uri = (Uri) param;
            uris.add(uri);
        }

        eventListener.startSharing(uris, isDistributedGallery, null, 0, sceneParms);
    }

    /**
     * Writes asynchronously with `apply`. `showPopupWindow` stores the new value before the bubble
     * is actually shown.
     */
    private void savePopupCount(int count) {
        SharedPreferences preferences = context.getSharedPreferences("instantShareView", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(POPUP_COUNT, count);
        editor.apply();
    }

    /**
     * releaseView
     */
    public void releaseView() {
        stopSharing();
    }

    /**
     * stopSharing
     */
    public void stopSharing() {
        // Asks the listener to refresh its devices, then unregisters this view's text views from
        // the shared `RemindTextRefresh` singleton that `init` registered them with.
        if (eventListener != null) {
            eventListener.refreshDevices();
        }

        RemindTextRefresh.getInstance().setPrimaryText((TextView) null);
        RemindTextRefresh.getInstance().setSecondaryText((TextView) null);
        RemindTextRefresh.getInstance().setHintText((TextView) null);
    }

    private void setShareViewStatus(List<Object> params) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "Set share view status.");
        // The request is parked before the parameters are checked, so even an empty list is
        // replayed later and rejected only then.
        if (eventListener == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Set share view status listener is null.");
            cacheType = "onSetShareViewStatus";
            cachedParams = params;
            return;
        }

        if (params == null || params.isEmpty()) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Set view status input params is invalid.");
            return;
        }

        // Only the first element is used, as a status string passed to `showHint`.
        String viewStatus = ShareUiUtils.asString(params.get(0));
        if (TextUtils.isEmpty(viewStatus)) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Input param view status invalid.");
            return;
        }

        eventListener.showHint(viewStatus);
    }

    /**
     * Styles the action text with the theme's secondary text color and the learn-more text with
     * the link color. Both use the `shareTextSizeBody` size attribute.
     */
    private void applySpanStyles(Context ctx, SpannableStringBuilder clickText,
                                 SpannableStringBuilder learnText) {
        if (ctx == null) {
            return;
        }
        // apply text span
        applyTextStyle(clickText, android.R.attr.textColorSecondary, R.attr.shareTextSizeBody, ctx);
        clickText.setSpan(Typeface.create(Typeface.DEFAULT, 400, false), 0,
                clickText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        applyTextStyle(learnText, R.attr.shareColorLink, R.attr.shareTextSizeBody, ctx);
        learnText.setSpan(
                Typeface.create(Typeface.DEFAULT, 500, false), 0,
                learnText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Resolves both theme attributes into one reused `TypedValue` and reads `resourceId`, so each
     * attribute must point at a color or dimension resource. A missing theme or `Resources` object
     * leaves the builder unstyled.
     */
    private void applyTextStyle(SpannableStringBuilder builder, int colorId, int sizeId,
                                Context ctx) {
        Resources.Theme theTheme = ctx.getTheme();
        if (theTheme == null) {
            return;
        }
        Resources resources = ctx.getResources();
        if (resources == null) {
            return;
        }
        TypedValue typedValue = new TypedValue();
        theTheme.resolveAttribute(colorId, typedValue, true);
        final int color = resources.getColor(typedValue.resourceId, theTheme);
        final ForegroundColorSpan colorAssigner = new ForegroundColorSpan(color);
        builder.setSpan(colorAssigner, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        theTheme.resolveAttribute(sizeId, typedValue, true);
        builder.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(typedValue.resourceId)),
                0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * The learn-more part carries a `ShareFaClickableSpan` and is appended after a single space.
     * It only reacts to taps once a `LinkMovementMethod` is set, which `setThirdShareRemindSpan`
     * does.
     */
    private SpannableStringBuilder buildRemindText(Context ctx) {
        final String clickText = getResources().getString(R.string.click_user_icon_to_share_change);
        final String learnText = getResources().getString(R.string.click_to_learn_more);
        SpannableStringBuilder clickBuilder = new SpannableStringBuilder(clickText);
        SpannableStringBuilder learnBuilder = new SpannableStringBuilder(learnText);

        applySpanStyles(ctx, clickBuilder, learnBuilder);
        learnBuilder.setSpan(new ShareFaClickableSpan(this), 0, learnText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        clickBuilder.append(" ").append(learnBuilder);
        return clickBuilder;
    }

    /**
     * handleShareFaInfo
     *
     * @param intent Intent
     * @return boolean
     */
    public boolean doSetShareFaInfo(Intent intent) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareFaInfo.");
        ShareFaInfo faInfo = FaUtils.parseShareFaInfo(intent);
        // Uses the application context of the host activity, so the background thread does not
        // hold on to the activity itself.
        Context app = ((Activity) getActivity().get()).getApplicationContext();

        // The thread is started, the info stored and the share reported only when parsing produced
        // an info object with a sender package; otherwise the method returns false and starts
        // nothing.
        if (faInfo != null && app != null && faInfo.getSenderPkgName() != null) {
            faSendThread = new FaSendThread(faInfo, app);
            faSendThread.start();
            shareFaInfo = faInfo;
            DataReport.reportThirdFaShare("startShareFa", shareFaInfo, 0L);
            return true;
        }
        return false;
    }

    /**
     * doSetShareDirectArrivalInfo
     *
     * @param intent Intent
     * @return boolean
     */
    public boolean doSetShareDirectArrivalInfo(Intent intent) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareDirectArrivalInfo.");

        // Same flow as `doSetShareFaInfo`, but it parses direct-arrival info and starts a
        // `DirectArrivalSendThread`.
        DirectArrivalUriInfo daInfo = ShareAppUtils.parseDirectArrivalInfo(intent);
        Context app = ((Activity) getActivity().get()).getApplicationContext();

        if (daInfo != null && app != null && daInfo.getSenderPkgName() != null) {
            daSendThread = new DirectArrivalSendThread(daInfo, app);
            daSendThread.start();
            shareDirectArrivalInfo = daInfo;
            DataReport.reportThirdDirectArrivalShare("startShareDA", daInfo, 0L);
            return true;
        }
        return false;
    }

    /**
     * handleShareFaInfo
     *
     * @param sendBean SendBean
     */
    public void doSetShareFaBean(SendBean sendBean) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareFaInfo.");

        // Parks the bean under "setShareInfoFa" when there is no listener yet;
        // `setViewEventListener` replays it through this same method.
        if (eventListener == null) {
            cacheType = "setShareInfoFa";
            pendingFaBean = sendBean;
            return;
        }
        eventListener.showSendInfo(sendBean);
        // `thirdShareSendText` is bound only by `initThirdShareLayout`, so this path expects the
        // view to be attached in third-share mode.
        remindBuilder = buildRemindText(thirdShareSendText.getContext());
        final SpannableStringBuilder builder = remindBuilder;
        setThirdShareRemindSpan(builder);
    }

    /**
     * handleShareDirectArrivalInfo
     *
     * @param sendBean SendBean
     */
    public void doSetShareDirectArrivalBean(SendBean sendBean) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareFaInfo.");

        // Same parking and replay scheme as the FA variant, under the cache type "setShareInfoDA".
        if (eventListener == null) {
            cacheType = "setShareInfoDA";
            pendingDaBean = sendBean;
            return;
        }

        eventListener.showSendInfo(sendBean);
        remindBuilder = buildRemindText(thirdShareSendText.getContext());
        final SpannableStringBuilder builder = remindBuilder;
        setThirdShareRemindSpan(builder);
    }

    /**
     * addUserToListView
     *
     * @param device NearByDeviceEx
     */
    public void addUserToListView(NearByDeviceEx device) {
        if (device == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "addUserToListView, device is null");
            return;
        }

        // A device with no nearby-device object is treated as type 0 and is turned away in FA
        // mode.
        if (isHmFa) {
            int deviceType = device.getNearbyDevice() != null ? device.getNearbyDevice().getDeviceType() : 0;
            if (deviceType != 1
                    && deviceType != 2
                    && deviceType != 5) {
                HwShareLog.logDetail(TAG_SHARE_VIEW,
                        "addUserToListView, device is not support type.");
                return;
            }
        }

        // A device arriving while the fade-out of an emptied list is running ends that animation
        // at once, so the list is not left faded while devices are being shown.
        if (removeAnimator != null && removeAnimator.isStarted()) {
            HwShareLog.logDetail(TAG_SHARE_VIEW, "mRemoveAnimator end ");
            removeAnimator.end();
        }
        // set content default layout to gone
        contentDefaultLayout.setVisibility(View.GONE);
        // In the gallery the list and hint row get a transparent background.
        if (isInGallery) {
            usersListView.setBackgroundColor(0);
            findViewById(R.id.layout_remain_text).setBackgroundColor(0);
        }

        // set user list layout visible
        usersListView.setVisibility(View.VISIBLE);

        // set remain text layout visible
        if (remainTextLayout != null) {
            remainTextLayout.setVisibility(View.VISIBLE);
        }
        // set sending text visible
        if (sendingText != null) {
            sendingText.setVisibility(View.VISIBLE);
        }

        // The learn-more link is shown only when `isSharing` reports true, based on the current
        // sending text.
        if (isSharing()) {
            setLearnMoreVisible(View.VISIBLE);
        }

        // New devices go through `insertDevice`, while `resumeUsersToListView` restores a batch
        // with `addDevice`.
        usersListView.insertDevice(device);

        if (thirdShareSendText != null) {
            setThirdShareRemindTextVisible(View.VISIBLE);
        }
    }

    /**
     * setEnabled
     *
     * @param enabled boolean
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling dims the whole panel to 0.2 alpha and stops the four optional tap targets from
        // being clickable. Enabling restores full alpha and clickability. Both paths pass the
        // state on to the list and content layouts before calling the superclass.
        if (!enabled) {
            setAlpha(DISMISS_ALPHA);
            if (learnMoreText != null) {
                learnMoreText.setClickable(false);
            }
            if (thirdShareSendText != null) {
                thirdShareSendText.setClickable(false);
            }
            if (helpChannelIcon != null) {
                helpChannelIcon.setClickable(false);
            }
            if (thirdHelpChannelIcon != null) {
                thirdHelpChannelIcon.setClickable(false);
            }
        } else {
            setAlpha(DEFAULT_ALPHA);
            if (learnMoreText != null) {
                learnMoreText.setClickable(true);
            }
            if (thirdShareSendText != null) {
                thirdShareSendText.setClickable(true);
            }
            if (helpChannelIcon != null) {
                helpChannelIcon.setClickable(true);
            }
            if (thirdHelpChannelIcon != null) {
                thirdHelpChannelIcon.setClickable(true);
            }
        }
        if (usersListView != null) {
            usersListView.setEnabled(enabled);
        }
        if (contentDefaultLayout != null) {
            contentDefaultLayout.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * reflactCall
     *
     * @param method String
     * @param params List<Object>
     */
    public void reflactCall(String method, List<Object> params) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "reflactCall with two param");
        // The two-argument form passes an empty scene list, so `isDistributedGallery` evaluates to
        // false for the calls it dispatches.
        reflactCall(method, params, new ArrayList<Object>());
    }

    /**
     * reflactCall
     *
     * @param method String
     * @param params List<Object>
     * @param sceneParams List<Object>
     */
    public void reflactCall(String method, List<Object> params, List<Object> sceneParams) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "reflactCall", method);
        // A null parameter list becomes an empty one, so the handlers below never receive null
        // from this path.
        if (params == null) {
            HwShareLog.logWarn(TAG_SHARE_VIEW, "reflactCall params=null");
            params = new ArrayList<>(0);
        }
        if (method == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "reflactCall, method is null");
            return;
        }
        int index = -1;
        // Maps the method name to an index; "init" and unknown names keep -1 and fall through the
        // second switch doing nothing.
        switch (method) {
            case "init":
                break;
            case "setShareInfoUris":
                index = 0;
                break;
            case "setShareInfoText":
                index = 1;
                break;
            case "onStartView":
                index = 2;
                break;
            case "onStopView":
                index = 3;
                break;
            case "setShareInfo":
                index = 4;
                break;
            case "onSetShareViewStatus":
                index = 5;
                break;
            default:
                break;
        }

        switch (index) {
            case 0:
                // The gallery flag comes from the first element of the scene list, and the scene
                // list itself is also passed along.
                doSetShareInfoUris(params, isDistributedGallery(sceneParams), sceneParams);
                HwShareLog.logDetail(TAG_SHARE_VIEW, "params size = ", params.size());
                break;
            case 1:
                doSetShareInfoText(params, sceneParams);
                break;
            case 2:
                startView();
                break;
            case 3:
                stopSharing();
                break;
            case 4:
                doSetShareInfo(params, isDistributedGallery(sceneParams));
                break;
            case 5:
                setShareViewStatus(params);
                break;
            default:
                break;
        }
    }

    private void doSetShareInfo(List<Object> params, boolean isDistributedGallery) {
        // Parks the call under "setShareInfo" with its gallery flag, but not its scene list, when
        // there is no listener.
        if (eventListener == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "SetShareInfo listener is null.");
            cacheType = "setShareInfo";
            cachedParams = params;
            cachedDistributedGallery = isDistributedGallery;
            return;
        }

        if (params == null || params.isEmpty()) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Input params invalid.");
            return;
        }

        final int refParams = 7;
        int paramsLen = params.size();
        // Position 0 must be a boxed `Integer` send type; anything else rejects the call before
        // the length check.
        if (!(params.get(0) instanceof Integer)) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Params sendType invalid.");
            return;
        }

        int sendType = (int) params.get(0);
        // The album flag is set before the length and content checks, so it stays on even if the
        // request is rejected below.
        if (sendType == 2) {
            isFromAlbum = true;
        }
        HwShareLog.logDetail(TAG_SHARE_VIEW, "mIsFromAlbum: ", isFromAlbum);

        HwShareLog.logDetail(TAG_SHARE_VIEW, "Set share info params size = ", paramsLen);
        // Only two shapes pass: send type 1 with exactly five parameters, or send type 2 with
        // exactly seven. For example, type 2 with five parameters or type 1 with seven is
        // rejected.
        if ((paramsLen != 5 || sendType != 1)
                && (paramsLen != refParams || sendType != 2)) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Params len invalid.");
            return;
        }

        // The bean starts with a null payload and zero count and size; `fillSendBean` then fills
        // in the validated values.
        SendBean sendBean = new SendBean(null, null, sendType, 0L, 0L);
        sendBean.setDistributedGalleryState(isDistributedGallery);
        if (!fillSendBean(params, sendBean)) {
            HwShareLog.logError(TAG_SHARE_VIEW, "Check params invalid.");
            return;
        }

        HwShareLog.logDetail(TAG_SHARE_VIEW, "Set share info sendBean : ", sendBean);
        eventListener.showSendInfo(sendBean);
    }

    private void doSetShareInfoText(List<Object> params, List<Object> sceneParams) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareInfoText listener = ", eventListener);
        // Parks the text parameters and scene list under "setShareInfoText" when there is no
        // listener.
        if (eventListener == null) {
            HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareInfoText listener is null");
            cacheType = "setShareInfoText";
            cachedParams = params;
            cachedParams1 = sceneParams;
            return;
        }

        // Only the first element is used, and it must be a `CharSequence`. An empty list is
        // silently ignored.
        if (params.size() > 0) {
            Object content = params.get(0);
            if (!(content instanceof CharSequence)) {
                HwShareLog.logError(TAG_SHARE_VIEW, "doSetShareInfoUris error Uri", content);
                return;
            }
            eventListener.showMessage((CharSequence) content, sceneParams);
        }
    }

    /**
     * doSetShareInfoUrisThirdShare
     *
     * @param uris List<Uri>
     * @param mimeType String
     * @param flag int
     */
    public void doSetShareInfoUrisThirdShare(List<Uri> uris, String mimeType, int flag) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareInfoUris ThirdShare params = ", uris);

        // The third-share uri call shares the cache type "setShareInfoUris" with
        // `doSetShareInfoUris`. It stores its data in `cachedUris` instead, and the replay tells
        // the two apart by which cache is non-null.
        if (eventListener == null) {
            cacheType = "setShareInfoUris";
            cachedUris = uris;
            thirdShareMimeType = mimeType;
            thirdShareFlag = flag;
            return;
        }
        // The scene list passed on is whatever `cachedParams1` holds at this moment, which may be
        // null.
        eventListener.startSharing(uris, false, mimeType, flag, cachedParams1);

        // The remind text is rebuilt and set with link handling after every third-share start;
        // like the FA path, this needs the third-share layout to be bound.
        remindBuilder = buildRemindText(thirdShareSendText.getContext());
        final SpannableStringBuilder builder = remindBuilder;
        setThirdShareRemindSpan(builder);
    }

    /**
     * doSetShareInfoTextThirdShare
     *
     * @param params CharSequence
     */
    public void doSetShareInfoTextThirdShare(CharSequence params) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "doSetShareInfoText ThirdShare listener = ",
                eventListener, ", params = ", params);

        // Parks the text in `cachedText` under "setShareInfoText"; replay checks `cachedText` to
        // tell it apart from a parked default-mode text call.
        if (eventListener == null) {
            cacheType = "setShareInfoText";
            cachedText = params;
            return;
        }

        // Also starts from the current `cachedParams1` as the scene list.
        eventListener.showMessage(params, cachedParams1);

        remindBuilder = buildRemindText(thirdShareSendText.getContext());
        final SpannableStringBuilder builder = remindBuilder;
        setThirdShareRemindSpan(builder);
    }

    /**
     * getShareFaInfo
     *
     * @return ShareFaInfo
     */
    public ShareFaInfo getShareFaInfo() {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "getShareFaInfo.");
        return shareFaInfo;
    }

    /**
     * getShareDirectArrivalInfo
     *
     * @return DirectArrivalUriInfo
     */
    public DirectArrivalUriInfo getShareDirectArrivalInfo() {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "getShareDirectArrivalInfo.");
        return shareDirectArrivalInfo;
    }

    /**
     * isDevicesInSendingStatus
     *
     * @return boolean
     */
    public boolean isDevicesInSendingStatus() {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "Get device sending status.");
        // Only a `ContentUsersListView` can report a sending state; any other list type gives
        // false.
        if (usersListView instanceof ContentUsersListView) {
            return ((ContentUsersListView) usersListView).isInSendingStatus();
        }
        return false;
    }

    /**
     * startView
     */
    public void startView() {
        // Without a listener nothing happens; the list is cleared later, when
        // `setViewEventListener` calls `clearDevices` itself.
        if (eventListener != null) {
            eventListener.clearDevices();
        }
    }

    /**
     * isShareIdValid
     *
     * @param id String
     * @return boolean
     */
    public boolean isShareIdValid(String id) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "Check whether share id is valid.");
        // An empty or null id is invalid. A non-empty id is accepted whenever no listener exists
        // yet to check it.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (eventListener != null) {
            return eventListener.isShareIdValid(id);
        }
        return true;
    }

    /**
     * onAttachedToWindow
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Optional<Activity> activity = getActivity();
        // The multi-window flag is written before `init`, because `init` picks the layout height
        // from it.
        setInMutiWindowMode(activity.isPresent() ? activity.get().isInMultiWindowMode() : false);
        init();
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig Configuration
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In third-share mode only the padding unit is refreshed; height, padding and bubble width
        // are left unchanged.
        if (isThirdShare) {
            paddingUnit = ShareUiUtils.getDisplayDensity(context);
            return;
        }
        fontScale = newConfig.fontScale;
        HwShareLog.logDetail(TAG_SHARE_VIEW, "mFontScale: ", fontScale);
        updateLayoutHeight();
        updateRemainTextPadding();
        // The bubble width update is deferred by `POPUP_UPDATE_DELAY`, and `PopupHandler` drops it
        // if the bubble is no longer showing by then.
        Message message = popupHandler.obtainMessage(POPUP_MSG_UPDATE_SIZE);
        popupHandler.sendMessageDelayed(message, POPUP_UPDATE_DELAY);
    }

    /**
     * onDetachedFromWindow
     */
    @Override
    protected void onDetachedFromWindow() {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "onDetachedFromWindow");
        // Tells the listener to tear down and re-enable its buttons before the view leaves the
        // window.
        if (eventListener != null) {
            eventListener.onDestroy();
            eventListener.setButtonsEnabled(true, true);
        }
        // Pending show messages are removed so a delayed show cannot fire after detachment; then
        // any visible bubble is dismissed.
        popupHandler.removeMessages(POPUP_MSG_SHOW);
        dismissPopupWindow();
        super.onDetachedFromWindow();
    }

    /**
     * onFinishInflate
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * setViewEventListener
     *
     * @param listener ShareController
     */
    public void setViewEventListener(ShareController listener) {
        // Dereferences `contentDefaultLayout` and `usersListView`, which only `init` assigns, so
        // this must be called after the view is attached.
        eventListener = listener;
        contentDefaultLayout.setIconClickListener(eventListener);
        usersListView.setItemClickListener(eventListener);
        // First replays a parked default-mode call that stored its parameters in `cachedParams`.
        // Each branch clears the cache fields it used.
        if (cachedParams != null && cacheType != null) {
            if (cacheType.equals("setShareInfoUris")) {
                doSetShareInfoUris(cachedParams, cachedDistributedGallery, cachedParams1);
                cachedParams = null;
                cacheType = null;
                cachedParams1 = null;
            } else if (cacheType.equals("setShareInfoText")) {
                doSetShareInfoText(cachedParams, cachedParams1);
                cacheType = null;
                cachedParams = null;
                cachedParams1 = null;
            } else if (cacheType.equals("setShareInfo")) {
                doSetShareInfo(cachedParams, cachedDistributedGallery);
                cachedParams = null;
                cacheType = null;
            } else if (cacheType.equals("onSetShareViewStatus")) {
                setShareViewStatus(cachedParams);
                cachedParams = null;
                cacheType = null;
            } else {
                HwShareLog.logDetail(TAG_SHARE_VIEW, "mCacheType not support ");
            }
        }
        // Then handles third-share and FA/DA requests, which park their data outside
        // `cachedParams`. A cache type left over from the block above is reported as unsupported.
        if (cacheType != null) {
            if (cacheType.equals("setShareInfoUris") && cachedUris != null) {
                doSetShareInfoUrisThirdShare(cachedUris, thirdShareMimeType, thirdShareFlag);
                cachedUris = null;
                cacheType = null;
            } else if (cacheType.equals("setShareInfoText") && cachedText != null) {
                doSetShareInfoTextThirdShare(cachedText);
                cacheType = null;
                cachedText = null;
            } else if (cacheType.equals("setShareInfoFa") && pendingFaBean != null) {
                doSetShareFaBean(pendingFaBean);
                cacheType = null;
                pendingFaBean = null;
            } else if (cacheType.equals("setShareInfoDA") && pendingDaBean != null) {
                doSetShareDirectArrivalBean(pendingDaBean);
                cacheType = null;
                pendingDaBean = null;
            } else {
                HwShareLog.logDetail(TAG_SHARE_VIEW, "third share, mCacheType not support ");
            }
        }
        // The device list is cleared after any replay, on every call.
        eventListener.clearDevices();
    }

    /**
     * resumeUsersToListView
     *
     * @param deviceInfos List<NearByDeviceEx>
     */
    public void resumeUsersToListView(List<NearByDeviceEx> deviceInfos) {
        // Restores a batch of known devices and shows the cancel-share text in both layout
        // variants. Unlike `addUserToListView`, it applies no device-type filter and does not end
        // `removeAnimator`.
        if (deviceInfos == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "resumeUsersToListView, deviceInfos is null");
            return;
        }

        // set content default layout to gone
        contentDefaultLayout.setVisibility(View.GONE);

        if (isInGallery) {
            usersListView.setBackgroundColor(0);
            findViewById(R.id.layout_remain_text).setBackgroundColor(0);
        }

        // set remain text layout visible
        if (remainTextLayout != null) {
            remainTextLayout.setVisibility(View.VISIBLE);
        }

        // set sending text visible
        if (sendingText != null) {
            sendingText.setVisibility(View.VISIBLE);
            // Setting the cancel-share string here makes `isSharing` return false just below, so
            // the learn-more link is not shown by this path.
            setRemindTextId(R.string.click_user_icon_to_cancel_share);
        }

        if (isSharing()) {
            setLearnMoreVisible(View.VISIBLE);
        }

        // set user list layout visible
        usersListView.setVisibility(View.VISIBLE);

        if (thirdShareSendText != null) {
            setThirdShareRemindTextVisible(View.VISIBLE);
            thirdShareRemindText =
                    getResources().getString(R.string.click_user_icon_to_cancel_share);
            setThirdShareRemindText(thirdShareRemindText);
        }

        // Devices are added in list order; a null entry is passed on to `addDevice` as is.
        for (NearByDeviceEx item : deviceInfos) {
            usersListView.addDevice(item);
        }
    }

    /**
     * isDirectArrival
     *
     * @return boolean
     */
    public boolean isDirectArrival() {
        return isDirectArrival;
    }

    /**
     * isHmFa
     *
     * @return boolean
     */
    public boolean isHmFa() {
        return isHmFa;
    }

    /**
     * setPackageName
     *
     * @param pkgName String
     */
    public void setPackageName(String pkgName) {
        packageName = pkgName;
    }

    /**
     * setShareFromeThird
     *
     * @param isThird boolean
     */
    public void setShareFromeThird(boolean isThird) {
        isThirdShare = isThird;
    }

    /**
     * setShareHmFa
     *
     * @param isHmFa boolean
     */
    public void setShareHmFa(boolean isHmFa) {
        this.isHmFa = isHmFa;
    }

    /**
     * setShareDirectArrival
     *
     * @param isDirectArrival boolean
     */
    public void setShareDirectArrival(boolean isDirectArrival) {
        this.isDirectArrival = isDirectArrival;
    }

    /**
     * exchangeHandler
     *
     * @param handler Handler
     * @return Handler
     */
    public Handler exchangeHandler(Handler handler) {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "exchangeHandler");
        // Before the first attach there is no manager, so null is returned and the caller's
        // handler is not recorded.
        if (viewManager == null) {
            HwShareLog.logWarn(TAG_SHARE_VIEW, "mViewManager null,maybe not inited");
            return null;
        }
        // Hands the caller's handler to the manager and returns the manager's own handler to the
        // caller.
        viewManager.setResolveHandler(handler);
        return viewManager.getShareHandler();
    }

    /**
     * showEmptyState
     */
    public void showEmptyState() {
        // Shows the scanning state: full alpha on both layouts, list and hint views hidden, and
        // the default layout's background set unless the view is in the gallery.
        if (!isInGallery) {
            contentDefaultLayout.setBackgroundColor(getResources().getColor(
                    R.color.layout_background_no_gallery));
        }
        usersListView.setAlpha(DEFAULT_ALPHA);
        contentDefaultLayout.setAlpha(DEFAULT_ALPHA);
        usersListView.setVisibility(View.GONE);
        if (remainTextLayout != null) {
            remainTextLayout.setVisibility(View.GONE);
        }
        if (sendingText != null) {
            sendingText.setVisibility(View.GONE);
        }
        setLearnMoreVisible(View.GONE);
        contentDefaultLayout.setVisibility(View.VISIBLE);
        contentDefaultLayout.showScanningView();
        if (isThirdShare) {
            setThirdShareRemindTextVisible(View.GONE);
        }
        // The bubble attempt is posted to run on a later turn of the UI message queue instead of
        // inside this call.
        post(() -> showPopupWindow());
    }

    /**
     * updateDeviceStatus
     *
     * @param device NearByDeviceEx
     * @param status int
     * @param size int
     */
    public void updateDeviceStatus(NearByDeviceEx device, int status, int size) {
        // Size statuses 5 to 8 only update the third-share text and never reach the device list.
        if (handleSizeStatus(status, size)) {
            return;
        }
        usersListView.updateDeviceProgress(device, status, size);

        // Status 9 updates the device progress only and leaves the link and hint texts as they
        // are.
        if (status == 9) {
            return;
        }
        setFindMoveTextVisible(status);
        // Statuses 102 and 103 show the cancel-share text. Every other status reapplies the stored
        // remind span and the share-change text.
        if (status != 103 && status != 102) {
            setThirdShareRemindSpan(remindBuilder);
            setRemindTextId(R.string.click_user_icon_to_share_change);
            return;
        }
        setRemindTextId(R.string.click_user_icon_to_cancel_share);
    }

    /**
     * removeUserFromListView
     *
     * @param device NearByDeviceEx
     */
    public void removeUserFromListView(NearByDeviceEx device) {
        // When the last device is removed while the list is visible, a fade is run instead of
        // switching layouts at once.
        usersListView.removeDevice(device);
        if (usersListView.isEmpty() && (usersListView.getVisibility() == View.VISIBLE)) {
            if (removeAnimator == null) {
                createRemoveAnimator();
            }
            removeAnimator.start();
            HwShareLog.logDetail(TAG_SHARE_VIEW, "mRemoveAnimator start");
        }
    }

    /**
     * resetToDefaultLayout
     */
    public void resetToDefaultLayout() {
        // Resets both alphas, which a remove fade may have changed, before switching back to the
        // content layout in its turn-scan state.
        usersListView.setAlpha(DEFAULT_ALPHA);
        contentDefaultLayout.setAlpha(DEFAULT_ALPHA);
        usersListView.setVisibility(View.GONE);
        if (remainTextLayout != null) {
            remainTextLayout.setVisibility(View.GONE);
        }
        if (sendingText != null) {
            sendingText.setVisibility(View.GONE);
        }
        setLearnMoreVisible(View.GONE);
        contentDefaultLayout.setVisibility(View.VISIBLE);
        contentDefaultLayout.showTurnScanView();
        contentDefaultLayout.setBackgroundResource(0);

        if (isInGallery) {
            contentDefaultLayout.setBackgroundColor(0);
        }
        // The default variant dismisses the bubble; the third-share variant has none and hides its
        // remind text instead.
        if (!isThirdShare) {
            dismissPopupWindow();
        } else {
            setThirdShareRemindTextVisible(View.GONE);
        }
    }

    /**
     * showPopupWindow
     */
    private void showPopupWindow() {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "show popup window");

        // Each attempt must pass the state checks, find the share button and find it shown on
        // screen before it is counted.
        if (!canShowPopupWindow()) {
            return;
        }
        View view = findViewById(R.id.ic_share_button);
        if (view == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "share button is null");
            return;
        }
        if (!view.isShown()) {
            return;
        }
        // The counter is bumped when the show is scheduled, before it actually happens. A show
        // that later fails in `PopupHandler` still counts toward the limit of three.
        int count = getPupupWindowCount();
        if (count >= POPUP_MAX_COUNT) {
            return;
        }
        savePopupCount(count + 1);
        updatePopupWidth();
        Message message = popupHandler.obtainMessage(POPUP_MSG_SHOW);
        message.obj = view;
        // The bubble is shown 400 ms later through `PopupHandler`, which holds the view weakly;
        // `onDetachedFromWindow` cancels it if it is still pending.
        popupHandler.sendMessageDelayed(message, 400);
    }

    /**
     * Synchronized, and safe to call whether or not a popup exists, because `isPopupShowing`
     * checks for null.
     */
    private synchronized void dismissPopupWindow() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * initPopupWindow
     */
    private void initPopupWindow() {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "init popup window");
        // No bubble is built for right-to-left layouts or once the persisted count has reached the
        // limit, which leaves `popupWindow` null.
        if (UiUtil.isLayoutRtl()) {
            return;
        }

        if (context == null) {
            HwShareLog.logError(TAG_SHARE_VIEW, "init popup window error, context is null");
            return;
        }
        if (getPupupWindowCount() >= POPUP_MAX_COUNT) {
            return;
        }

        popupView = LayoutInflater.from(context).inflate(R.layout.layout_bubble_window, null);
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bubble is not focusable, so the activity keeps input focus. A tap on the bubble
        // dismisses it.
        popupWindow.setFocusable(false);
        popupText = (TextView) popupView.findViewById(R.id.popup_text);
        popupView.setOnClickListener(v -> dismissPopupWindow());
    }

    /**
     * createRemoveAnimator
     */
    private void createRemoveAnimator() {
        HwShareLog.logDetail(TAG_SHARE_VIEW, "disview removeUserFromListView isEmpty");
        // The content layout fades to alpha 1 while the list fades from 1 to 0. Both run for 400
        // ms after a 250 ms delay and start together.
        final ObjectAnimator transferViewAnimator =
                ObjectAnimator.ofFloat(contentDefaultLayout, "alpha", 1f).setDuration(400);
        transferViewAnimator.setStartDelay(250);

        final ObjectAnimator usersListViewAnimator =
                ObjectAnimator.ofFloat(usersListView, "alpha", 1f, 0f).setDuration(400);
        usersListViewAnimator.setStartDelay(250);

        removeAnimator = new AnimatorSet();
        removeAnimator.play(transferViewAnimator).with(usersListViewAnimator);
        removeAnimator.addListener(new RemoveAnimatorListener(this));
    }

    private void setThirdShareRemindText(String thirdShareRemindText) {
        if (thirdShareSendText != null) {
            thirdShareSendText.setText(thirdShareRemindText);
        }
    }

    private void setThirdShareRemindSpan(SpannableStringBuilder string) {
        if (thirdShareSendText != null) {
            // The link movement method lets the `ShareFaClickableSpan` inside the remind text
            // receive taps.
            thirdShareSendText.setText(string);
            thirdShareSendText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Status codes 5 to 8 carry a size in B, KB, MB or GB.
    private boolean handleSizeStatus(int status, int size) {
        // Sizes are scaled to bytes in long arithmetic. For example, status 7 with size 3 gives 3
        // * 1024 * 1024 = 3145728, and status 8 with size 4 gives 4294967296, which would not fit
        // in an int.
        switch (status) {
            case 5:
                setThirdShareRemindTextBySize((long) size);
                return true;
            case 6:
                setThirdShareRemindTextBySize(1024L * size);
                return true;
            case 7:
                setThirdShareRemindTextBySize(1024L * 1024L * size);
                return true;
            case 8:
                setThirdShareRemindTextBySize(1024L * 1024L * 1024L * size);
                return true;
            default:
                return false;
        }
    }
}
