/*
 * Shows share content inside a bottom sheet over a background tinted with the emui_mask_thin
 * color. onCreate binds the views, makes taps outside the sheet collapse it, adjusts the window
 * and starts a spring animation on the sheet height. Each onResume passes the current intent to
 * the share container view through handleShareIntent. A missing intent finishes the activity; a
 * rejected one shows a toast first. onStop releases the share view.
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

public class ThirdShareDirectArrivalActivity extends InsetsAwareActivity {
    private static final String TAG = "ThirdShareDirectArrivalActivity";

    private FrameLayout mainContent;

    private LinearLayout contentLayout;

    private InstantShareContainerView instantShareView;

    private HwBottomSheet bottomSheet;

    /**
     * Registered on the bottom sheet in onCreate to receive its state changes.
     */
    private a_2.b_2 sheetCallback = new ThirdShareDirectArrivalPanelListener(this);

    RelativeLayout backgroundLayout;

    /**
     * Shared by the background and the main content, so a tap on either collapses the sheet.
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
        // Six columns plus two gutters of column type 0. For example, a 600 px six-column width
        // and 24 px gutters give 648 px.
        int landWidth = (int) (columnSystem.getColumnWidth(6) + 2 * columnSystem.getGutter());
        layoutParams.width = landWidth;
        HwShareLog.logDetail(TAG, "landWidth:", landWidth);
        // The width is written into the sheet's own params either way. updateViewLayout also
        // requests a new layout and requires backgroundLayout to be the sheet's parent.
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
            // Runs after super.finish and sets the background to color 0, removing the tint while
            // the window closes.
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
        // Re-applies the side mode and non-fullscreen flags on every configuration change, as
        // onCreate does.
        windowConfig.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowConfig.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // The sheet width is recomputed only under these conditions; otherwise the sheet keeps its
        // current params.
        if (UiUtil.isLandscape(getApplicationContext())
                || ShareUiUtils.isTabletDevice()
                || ShareUiUtils.isNearSquareScreen(getApplicationContext(), this)) {
            updateLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_direct_arrival);
        mainContent = findViewById(R.id.mainContent);
        contentLayout = findViewById(R.id.layout_content);
        setRingArea(contentLayout);
        instantShareView = findViewById(R.id.instantshare_view_da);
        bottomSheet = findViewById(R.id.sliding_layout);
        backgroundLayout = findViewById(R.id.third_backgroung_layout);
        backgroundLayout.setBackgroundColor(getApplicationContext().getColor(R.color.emui_mask_thin));
        backgroundLayout.setOnClickListener(clickListener);
        mainContent.setOnClickListener(clickListener);

        Window windowCreate = getWindow();
        // Returning here also skips registering the sheet callback and starting the spring
        // animation below.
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
        // Spring animation on the sheet height property, given the hwbottomsheet_height and
        // hwbottomsheet_fill_height sizes in pixels.
        new SpringAnimator(
                        bottomSheet, SpringProperty.SHEET_HEIGHT, 200.0f, 20.0f, peekHeightExpanded, maxHeight, 0.0f)
                .start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so the onResume that follows handles it instead of the one that
        // started the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // The intent is handled before super.onResume, so a rejected intent already calls finish
        // during this resume.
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
        // Clearing the intent makes any later onResume see null and exit again rather than
        // re-handle the old intent.
        setIntent(null);
        finish();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null || instantShareView == null) {
            exitActivity();
            return;
        }

        if (!instantShareView.handleShareIntent(intent)) {
            Toast.makeText(this, R.string.unsupport_fa_tip, Toast.LENGTH_LONG).show();
            exitActivity();
            return;
        }
        instantShareView.clearShareView();
    }
}
