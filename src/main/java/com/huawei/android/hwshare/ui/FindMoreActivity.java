package com.huawei.android.hwshare.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;

/**
 * Shows the activity_find_more layout, launched through start, which opens it in a new task,
 * reports the visit and cancels the resolver dialog. onCreate first handles the lock screen, then
 * sets the layout, hides the PC and TV sections when the intent carries "from_fa" as true,
 * installs the toolbar with an up arrow, and makes the window immersive in landscape on
 * non-tablets. The up arrow simply finishes the activity.
 */
public class FindMoreActivity extends InsetsAwareActivity {
    private static final String TAG = "FindMoreActivity";
    private ArrayList<Object> mItems = new ArrayList<>();
    private ArrayList<Object> mSelectedItems = new ArrayList<>();

    public static void start(Context context) {
        // A null context returns before anything is launched, reported or cancelled.
        if (context == null) {
            HwShareLog.logError(TAG, "context is null");
            return;
        }
        Intent intent = new Intent(context, FindMoreActivity.class);
        // Needed because the caller may pass a non-activity context, which cannot start an
        // activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        DataReport.reportLearnMore(27);
        ShareUiUtils.cancelResolverDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail(TAG, "onCreate");
        Object keyguardManager = getSystemService("keyguard");
        // If the keyguard service is not a KeyguardManager, onCreate returns before
        // setContentView, so the window stays without content.
        if (!(keyguardManager instanceof KeyguardManager)) {
            HwShareLog.logError(TAG, "could not get mKeyguardManager");
            return;
        }
        KeyguardManager mKeyguardManager =
                (KeyguardManager) keyguardManager;
        if (mKeyguardManager.isKeyguardLocked()) {
            HwShareLog.logDetail(TAG, "inKeyguardRestrictedInputMode");
            // With a secure lock the window only asks for the keyguard to be dismissed; otherwise
            // it is shown over the lock screen and dismissal is requested directly.
            if (mKeyguardManager.isDeviceSecure()) {
                HwShareLog.logDetail(TAG, "isDeviceSecure");
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                mKeyguardManager.requestDismissKeyguard(this, null);
            }
        }
        setContentView(R.layout.activity_find_more);
        ShareUiUtils.setImmersiveWindow(getWindow());
        UiUtil.adaptNotchWindow(this, getWindow(), false);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra defaults to false, so both sections stay visible unless the caller sets
            // it.
            boolean isFromFA = intent.getBooleanExtra("from_fa", false);
            LinearLayout pcLayout = findViewById(R.id.pc_layout);
            LinearLayout tvLayout = findViewById(R.id.tv_layout);
            if (isFromFA) {
                pcLayout.setVisibility(View.GONE);
                tvLayout.setVisibility(View.GONE);
            }
        }

        HwToolbar toolbar = findViewById(R.id.hwtoolbar);
        toolbar.setTitle(getResources().getString(R.string.enable_huawei_share));
        setActionBar(toolbar);
        // Without an action bar the up arrow and the landscape immersive setup are both skipped.
        if (getActionBar() == null) {
            return;
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Only non-tablet devices in landscape hide the status bar; tablets and portrait keep the
        // normal system bars.
        if (UiUtil.isLandscape(this) && !ShareUiUtils.isTabletDevice()) {
            View decorView = getWindow().getDecorView();
            if (decorView == null) {
                HwShareLog.logError(TAG, "decorView is null");
                return;
            }
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as not handled.
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            HwShareLog.logDetail(TAG, "back press ,finish");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
