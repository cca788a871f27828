/*
 * Shows the share panel as a bottom sheet over a dimmed background for ACTION_SEND and
 * ACTION_SEND_MULTIPLE intents from other apps. onCreate wires up the layout, widens the sheet on
 * landscape, tablet or near-square screens, starts a spring animation on the sheet height and
 * gives the container view the sharing package name. Each onResume runs handleIntent, which hands
 * the current intent to InstantShareContainerView. Any other action, or an intent the container
 * rejects, clears the intent and finishes. onNewIntent only stores the new intent for the next
 * onResume, and onStop releases the share view.
 */
package com.huawei.android.hwshare.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.animation.SpringAnimator;
import app.animation.SpringProperty;

import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.uikit.hwbottomsheet.widget.a_2;
import com.huawei.uikit.phone.hwbottomsheet.widget.HwBottomSheet;

import huawei.android.widget.columnsystem.HwColumnSystem;

/*
 * 3rd分享文件主页面
 */
public class ThirdShareActivity extends InsetsAwareActivity {
    private static final String TAG = "ThirdShareActivity";

    private InstantShareContainerView shareContainerView;

    private HwBottomSheet bottomSheet;

    private LinearLayout contentLayout;

    /**
     * Registered on the sheet in onCreate; the listener holds this activity.
     */
    private a_2.b_2 sheetCallback = new ThirdShareActivityPanelListener(this);

    RelativeLayout backgroundLayout;

    private void setLandscapeWidth(View view) {
        HwColumnSystem hwColumnSystem = new HwColumnSystem(getApplicationContext());
        hwColumnSystem.setColumnType(0);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width is six columns plus two gutters; for example, a 300 px column width and a 24
        // px gutter give 348 px.
        params.width = (int) (hwColumnSystem.getColumnWidth(6)
                + hwColumnSystem.getGutter() * 2);
        HwShareLog.logDetail(TAG, "landWidth:", params.width);

        if (backgroundLayout != null) {
            // updateViewLayout requires the view to be a direct child of backgroundLayout.
            backgroundLayout.updateViewLayout(view, params);
        }
    }

    private void applyLandscapeWidth() {
        setLandscapeWidth(bottomSheet);
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the dim mask once the activity starts finishing.
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        HwShareLog.logDetail(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        Window windowConfig = getWindow();
        if (windowConfig == null) {
            HwShareLog.logWarn(TAG, "windowConfig is null");
            return;
        }
        // The window modes are applied again after each configuration change: fullscreen is
        // cleared and not-fullscreen is forced.
        ShareUiUtils.setWindowSideMode(windowConfig);
        windowConfig.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowConfig.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Same three cases as in onCreate.
        if (UiUtil.isLandscape(getApplicationContext())
                    || ShareUiUtils.isTabletDevice() || ShareUiUtils.isNearSquareScreen(getApplicationContext(), this)) {
            applyLandscapeWidth();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hwbottomsheet);

        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        setRingArea(contentLayout);

        shareContainerView = (InstantShareContainerView) findViewById(R.id.instantshare_view);

        bottomSheet = (HwBottomSheet) findViewById(R.id.sliding_layout);

        backgroundLayout = (RelativeLayout) findViewById(R.id.third_backgroung_layout);
        backgroundLayout.setBackgroundColor(getApplicationContext().getColor(R.color.emui_mask_thin));
        // A tap outside the sheet collapses it through backgroundClickListener.
        backgroundLayout.setOnClickListener(backgroundClickListener);

        Window windowCreate = getWindow();
        // Without a window, the setup below is skipped: no sheet callback, no animation and no
        // package name.
        if (windowCreate == null) {
            HwShareLog.logWarn(TAG, "windowCreate null");
            return;
        }
        ShareUiUtils.setWindowSideMode(windowCreate);
        ShareUiUtils.setTransparentSystemBars(windowCreate);
        windowCreate.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        if (UiUtil.isLandscape(getApplicationContext())
            || ShareUiUtils.isTabletDevice() || ShareUiUtils.isNearSquareScreen(getApplicationContext(), this)) {
            applyLandscapeWidth();
        }

        bottomSheet.a(sheetCallback);
        int bottomSheetHeight = getResources().getDimensionPixelSize(R.dimen.hwbottomsheet_height);
        int bottomSheetFillHeight = getResources().getDimensionPixelSize(R.dimen.hwbottomsheet_fill_height);
        // Animates SHEET_HEIGHT with the two dimension resources read above.
        SpringAnimator animation = new SpringAnimator(bottomSheet,
            SpringProperty.SHEET_HEIGHT, 200.0f, 20.0f, bottomSheetHeight, bottomSheetFillHeight, 0.0f);
        animation.start();
        String packageName = ShareAppUtils.getSharingPackageName(this);
        // A failed lookup is only logged; the empty or "null" name is still passed on.
        if (TextUtils.isEmpty(packageName) || "null".equalsIgnoreCase(packageName)) {
            HwShareLog.logWarn(TAG, "Third file activity get package name fail.");
        }
        shareContainerView.setPackageName(packageName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent must return the new intent, because handleIntent reads it in the next
        // onResume.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The intent is handled before super.onResume, on every resume and not only the first.
        handleIntent();
        super.onResume();
    }

    @Override
    protected void onStop() {
        HwShareLog.logDetail(TAG, "onStop");
        if (shareContainerView != null) {
            // The view is released on every stop; the next onResume dispatches the intent to it
            // again.
            shareContainerView.releaseShareView();
        }
        super.onStop();
    }

    private void clearIntentAndFinish() {
        // Clearing the intent makes any later handleIntent call find null and finish again.
        setIntent(null);
        finish();
    }

    private void handleIntent() {
        Intent shareIntent = getIntent();
        if (shareIntent == null || shareContainerView == null) {
            clearIntentAndFinish();
            return;
        }
        String action = shareIntent.getAction();
        HwShareLog.logDetail(TAG, "action = ", action);
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // An accepted intent clears the container's old view state; a rejected one shows a
            // toast and closes.
            if (shareContainerView.dispatchShareIntent(shareIntent)) {
                shareContainerView.clearShareView();
            } else {
                Toast.makeText(this, R.string.hw_share_third_invalid_file, Toast.LENGTH_LONG).show();
                clearIntentAndFinish();
            }
        } else {
            clearIntentAndFinish();
        }
    }

    private View.OnClickListener backgroundClickListener = view -> {
        HwShareLog.logDetail(TAG, "onClick");
        if (bottomSheet != null) {
            // Collapses the sheet instead of finishing directly.
            bottomSheet.setSheetState(a_2.c_2.COLLAPSED);
        }
    };
}
