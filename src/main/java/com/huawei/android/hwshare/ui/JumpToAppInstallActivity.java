/*
 * Sets up a window with transparent system bars and looks up an app file through
 * ReceiveInfoManager, using the "previewAppInfo" extra. It then opens the package installer on
 * that file's URI and waits for a result. When no URI can be made, or isNotOptbDevice is true, it
 * calls jumpToHidisk and finishes. It also finishes on any installer result other than request 0
 * with result code -1, and whenever it stops.
 */
package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareFileUtils;
import com.huawei.android.hwshare.utils.ShareUiUtils;

public class JumpToAppInstallActivity extends Activity {
    private static final String TAG = "JumpToAppInstallActivity";
    private ReceiveInfoManager helper;

    private void jumpToAppInstall(String appFileIndexs) {
        HwShareLog.logDetail(TAG, "jumpToAppInstall");
        Uri contentUri = ShareFileUtils.getFileUri(appFileIndexs);
        // Either condition skips the installer entirely.
        if (contentUri == null || ShareUiUtils.isNotOptbDevice()) {
            ShareUiUtils.jumpToHidisk((String) null);
            finish();
            return;
        }
        HwShareLog.logDebug(TAG, contentUri.toString());
        openApk(contentUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        HwShareLog.logDetail(TAG, "onActivityResult requestCode : ", Integer.valueOf(requestCode), ",resultCode : ", Integer.valueOf(resultCode));
        // Only request 0 with result code -1 counts as success and keeps the activity open. Any
        // other combination finishes it.
        if (requestCode != 0 || resultCode != -1) {
            HwShareLog.logDetail(TAG, "jump to install failed");
            finish();
        } else {
            HwShareLog.logDetail(TAG, "jump to install success");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail(TAG, "onCreate");
        requestWindowFeature(1);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        this.helper = ReceiveInfoManager.getInstance(this);
        jumpToAppInstall(this.helper.getAppFilePath(IntentUtils.getStringExtraOrNull(getIntent(), "previewAppInfo")));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        HwShareLog.logDetail(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * Every stop finishes the activity, so it never resumes from the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    private void openApk(Uri fileUri) {
        HwShareLog.logDetail(TAG, "start to openApk");
        Intent packageInstallIntent = new Intent("android.intent.action.VIEW");
        // Pinned to one installer package. If that package cannot be found, the
        // ActivityNotFoundException is only logged and this method does not finish the activity.
        packageInstallIntent.setPackage("com.android.packageinstaller");
        packageInstallIntent.addFlags(1);
        packageInstallIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        try {
            startActivityForResult(packageInstallIntent, 0);
        } catch (ActivityNotFoundException e) {
            HwShareLog.logError(TAG, "openApk failed");
        }
    }
}
