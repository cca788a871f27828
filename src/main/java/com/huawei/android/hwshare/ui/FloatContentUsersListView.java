/*
 * Keeps one transfer row per device in a vertical list, keyed by the device id from
 * ShareUtils.getDeviceId. Rows live in one of two containers found after inflation: new rows go to
 * the main one, and rows that finish unsuccessfully move to the failed one. Callers route status,
 * refresh and finish events by device. Events for a device with no row are logged and ignored.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.hwshare.common.NearByDeviceEx;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

import java.util.HashMap;
import java.util.Map;

public class FloatContentUsersListView extends LinearLayout {
    private static final String TAG = "FloatContentUsersListView";

    private LinearLayout mUserListContent;

    private LinearLayout mFailedListContent;

    private LayoutInflater mInflater;

    /**
     * Maps each device id to its row, and every event lookup goes through this map.
     */
    protected Map<String, FloatContentUsersListItemView> mUserListItemsMap = new HashMap<String, FloatContentUsersListItemView>();

    public FloatContentUsersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A device whose row is still unfinished is left alone, so a repeated add does not reset a
     * running transfer. A finished row is taken out of whichever container holds it and replaced
     * by a fresh row that starts with status 108.
     */
    public void addUser(NearByDeviceEx device, IInstantshareWidgetService widgetServiceBinder) {
        if (device == null) {
            HwShareLog.logWarn(TAG, "addUser, device is null");
            return;
        }
        if (mInflater == null) {
            mInflater = LayoutInflater.from(getContext());
        }
        String did = ShareUtils.getDeviceId(device);
        if (mUserListItemsMap.get(did) != null) {
            FloatContentUsersListItemView old = mUserListItemsMap.get(did);
            if (!old.isFinished()) {
                return;
            }
            mUserListContent.removeView(old);
            mFailedListContent.removeView(old);
        }
        // Inflated with attachToRoot false so the row can be set up before addView appends it to
        // the main container.
        View rv = mInflater.inflate(R.layout.lay_out_float_content_user_item, mUserListContent, false);
        // If the layout's root is not an item view, nothing is added and the map keeps any
        // previous entry for the device.
        if (rv instanceof FloatContentUsersListItemView) {
            FloatContentUsersListItemView view = (FloatContentUsersListItemView) rv;
            view.setDevice(device);
            view.setWidgetServiceBinder(widgetServiceBinder);
            view.updateStatus(108, 0);
            mUserListContent.addView(view);
            mUserListItemsMap.put(did, view);
        }
    }

    /**
     * Both containers are looked up once here, and the other methods use them without null checks,
     * so those methods must run after inflation.
     */
    @Override
    protected void onFinishInflate() {
        HwShareLog.logDetail(TAG, "onFinishInflate");
        super.onFinishInflate();
        mUserListContent = (LinearLayout) findViewById(R.id.float_view_content_user_content);
        mFailedListContent = (LinearLayout) findViewById(R.id.float_view_content_user_failed_content);
    }

    public FloatContentUsersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatContentUsersListView(Context context) {
        this(context, null);
    }

    /**
     * Removes the row from both containers because it may be in either, then drops the map entry.
     */
    public void removeUser(NearByDeviceEx device) {
        String did = ShareUtils.getDeviceId(device);
        FloatContentUsersListItemView view = mUserListItemsMap.get(did);
        mUserListContent.removeView(view);
        mFailedListContent.removeView(view);
        mUserListItemsMap.remove(did);
    }

    public void refreshDevice(NearByDeviceEx device, int price) {
        String did = ShareUtils.getDeviceId(device);
        FloatContentUsersListItemView view = mUserListItemsMap.get(did);
        if (view == null) {
            HwShareLog.logDetail(TAG, "device is not in layout");
            return;
        }
        view.refreshDevice(device, price);
    }

    /**
     * Failed rows are detached from both containers before being added to the failed one, because
     * a view that still has a parent cannot be added again. This also moves the row to the end of
     * the failed list. Successful rows stay where they are.
     */
    public void updateFinishedStatus(NearByDeviceEx device, boolean success) {
        if (device == null) {
            HwShareLog.logWarn(TAG, "updateFinishedStatus, device is null");
            return;
        }
        String did = ShareUtils.getDeviceId(device);
        FloatContentUsersListItemView view = mUserListItemsMap.get(did);
        if (view == null) {
            HwShareLog.logWarn(TAG, "updateFinishedStatus: device view is null");
            return;
        }
        view.updateFinishedStatus(success);
        if (!success) {
            mUserListContent.removeView(view);
            mFailedListContent.removeView(view);
            mFailedListContent.addView(view);
        }
    }

    public void updateStatus(NearByDeviceEx device, int status, int price) {
        if (device == null) {
            HwShareLog.logWarn(TAG, "updateStatus, device is null");
            return;
        }
        String did = ShareUtils.getDeviceId(device);
        FloatContentUsersListItemView view = mUserListItemsMap.get(did);
        if (view == null) {
            HwShareLog.logWarn(TAG, "updateStatus, view is null");
            return;
        }
        view.updateStatus(status, price);
    }
}
