/*
 * Renders one row of a transfer list for a single nearby device: an icon view with progress, a
 * title with the device's display name, a status line and a cancel button. After inflation the row
 * finds its children and sizes the icon parts. A caller then gives it a device and the widget
 * service binder, and feeds it numeric status codes and values through updateStatus, refreshDevice
 * and updateFinishedStatus. Status codes become localized text with a colour and weight through
 * STATE_TEXT_IDS and applyText, while code 1 drives the icon's progress. Once finished, the row
 * stops showing speed text and reports itself finished to its container.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import java.util.HashMap;

public class FloatContentUsersListItemView extends RelativeLayout {
    private static final String TAG = "FloatContentUsersListItemView";

    /**
     * Maps each status code this row shows as text to its string resource, and several codes share
     * the same failure text. handleStatus looks up only codes listed here. A new case there needs
     * an entry here, or the lookup unboxes a null Integer.
     */
    private static final HashMap<Integer, Integer> STATE_TEXT_IDS = new HashMap<Integer, Integer>(14);

    private Context mContext;

    /**
     * Holds the device last passed to setDevice or refreshDevice. cancelTransfer sends this device
     * to the service, so cancel does nothing until one is set.
     */
    private NearByDeviceEx mDevice;

    private FloatContentUsersItemView mUserIconView;

    private TextView mUserTitleView;

    private TextView mUserContentView;

    private ImageView mDeleteView;

    /**
     * Set by updateFinishedStatus and never cleared in this class. It suppresses speed text, and
     * it lets the list view replace this row when the same device is added again.
     */
    private boolean mIsFinished = false;

    /**
     * Supplied by the list view after inflation. Until then it is null, and cancel only logs an
     * error.
     */
    private IInstantshareWidgetService mWidgetServiceBinder;

    static {
        STATE_TEXT_IDS.put(102, R.string.userlist_user_content_state_waiting);
        STATE_TEXT_IDS.put(103, R.string.userlist_user_content_state_sending);
        STATE_TEXT_IDS.put(104, R.string.userlist_user_content_state_reject);
        STATE_TEXT_IDS.put(105, R.string.userlist_user_content_state_canceled);
        STATE_TEXT_IDS.put(106, R.string.userlist_user_content_state_failure);
        STATE_TEXT_IDS.put(-1, R.string.userlist_user_content_state_failure);
        STATE_TEXT_IDS.put(11004, R.string.click_to_continue_print_text);
        STATE_TEXT_IDS.put(107, R.string.userlist_user_content_state_success);
        STATE_TEXT_IDS.put(108, R.string.userlist_user_content_state_preparing);
        STATE_TEXT_IDS.put(109, R.string.userlist_user_content_state_busy);
        STATE_TEXT_IDS.put(110,
            R.string.userlist_user_content_state_canceled_receiver);
        STATE_TEXT_IDS.put(111, R.string.userlist_user_content_state_send_queue);
        STATE_TEXT_IDS.put(112, R.string.userlist_user_content_state_failure);
    }

    /**
     * Only this constructor stores the context, and the shorter ones delegate here, so mContext is
     * set whichever constructor is used.
     */
    public FloatContentUsersListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public FloatContentUsersListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatContentUsersListItemView(Context context) {
        this(context, null);
    }

    /**
     * Gives the progress, big icon, small icon, failure badge and icon set children of the icon
     * view fixed pixel sizes from dimension resources. Each child except the icon set is square;
     * the icon set takes its width from float_progress_icon_layout and its height from
     * float_progress_icon_progress. Needs mUserIconView, so it only works after onFinishInflate
     * has found it.
     */
    private void adjustIconSizes() {
        if (mUserIconView == null || mContext == null || mContext.getResources() == null) {
            HwShareLog.logError(TAG, "mUserIconView or context is null: " + mUserIconView + mContext);
            return;
        }
        Resources r = mContext.getResources();
        View progressView = mUserIconView.findViewById(R.id.float_user_progress);
        ShareUiUtils.setViewSize(progressView, r.getDimensionPixelOffset(R.dimen.float_progress_icon_progress),
            r.getDimensionPixelOffset(R.dimen.float_progress_icon_progress));
        View bigIconView = mUserIconView.findViewById(R.id.float_user_icon_big);
        ShareUiUtils.setViewSize(bigIconView, r.getDimensionPixelOffset(R.dimen.float_progress_icon_big_icon),
            r.getDimensionPixelOffset(R.dimen.float_progress_icon_big_icon));
        View smallIconView = mUserIconView.findViewById(R.id.float_user_icon_small_layout);
        ShareUiUtils.setViewSize(smallIconView, mContext.getResources().getDimensionPixelOffset(R.dimen.float_progress_icon_small_icon),
            mContext.getResources().getDimensionPixelOffset(R.dimen.float_progress_icon_small_icon));
        View flagIconView = mUserIconView.findViewById(R.id.failed_badge);
        ShareUiUtils.setViewSize(flagIconView, mContext.getResources().getDimensionPixelOffset(R.dimen.float_progress_icon_failed_icon),
            mContext.getResources().getDimensionPixelOffset(R.dimen.float_progress_icon_failed_icon));
        View iconLayoutView = mUserIconView.findViewById(R.id.float_user_icon_set);
        ShareUiUtils.setViewSize(iconLayoutView, r.getDimensionPixelOffset(R.dimen.float_progress_icon_layout),
            r.getDimensionPixelOffset(R.dimen.float_progress_icon_progress));
    }

    /**
     * Child views exist only once inflation finishes, so all lookups, the cancel listener and the
     * icon sizing happen here, and every other method assumes these fields are set. Tapping cancel
     * asks the service to cancel the current device and reports a stop click. It hides the button
     * at once, whether or not the call reached the service.
     */
    @Override
    protected void onFinishInflate() {
        HwShareLog.logInfo(TAG, "onFinishInflate");
        super.onFinishInflate();
        mUserIconView = (FloatContentUsersItemView) findViewById(R.id.float_layout_content_user_icon);
        mUserTitleView = (TextView) findViewById(R.id.float_user_title);
        mUserContentView = (TextView) findViewById(R.id.float_user_content);
        mDeleteView = (ImageView) findViewById(R.id.float_user_cancel);
        mDeleteView.setOnClickListener(v -> {
            HwShareLog.logInfo(TAG, "CANCEL: " + mDevice);
            cancelTransfer();
            mDeleteView.setVisibility(View.GONE);
            DataReport.reportClick("stop");
        });
        adjustIconSizes();
    }

    /**
     * Null devices are ignored and leave the previous device in place. Must run after
     * onFinishInflate, since it writes into the icon and title views.
     */
    public void setDevice(NearByDeviceEx device) {
        if (device == null) {
            HwShareLog.logError(TAG, "addUser, device is null");
            return;
        }
        mDevice = device;
        HwShareLog.logDetail(TAG, "addUser:setDevice");
        mUserIconView.setDevice(device);
        mUserTitleView.setText(ShareUiUtils.getDeviceDisplayName(mContext ,device));
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public void setWidgetServiceBinder(IInstantshareWidgetService binder) {
        mWidgetServiceBinder = binder;
    }

    /**
     * Stores the new device in every non-null case, but rewrites the title only when updateDevice
     * on the icon view returns true. price is passed to the icon view unchanged.
     */
    public void refreshDevice(NearByDeviceEx device, int price) {
        if (device == null) {
            HwShareLog.logWarn(TAG, "refreshDevice, device is null");
            return;
        }
        mDevice = device;
        if (mUserIconView.updateDevice(device, price)) {
            mUserTitleView.setText(ShareUiUtils.getDeviceDisplayName(mContext, device));
        }
    }

    /**
     * A RemoteException is logged and swallowed, so the caller cannot tell whether the cancel
     * reached the service.
     */
    private void cancelTransfer() {
        HwShareLog.logDetail(TAG, "cancel");
        if (mWidgetServiceBinder == null || mDevice == null) {
            HwShareLog.logError(TAG, "mWidgetServiceBinder or device is null");
            return;
        }
        try {
            mWidgetServiceBinder.cancel(mDevice);
        } catch (RemoteException e) {
            HwShareLog.logError(TAG, "cancel exception");
        }
    }

    /**
     * Marks the row finished and settles the icon: on failure the small icon is hidden and the
     * failure badge shown, and on success the badge is hidden. In both cases progress is reset and
     * the cancel button hidden, so a finished transfer offers no cancel.
     */
    public void updateFinishedStatus(boolean success) {
        mIsFinished = true;
        if (!success) {
            mUserIconView.findViewById(R.id.float_user_icon_small_layout).setVisibility(View.GONE);
            mUserIconView.findViewById(R.id.failed_badge).setVisibility(View.VISIBLE);
        } else {
            mUserIconView.findViewById(R.id.failed_badge).setVisibility(View.GONE);
        }
        mUserIconView.resetProgress();
        HwShareLog.logInfo(TAG, "updateFinishedStatus:" + success);
        mDeleteView.setVisibility(View.GONE);
    }

    /**
     * Text and style are handled first, then code 1 also passes price to the icon as progress.
     * Example: updateStatus(1, 40) skips the text switch in handleStatus and calls
     * updateProgress(40, 0, true).
     */
    public void updateStatus(int status, int price) {
        HwShareLog.logDetail(TAG, "status:", status, "value:", price);
        handleStatus(status, price);
        if (status == 1) {
            mUserIconView.updateProgress(price, 0, true);
        }
    }

    private void handleStatus(int status, int price) {
        // status 1 carries the progress, status 9 the transfer speed
        if (status == 1 && price > 0 && price < 100) {
            return;
        }
        // Every code in these branches has an entry in STATE_TEXT_IDS. Style 0 gives the link
        // colour with weight 500, and style 1 gives the secondary text colour with weight 400.
        // Branches that call resetProgress clear the icon's progress along with setting the text.
        switch (status) {
            case 102:
            case 103:
            case 111:
                showStatusText(getResources().getString(STATE_TEXT_IDS.get(status)), 0);
                break;
            case 105:
            case 110:
                showStatusText(getResources().getString(STATE_TEXT_IDS.get(status)), 1);
                mUserIconView.resetProgress();
                break;
            case 104:
            case -1:
            case 109:
            case 112:
            case 106:
            case 11004:
                showStatusText(getResources().getString(STATE_TEXT_IDS.get(status)), 1);
                break;
            case 107:
            case 108:
                showStatusText(getResources().getString(STATE_TEXT_IDS.get(status)), 0);
                mUserIconView.resetProgress();
                break;
            // price is formatted as a byte size per second, and nothing is shown once the row is
            // finished.
            case 9:
                setSpeedTextState(price);
                break;
            default:
                break;
        }
    }

    /**
     * Formats the byte count with the platform's size units and appends /s. Unlike status text, it
     * is not announced to accessibility services.
     */
    private void setSpeedTextState(int transferedBytes) {
        if (!isFinished()) {
            String sendText = Formatter.formatFileSize(mContext, transferedBytes) + "/s";
            applyText(sendText, 0, false);
        }
    }

    private void showStatusText(String statusText, int sendTextStyle) {
        applyText(statusText, sendTextStyle, true);
    }

    /**
     * Sets the text first, then resolves the colour against a ContextThemeWrapper around
     * Theme_Emui rather than the view's own theme. A style other than 0 or 1 keeps the new text
     * but leaves colour and typeface unchanged and logs a warning.
     */
    private void applyText(String sendText, int sendTextStyle, boolean isAccessibilityUpdate) {
        mUserContentView.setText(sendText);
        // the theme and the text color attribute the status line resolves
        ContextThemeWrapper dialogContext = new ContextThemeWrapper(mContext, R.style.Theme_Emui);
        if (sendTextStyle == 0) {
            applyThemeColor(dialogContext, R.attr.shareColorLink);
            mUserContentView.setTypeface(Typeface.create(Typeface.DEFAULT, 500, false));
        } else if (sendTextStyle == 1) {
            applyThemeColor(dialogContext, android.R.attr.textColorSecondary);
            mUserContentView.setTypeface(Typeface.create(Typeface.DEFAULT, 400, false));
        } else {
            HwShareLog.logWarn(TAG, "Unknown sendTextStyle: " + sendTextStyle + ", sendText: " + sendText);
        }
        if (isAccessibilityUpdate) {
            announceForAccessibility(sendText);
        }
    }

    /**
     * Resolves the attribute with resolveRefs set and reads only typedValue.resourceId, so the
     * attribute must point to a colour resource rather than an inline colour value. A null
     * context, theme or resources leaves the current colour untouched.
     */
    private void applyThemeColor(Context myContext, int styleId) {
        if (myContext == null) {
            return;
        }
        Resources.Theme theme = myContext.getTheme();
        if (theme == null) {
            return;
        }
        if ((myContext.getResources()) == null) {
            return;
        }
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(styleId, typedValue, true);
        mUserContentView.setTextColor((myContext.getResources()).getColor(typedValue.resourceId));
    }
}
