/*
 * Hosts a share view that is inflated from the com.huawei.android.instantshare package, and passes
 * incoming share intents to it. dispatchShareIntent handles SEND and SEND_MULTIPLE. It keeps only
 * stream URIs whose real file path lies under /storage, creates the inner view on first need, then
 * hands over the URIs or the text and records a report. handleShareIntent and handleHmShareIntent
 * create the view the same way and then delegate to it. Methods that reach shareView do nothing,
 * or return false, while the view could not be created.
 */
package com.huawei.android.hwshare.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareAppUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class InstantShareContainerView extends LinearLayout {
    private static final String TAG = "InstantShareContainerView";
    /**
     * Replaced on every getInstantShareContext call and used only to inflate the inner view.
     */
    private Context instantShareContext = null;
    /**
     * Stays null when the package context cannot be created or the inflated root is not an
     * InstantshareView; in either case a later ensureShareView tries again.
     */
    private InstantshareView shareView = null;
    private String packageName;
    /**
     * These three flags are set once at construction. The context-only constructor sets all of
     * them to false.
     */
    private final boolean directArrival;
    private final boolean fromThirdShare;
    private final boolean hmFa;

    public InstantShareContainerView(Context context) {
        super(context);
        this.fromThirdShare = false;
        this.hmFa = false;
        this.directArrival = false;
    }

    public InstantShareContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstantShareContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read from the XML attributes, then copied into the inner view when it is created.
        this.fromThirdShare = ShareUtils.isShareFromThird(context, attrs);
        this.hmFa = ShareUtils.isShareHmFa(context, attrs);
        this.directArrival = ShareAppUtils.isShareDirectArrival(context, attrs);
    }

    private void createShareView() {
        if (getInstantShareContext() == null) {
            return;
        }
        // Inflated with the other package's context so its layout resource resolves there;
        // attachToRoot is false, so the view is attached only by addView below.
        View child = LayoutInflater.from(this.instantShareContext).inflate(this.instantShareContext.getResources().getIdentifier("layout_instantshare_main", "layout", "com.huawei.android.instantshare"), this, false);
        if (child instanceof InstantshareView) {
            this.shareView = (InstantshareView) child;
            this.shareView.setShareFromeThird(this.fromThirdShare);
            this.shareView.setShareHmFa(this.hmFa);
            this.shareView.setShareDirectArrival(this.directArrival);
            // packageName is copied at creation, so setPackageName must run before the first
            // ensureShareView to take effect.
            this.shareView.setPackageName(this.packageName);
            addView(this.shareView);
        }
    }

    private void ensureShareView() {
        if (this.shareView == null) {
            createShareView();
        }
    }

    private boolean viewHandlesIntent(Intent intent) {
        if (this.shareView == null) {
            return false;
        }
        return this.shareView.doSetShareDirectArrivalInfo(intent);
    }

    private boolean viewHandlesSpecialIntent(Intent intent) {
        if (this.shareView == null) {
            return false;
        }
        return this.shareView.doSetShareFaInfo(intent);
    }

    private boolean shareSendIntent(Intent actionIntent) {
        Uri uriValue;
        // The stream URI is kept only if isUriAllowed accepts it. A rejected URI is treated as
        // absent, so the text branch is tried next.
        Uri stream = IntentUtils.getUriExtraSafe(actionIntent, "android.intent.extra.STREAM");
        if (isUriAllowed(stream)) {
            uriValue = stream;
        } else {
            uriValue = null;
        }
        String mime = actionIntent.getType();
        String errorTip = IntentUtils.getStringExtraOrNull(actionIntent, "error_info");
        int cloudMinVersion = IntentUtils.getIntExtraSafe(actionIntent, "min_nearby_version", 0);
        CharSequence shareText = IntentUtils.getCharSequenceExtraSafe(actionIntent, "android.intent.extra.TEXT");
        // A file takes priority over text: when both an allowed URI and text are present with a
        // MIME type, only the URI is shared. Both branches need a non-null type.
        if (uriValue != null && mime != null) {
            List<Uri> uris = new ArrayList<>(0);
            uris.add(uriValue);
            ensureShareView();
            shareUris(uris, errorTip, cloudMinVersion);
            DataReport.reportThirdShare("SHARE_FILE_VIA_INTENT", 0);
            return true;
        } else if (shareText == null || mime == null) {
            HwShareLog.logDetail(TAG, "file type not support ");
            return false;
        } else {
            ensureShareView();
            setShareInfo(shareText);
            DataReport.reportThirdShare("SHARE_TEXT_VIA_INTENT", 0);
            return true;
        }
    }

    private Context getInstantShareContext() {
        try {
            // The other package's code and layouts can be loaded. Every call creates a fresh context
            // and replaces the cached one.
            this.instantShareContext = getContext().createPackageContext("com.huawei.android.instantshare",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            return this.instantShareContext;
        } catch (PackageManager.NameNotFoundException e) {
            HwShareLog.logError(TAG, "createPackageContext fail");
            return null;
        }
    }

    private void setShareInfo(CharSequence shareText) {
        if (this.shareView == null) {
            return;
        }
        this.shareView.doSetShareInfoTextThirdShare(shareText);
    }

    public boolean handleShareIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        ensureShareView();
        return viewHandlesIntent(intent);
    }

    public boolean handleHmShareIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        ensureShareView();
        return viewHandlesSpecialIntent(intent);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Opens the URI read-only and finds the file behind the descriptor. It allows the URI only
     * when the canonical path starts with /storage. Any failure leaves filePath empty, so the
     * result is false. Example: /storage/emulated/0/a.jpg passes, while /storage/../data/x
     * canonicalizes to /data/x and is rejected.
     */
    private boolean isUriAllowed(Uri fileUri) {
        if (fileUri == null) {
            HwShareLog.logError(TAG, "uri is null");
            return false;
        }
        Context context = getContext();
        if (context == null) {
            HwShareLog.logError(TAG, "context is null");
            return false;
        }
        String filePath = "";
        // try-with-resources closes the descriptor on every path, including the early returns.
        try (AssetFileDescriptor assetFile = context.getContentResolver().openAssetFileDescriptor(fileUri, "r")) {
            if (assetFile == null) {
                HwShareLog.logWarn(TAG, "assetFileDescriptor is null");
                return false;
            }
            FileDescriptor targetDescriptor = assetFile.getFileDescriptor();
            if (targetDescriptor == null) {
                HwShareLog.logWarn(TAG, "fileDescriptor is null");
                return false;
            }
            // Resolve the real file behind the descriptor through reflection
            Object file = Class.forName("android.os.ParcelFileDescriptor").getMethod("getFile", FileDescriptor.class).invoke(null, targetDescriptor);
            if (file instanceof File) {
                filePath = ((File) file).getCanonicalPath();
            }
        } catch (IOException e) {
            HwShareLog.logError(TAG, "IOException occurred while get source file path");
        } catch (SecurityException e) {
            HwShareLog.logError(TAG, "SecurityException occurred while get source file path");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            HwShareLog.logError(TAG, "Exception occurred while get ParcelFileDescriptor class");
        } catch (IllegalAccessException | InvocationTargetException e) {
            HwShareLog.logError(TAG, "Exception occurred while invoke getFile method");
        }
        // Only files under /storage may be shared
        if (filePath.startsWith("/storage")) {
            return true;
        }
        HwShareLog.logWarn(TAG, "file is not allow to share!");
        return false;
    }

    /**
     * Returns false when there are no stream URIs or none pass the filter. Otherwise it shares
     * only the allowed ones: given 3 URIs with 1 under /storage, it shares and reports 1.
     */
    private boolean shareMultipleIntent(Intent actionIntent) {
        List<Uri> streams = IntentUtils.getUrisExtraSafe(actionIntent, "android.intent.extra.STREAM");
        if (streams == null || streams.isEmpty()) {
            HwShareLog.logDetail(TAG, "no valid uri");
            return false;
        }
        List<Uri> allowedUris = filterAllowedUris(streams);
        if (allowedUris == null || allowedUris.isEmpty()) {
            HwShareLog.logDetail(TAG, "no valid uri");
            return false;
        }
        ensureShareView();
        // No error tip is passed, and the minimum version is 0.
        shareUris(allowedUris, null, 0);
        DataReport.reportThirdShare("SHARE_FILES_VIA_INTENT", allowedUris.size());
        return true;
    }

    /**
     * A null source gives an empty list; the accepted URIs keep their original order.
     */
    private List<Uri> filterAllowedUris(List<Uri> source) {
        if (source == null) {
            return new ArrayList<>();
        }
        List<Uri> filteredUris = new ArrayList<>(source.size());
        for (Uri uri : source) {
            if (isUriAllowed(uri)) {
                filteredUris.add(uri);
            }
        }
        return filteredUris;
    }

    /**
     * Does nothing until the inner view exists, so callers outside the dispatch paths must make
     * sure it has been created.
     */
    public void shareUris(List<Uri> shareUris, String errorTip, int cloudMinVersion) {
        if (this.shareView == null) {
            return;
        }
        this.shareView.doSetShareInfoUrisThirdShare(shareUris, errorTip, cloudMinVersion);
    }

    public void clearShareView() {
        if (this.shareView == null) {
            return;
        }
        this.shareView.startView();
    }

    public void releaseShareView() {
        if (this.shareView == null) {
            return;
        }
        this.shareView.releaseView();
    }

    /**
     * Only the SEND and SEND_MULTIPLE actions are handled; any other action, or a null intent,
     * returns false.
     */
    public boolean dispatchShareIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        HwShareLog.logDetail(TAG, "setShareFileInfo");
        String action = intent.getAction();
        if ("android.intent.action.SEND".equals(action)) {
            return shareSendIntent(intent);
        }
        if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
            return shareMultipleIntent(intent);
        }
        HwShareLog.logDetail(TAG, "share type not support ");
        return false;
    }
}
