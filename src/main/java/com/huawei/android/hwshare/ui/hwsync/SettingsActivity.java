/*
 * Hosts the settings screen. It chooses a big-screen or normal layout, tints or immerses the
 * system bars, sets the toolbar as the action bar and, once the user is unlocked, places
 * HwShareSettingsFragment into content_frame. On tablets and near-square screens it narrows the
 * list container to a width taken from HwColumnSystem. onCreate reports events 22 and 36 on each
 * run, before the toolbar check.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.huawei.android.hwshare.ui.InsetsAwareActivity;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import huawei.android.widget.HwToolbar;
import huawei.android.widget.columnsystem.HwColumnSystem;

public class SettingsActivity extends InsetsAwareActivity {
    private static final String TAG = "SettingsActivity";

    private HwToolbar toolbar;

    private LinearLayout listContainer;

    private boolean bigScreen = false;

    /**
     * Returns false when the USER_SERVICE lookup does not yield a UserManager, so the fragment is
     * then not added.
     */
    private boolean isUserUnlocked() {
        Object userManagerObject = getSystemService(Context.USER_SERVICE);
        if (userManagerObject != null && (userManagerObject instanceof UserManager)) {
            return ((UserManager) userManagerObject).isUserUnlocked();
        }

        return false;
    }

    /**
     * Needs listContainer to be set; onCreate calls this only after finding the container.
     */
    private void adjustListWidth() {
        HwColumnSystem columnSystem = new HwColumnSystem(this.getApplicationContext());
        columnSystem.setColumnType(0);
        int columnCount = columnSystem.getTotalColumnCount();
        // map the total column count to the number of columns the list spans
        if (columnCount == 12) {
            columnCount = 8;
        } else if (columnCount == 8) {
            columnCount = 6;
        } else if (columnCount == 4) {
            columnCount = 4;
        } else {
            // Any other count keeps its value and is used as is.
            HwShareLog.logWarn(TAG, "The number of columnSystem gets an exception.");
        }

        // The width is the chosen number of columns plus one gutter on each side, truncated to
        // int. Example: 12 total columns map to 8; if getColumnWidth(8) is 600.5 and the gutter is
        // 12, then 600.5 + 24 = 624.5 gives 624.
        int needWidth = (int) (columnSystem.getColumnWidth(columnCount) + columnSystem.getGutter() * 2);
        HwShareLog.logDetail(TAG, "needWidth", Integer.valueOf(needWidth));

        ViewGroup.LayoutParams params = listContainer.getLayoutParams();
        params.width = needWidth;
        listContainer.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail(TAG, " create");
        Window window = this.getWindow();
        UiUtil.adaptNotchWindow(this, window, false);

        // Read before the layout choice and reused later for the width adjustment.
        bigScreen = ShareUiUtils.isNearSquareScreen(getApplicationContext(), this);

        if (UiUtil.hasNoDisplayNotch(this) && UiUtil.isLandscape(this)) {
            window.setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
            window.setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        } else {
            ShareUiUtils.setImmersiveWindow(window);
        }

        if (bigScreen || ShareUiUtils.isPcDesktopMode()) {
            setContentView(R.layout.layout_settings_big_screen);
        } else {
            setContentView(R.layout.layout_settings);
        }

        DataReport.reportMsg(22);
        DataReport.reportMsg(36);
        toolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        // Without the toolbar, onCreate stops here: no fragment, no up button and no list width
        // adjustment.
        if (toolbar == null) {
            HwShareLog.logError(TAG, " Layout HwToolbar is null");
            return;
        }

        setActionBar(toolbar);
        boolean isUserUnlcoked2 = isUserUnlocked();
        // A locked user gets the layout without the settings fragment.
        if (isUserUnlcoked2) {
            HwShareLog.logDetail(TAG, "boot completed");
            HwShareSettingsFragment mFragment = new HwShareSettingsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, mFragment).commit();
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);

        listContainer = (LinearLayout) findViewById(R.id.linear_list_container);
        UiUtil.setWindowInsetsListener(this, listContainer, true);
        if (ShareUiUtils.isTabletDevice() || bigScreen) {
            adjustListWidth();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item returns false without reaching the superclass.
        if (item == null) {
            return false;
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Any other id is logged as an error and then passed to the superclass.
        HwShareLog.logError(TAG, "Menu item id error");
        return super.onOptionsItemSelected(item);
    }
}
