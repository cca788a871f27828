/*
 * Shows share content in a bottom sheet over a background tinted with emui_mask_thin, using
 * activity_third_fa. On every resume it hands the current intent to the share container view
 * through handleHmShareIntent. A missing intent just finishes; a rejected one shows a toast and
 * then finishes. onCreate wires outside taps to collapse the sheet, adjusts the window and starts
 * a spring animation on the sheet height. onStop releases the share view.
 */
package com.huawei.android.hwshare.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.animation.SpringAnimator;
import app.animation.SpringProperty;

import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.uikit.hwbottomsheet.widget.a_2;
import com.huawei.uikit.phone.hwbottomsheet.widget.HwBottomSheet;

import huawei.android.widget.columnsystem.HwColumnSystem;

public class ThirdShareFaActivity extends InsetsAwareActivity {
    private static final String TAG = "ThirdShareFaActivity";

    private FrameLayout mainContent;

    private LinearLayout contentLayout;

    private InstantShareContainerView instantShareView;

    private HwBottomSheet bottomSheet;

    /**
     * Receives the bottom sheet's state changes once onCreate registers it.
     */
    private a_2.b_2 sheetCallback = new BottomSheetStateListener(this);

    RelativeLayout backgroundLayout;

    /**
     * Used by both backgroundLayout and mainContent; it does nothing if the sheet is not bound
     * yet.
     */
    private View.OnClickListener clickListener = view -> {
        HwShareLog.logDetail(TAG, "onClick");
        if (bottomSheet != null) {
            bottomSheet.setSheetState(a_2.c_2.COLLAPSED);
        }
    };

    private void setSheetWidth(View sheetInnerView) {
        HwColumnSystem columnSystem = new HwColumnSystem(getApplicationContext());
        columnSystem.setColumnType(0);
        ViewGroup.LayoutParams layoutParams = sheetInnerView.getLayoutParams();
        // Width equals six columns plus two gutters of column type 0. With a 600 px six-column
        // width and 24 px gutters that is 648 px.
        int landWidth = (int) (columnSystem.getColumnWidth(6) + 2 * columnSystem.getGutter());
        layoutParams.width = landWidth;
        HwShareLog.logDetail(TAG, "landWidth:", landWidth);
        // The width lands in the sheet's params even when this is skipped. updateViewLayout
        // re-requests layout and needs the sheet to be a child of backgroundLayout.
        if (backgroundLayout != null) {
            backgroundLayout.updateViewLayout(sheetInnerView, layoutParams);
        }
    }

    private void updateLayout() {
        setSheetWidth(bottomSheet);
    }

    @Override
    public void finish() {
        super.finish();
        if (backgroundLayout != null) {
            // Called after super.finish; color 0 makes the background fully transparent as the
            // window goes away.
            backgroundLayout.setBackgroundColor(0);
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
        ShareUiUtils.setWindowSideMode(windowConfig);
        // The side mode and non-fullscreen flags are applied again on each configuration change to
        // match onCreate.
        windowConfig.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowConfig.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Only landscape, tablet or near-square screens get a recomputed sheet width.
        if (UiUtil.isLandscape(getApplicationContext())
                || ShareUiUtils.isTabletDevice()
                || ShareUiUtils.isNearSquareScreen(getApplicationContext(), this)) {
            updateLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_fa);
        mainContent = findViewById(R.id.mainContent);
        contentLayout = findViewById(R.id.layout_content);
        setRingArea(contentLayout);
        instantShareView = findViewById(R.id.instantshare_view_fa);
        bottomSheet = findViewById(R.id.sliding_layout);
        backgroundLayout = findViewById(R.id.third_backgroung_layout);
        // Taps on the tinted background or on mainContent go to clickListener and collapse the
        // sheet.
        backgroundLayout.setBackgroundColor(getApplicationContext().getColor(R.color.emui_mask_thin));
        backgroundLayout.setOnClickListener(clickListener);
        mainContent.setOnClickListener(clickListener);
        Window windowCreate = getWindow();
        // A null window ends setup here, before the sheet callback and spring animation are set
        // up.
        if (windowCreate == null) {
            HwShareLog.logWarn(TAG, "windowCreate null");
            return;
        }
        ShareUiUtils.setWindowSideMode(windowCreate);
        ShareUiUtils.setTransparentSystemBars(windowCreate);
        windowCreate.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (UiUtil.isLandscape(getApplicationContext())
                || ShareUiUtils.isTabletDevice()
                || ShareUiUtils.isNearSquareScreen(getApplicationContext(), this)) {
            updateLayout();
        }

        bottomSheet.a(sheetCallback);
        int peekHeightExpanded = getResources().getDimensionPixelSize(R.dimen.hwbottomsheet_height);
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.hwbottomsheet_fill_height);
        // Spring animation of the sheet height property, passing the hwbottomsheet_height and
        // hwbottomsheet_fill_height pixel sizes.
        new SpringAnimator(
                        bottomSheet, SpringProperty.SHEET_HEIGHT, 200.0f, 20.0f, peekHeightExpanded, maxHeight, 0.0f)
                .start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the next onResume processes this one.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        // onPause and onRestart only forward to the superclass.
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // handleIntent runs before super.onResume, so a rejected intent triggers finish within
        // this resume.
        handleIntent();
        super.onResume();
    }

    @Override
    protected void onStop() {
        HwShareLog.logDetail(TAG, "onStop");
        if (instantShareView != null) {
            instantShareView.releaseShareView();
        }
        super.onStop();
    }

    private void exitActivity() {
        // A null intent makes any further onResume exit immediately instead of handling the same
        // intent again.
        setIntent(null);
        finish();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null || instantShareView == null) {
            exitActivity();
            return;
        }

        if (!instantShareView.handleHmShareIntent(intent)) {
            Toast.makeText(this, R.string.unsupport_fa_tip, Toast.LENGTH_LONG).show();
            exitActivity();
            return;
        }
        instantShareView.clearShareView();
    }
}
