package com.huawei.android.hwshare.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.hwshare.common.IntentUtils;
import com.huawei.android.hwshare.common.ShareUtils;
import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.DataReport;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;
import com.huawei.nearbysdk.DTCP.fileinfo.BaseFilePreviewInfo;
import com.huawei.nearbysdk.DTCP.fileinfo.MediaPreviewInfo;

import huawei.android.widget.ScrollView;

import java.text.NumberFormat;

public class PreviewInfoActivity extends Activity implements ReceiveInfoManager.ReceiveResultCallback {
    private static final String TAG = "PreviewInfoActivity";

    /**
     * Alpha of the stacked overlap thumbnail while only the preview is shown; initProgressView
     * lowers it to RECEIVING_OVERLAP_IMAGE_ALPHA once a progress ring sits on top.
     */
    private static final float PREVIEW_IMAGE_ALPHA = 0.3f;

    /**
     * Applied by initProgressView to the main preview image and the media icon under the progress
     * ring.
     */
    private static final float RECEIVING_PREVIEW_IMAGE_ALPHA = 0.2f;

    private static final float RECEIVING_OVERLAP_IMAGE_ALPHA = 0.1f;

    /**
     * Height-to-width ratio of the preview images in landscape; a 900 px wide image becomes 450 px
     * tall.
     */
    private static final float LAND_RATIO = 0.5f;

    /**
     * Height-to-width ratio outside landscape; a 900 px wide image becomes (int)(900 * 0.6666667)
     * = 600 px tall.
     */
    private static final float NORMAL_RATIO = 0.6666667f;

    /**
     * Width fraction of the overlap image and its back shape relative to the main image; 900 px
     * becomes 810 px.
     */
    private static final float OVERLAP_RATIO = 0.9f;

    /**
     * Milliseconds used both as the animation interval passed to setProgress and as the delay
     * before finish in onFinish.
     */
    private static final long PROGRESS_INTERVAL = 300;

    /**
     * Above this file count parseMediaInfo is skipped, so no media type flag is set and the text
     * falls back to the generic file-count wording.
     */
    private static final int MAX_TOTAL_NUM_FOR_PREVIEW = 500;

    /**
     * Read once in onCreate and reused when the accept dialog's window is set up.
     */
    private boolean wideColorGamut;

    private RelativeLayout mPreviewContainer;

    private View mContentLayout;

    private ScrollView mPreviewScroll;

    private TextView mProgressValue;

    private RoundImagerView mPreviewImage;

    private ImageView mOverlapImage;

    private ImageView mOverlapBackShape;

    private TextView mPreviewInfoText;

    private EclipseProgressBar mProgressBar;

    private LayoutInflater mInflater;

    private AlertDialog mAcceptDialog;

    private AlertDialog mReceivingDialog;

    private AlertDialog mImportDialog;

    private AlertDialog mCancelImportDialog;

    /**
     * Created in onCreate on the main thread, so runnables posted to it run where views may be
     * changed.
     */
    private android.os.Handler mHandler;

    private String mSenderName;

    private String mFileSizeText;

    private Bitmap mThumbnailBitmap;

    /**
     * Looked up by session id in onCreate; a null value makes parsePreviewInfo finish the
     * activity.
     */
    private BaseFilePreviewInfo mPreviewInfo;

    private ReceiveInfoManager mSessionManager;

    private HomeKeyReceiver mHomeKeyReceiver;

    private DialogInterface.OnClickListener mAcceptPositiveListener;

    private DialogInterface.OnClickListener mAcceptNegativeListener;

    private DialogInterface.OnDismissListener mAcceptDismissListener;

    private DialogInterface.OnClickListener mReceivingPositiveListener;

    private DialogInterface.OnClickListener mReceivingNegativeListener;

    private DialogInterface.OnDismissListener mReceivingDismissListener;

    private DialogInterface.OnClickListener mImportPositiveListener;

    private DialogInterface.OnClickListener mImportNegativeListener;

    private DialogInterface.OnDismissListener mImportDismissListener;

    private DialogInterface.OnClickListener mCancelImportPositiveListener;

    private DialogInterface.OnClickListener mCancelImportNegativeListener;

    private DialogInterface.OnDismissListener mCancelImportDismissListener;

    /**
     * At most one of these three flags is true; all false means the accept preview is current.
     * setDialogState is the only writer.
     */
    private boolean mIsShowReceivingDialog;

    private boolean mIsShowImportDialog;

    private boolean mIsShowCancelImportDialog;

    /**
     * Content type flags set by parsePreviewInfo and parseMediaInfo; at most one of the five is
     * true, and all stay false for a media preview with more than MAX_TOTAL_NUM_FOR_PREVIEW files.
     */
    private boolean mIsAppType;

    private boolean mIsFileType;

    private boolean mIsMixedType;

    private boolean mIsImageType;

    private boolean mIsVideoType;

    /**
     * Total from the preview info; mImageCount and mVideoCount are filled only for media previews
     * within the count limit.
     */
    private int mFileCount;

    private int mImageCount;

    private int mVideoCount;

    private ImageView mPreviewBack;

    private ImageView mMediaBack;

    private ImageView mBackShape;

    private ImageView mMediaIcon;

    private ImageView mAppImage;

    /**
     * Taken from the intent extra and passed to every manager notify call; it may be null when the
     * extra is absent.
     */
    private String mSessionId;

    /**
     * Last import progress seen by onSuccessProgress; replayed when the user backs out of the
     * cancel-import confirmation.
     */
    private int mLastProgress;

    /**
     * Gives the cancel-import dialog its static body, so mCancelImportDialog must already be
     * created by showCancelImportDialog. Without an inflater the activity finishes instead.
     */
    private void initCancelImportView() {
        if (mInflater == null) {
            HwShareLog.error(TAG, "Init cancel import view return null !");
            finish();
            return;
        }
        mCancelImportDialog.setView(mInflater.inflate(R.layout.layout_cancel_import_dialog, null));
    }

    /**
     * The dialog builders read these fields when a dialog is built, so this must run in onCreate
     * before any show method. Each dialog gets its own positive, negative and dismiss listener.
     */
    private void initListeners() {
        mAcceptPositiveListener = new AcceptClickListener();
        mAcceptNegativeListener = new AcceptRejectListener();
        mAcceptDismissListener = new AcceptDismissListener();

        mReceivingPositiveListener = new PreviewExitListener();
        mReceivingNegativeListener = new PreviewHideListener();
        mReceivingDismissListener = new PreviewDismissListener();

        mImportPositiveListener = new ImportAcceptListener();
        mImportNegativeListener = new ImportRejectListener();
        mImportDismissListener = new ImportDismissListener();

        mCancelImportPositiveListener = new CancelImportAcceptListener();
        mCancelImportNegativeListener = new CancelImportRejectListener();
        mCancelImportDismissListener = new CancelImportDismissListener();
    }

    /**
     * Picks the current dialog from the flags in the same priority as the rest of the class,
     * falling back to the accept dialog, and reapplies its window's current attributes after a
     * configuration change.
     */
    private void applyDialogWindowAttributes() {
        AlertDialog alertDialog;
        if (mIsShowReceivingDialog) {
            alertDialog = mReceivingDialog;
        } else if (mIsShowImportDialog) {
            alertDialog = mImportDialog;
        } else if (mIsShowCancelImportDialog) {
            alertDialog = mCancelImportDialog;
        } else {
            alertDialog = mAcceptDialog;
        }

        if (alertDialog == null) {
            return;
        }

        WindowManager.LayoutParams windowParams = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setAttributes(windowParams);
    }

    /**
     * Fills the preview area of the dialog built last. File content and the import dialog hide the
     * preview entirely; app content shows the app icon; video shows the media background and icon;
     * images only get the thumbnail.
     */
    private void updatePreviewImage() {
        if (mIsFileType || mIsShowImportDialog) {
            mPreviewContainer.setVisibility(View.GONE);
            mPreviewImage.setVisibility(View.GONE);
            mBackShape.setVisibility(View.GONE);
            return;
        }
        if (mIsAppType) {
            showAppIcon();
        } else if (mIsVideoType) {
            mMediaBack.setVisibility(View.VISIBLE);
            mMediaIcon.setVisibility(View.VISIBLE);
            mMediaBack.setImageDrawable(getResources().getDrawable(R.drawable.media_back, getTheme()));
        } else {
            HwShareLog.info(TAG, "show imageType or mediaType");
        }
        // The thumbnail may be null when the preview carried none or it failed to decode, which
        // leaves both views without a bitmap.
        mPreviewImage.setImageBitmap(mThumbnailBitmap);
        mOverlapImage.setImageBitmap(mThumbnailBitmap);
    }

    /**
     * Sizes every preview image to the scroll view width once it is known. Returns early unless
     * inflatePreviewView has bound all the views, for example on the cancel-import path.
     */
    private void initImageViewSizes() {
        if (mPreviewImage == null || mPreviewBack == null || mMediaBack == null || mBackShape == null || mOverlapImage == null || mOverlapBackShape == null || mPreviewScroll == null) {
            HwShareLog.warn(TAG, "initImageViewWidthAndHeight return");
            return;
        }
        // Deferred to a later main-thread message so the scroll view has had a chance to be
        // measured; before the first measure getMeasuredWidth returns 0.
        mPreviewScroll.post(() -> {
            final int widthOffset = getResources().getDimensionPixelOffset(R.dimen.dialog_padding_start_and_end);
            // Usable width is the scroll width minus the dialog side padding; for example 1000 -
            // 100 = 900 px, which sizes the main images to 900 px and the overlap pair to 810 px.
            int realWidth = mPreviewScroll.getMeasuredWidth() - widthOffset;
            HwShareLog.info(TAG, "realWidth = ", realWidth);
            resizeImageView(mPreviewImage, realWidth, false);
            resizeImageView(mMediaBack, realWidth, false);
            resizeImageView(mBackShape, realWidth, false);
            resizeImageView(mPreviewBack, realWidth, false);
            resizeImageView(mOverlapImage, realWidth, true);
            resizeImageView(mOverlapBackShape, realWidth, true);
            if (mPreviewInfoText != null) {
                // Posted again on the text view so the scroll to the bottom runs after the resized
                // views have been laid out.
                mPreviewInfoText.post(() -> mPreviewScroll.fullScroll(ScrollView.FOCUS_DOWN));
            }
        });
    }

    /**
     * Moves the overlap image and its back shape down by an orientation-specific top margin. The
     * params objects are changed in place; resizeImageView later calls setLayoutParams on both
     * views.
     */
    private void adjustOverlapMargins() {
        if (mOverlapImage == null || mOverlapBackShape == null) {
            return;
        }
        int marginTop = UiUtil.isLandscape(this)
                ? getResources().getDimensionPixelSize(R.dimen.overlap_image_land_margin_top)
                : getResources().getDimensionPixelSize(R.dimen.overlap_image_margin_top);
        ViewGroup.LayoutParams backParams = mOverlapImage.getLayoutParams();
        if (backParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) backParams).setMargins(0, marginTop, 0, 0);
        }
        ViewGroup.LayoutParams backShapeParams = mOverlapBackShape.getLayoutParams();
        if (backShapeParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) backShapeParams).setMargins(0, marginTop, 0, 0);
        }
    }

    /**
     * Pads the content top by an orientation-specific amount to make room for the overlap images
     * stacked above it.
     */
    private void adjustContentPadding() {
        if (mContentLayout == null) {
            return;
        }
        int paddingTop = UiUtil.isLandscape(this)
                ? getResources().getDimensionPixelSize(R.dimen.overlap_image_land_padding_top)
                : getResources().getDimensionPixelSize(R.dimen.overlap_image_padding_top);
        mContentLayout.setPadding(0, paddingTop, 0, 0);
    }

    /**
     * Shows a second, faded copy of the thumbnail behind the first when more than one media item
     * is shared, then shifts the content, overlap margins and media icon to fit it.
     */
    private void updateOverlapLayout() {
        if (!shouldShowOverlap()) {
            return;
        }
        mOverlapImage.setVisibility(View.VISIBLE);
        mOverlapImage.setAlpha(PREVIEW_IMAGE_ALPHA);
        mOverlapBackShape.setVisibility(View.VISIBLE);
        adjustContentPadding();
        adjustOverlapMargins();
        if (mMediaIcon != null) {
            int marginLeft = getResources().getDimensionPixelSize(R.dimen.overlap_media_icon_margin_side);
            ViewGroup.LayoutParams mediaParams = mMediaIcon.getLayoutParams();
            if (mediaParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) mediaParams).setMargins(marginLeft, 0, 0, 0);
            }
        }
    }

    /**
     * Inflates a fresh preview layout and rebinds all preview view fields to it, so those fields
     * always point at the views of the dialog built last. updatePreviewImage, updateOverlapLayout
     * and initProgressView depend on this and must run after it. Without an inflater the activity
     * finishes and null is returned.
     */
    private View inflatePreviewView() {
        if (mInflater == null) {
            HwShareLog.info(TAG, "initPreviewInfoView return null !");
            finish();
            return null;
        }
        View layout = mInflater.inflate(R.layout.layout_previewinfo_display_content, null);
        mPreviewImage = (RoundImagerView) layout.findViewById(R.id.previe_image);
        mPreviewContainer = (RelativeLayout) layout.findViewById(R.id.preview_container);
        mOverlapImage = (ImageView) layout.findViewById(R.id.overlap_image);
        mOverlapBackShape = (ImageView) layout.findViewById(R.id.overlap_back_shape);
        mContentLayout = layout.findViewById(R.id.content_layout);
        mPreviewScroll = (ScrollView) layout.findViewById(R.id.preview_scroll);
        mPreviewInfoText = (TextView) layout.findViewById(R.id.preview_info);
        mPreviewBack = (ImageView) layout.findViewById(R.id.preview_back);
        mMediaBack = (ImageView) layout.findViewById(R.id.media_back);
        mBackShape = (ImageView) layout.findViewById(R.id.back_shape);
        mMediaIcon = (ImageView) layout.findViewById(R.id.media_icon);
        mAppImage = (ImageView) layout.findViewById(R.id.app_image);
        return layout;
    }

    /**
     * Copies size, count and sender from the preview info and derives the content type. Anything
     * that is not a MediaPreviewInfo is treated as plain files and gets no thumbnail.
     */
    private void parsePreviewInfo() {
        if (mPreviewInfo == null) {
            finish();
            return;
        }
        mFileSizeText = Formatter.formatFileSize(this, mPreviewInfo.getFileSize());
        mFileCount = mPreviewInfo.getFileNum();
        mSenderName = mPreviewInfo.getSender();
        if (!(mPreviewInfo instanceof MediaPreviewInfo)) {
            HwShareLog.warn(TAG, "mPreviewInfo is fileType");
            mIsFileType = true;
            return;
        }
        MediaPreviewInfo mediaPreviewInfo = (MediaPreviewInfo) mPreviewInfo;
        if (mediaPreviewInfo.getThumbnail() != null) {
            byte[] thumbnail = mediaPreviewInfo.getThumbnail();
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, leaving
            // mThumbnailBitmap null.
            mThumbnailBitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        }
        // With more than 500 files the type counts are not read, so the thumbnail is kept but the
        // wording falls back to the generic file text.
        if (mFileCount > MAX_TOTAL_NUM_FOR_PREVIEW) {
            return;
        }
        parseMediaInfo(mediaPreviewInfo);
    }

    /**
     * True for non-app media with at least two files outside the import dialog; for example three
     * images on the accept dialog gives true, one image gives false.
     */
    private boolean shouldShowOverlap() {
        return !mIsFileType && !mIsAppType && mFileCount > 1 && !mIsShowImportDialog;
    }

    /**
     * Replaces the photo-style preview with the app icon, using the app_default drawable when no
     * thumbnail exists. The icon is made visible only outside the receiving dialog.
     */
    private void showAppIcon() {
        mPreviewImage.setVisibility(View.GONE);
        mBackShape.setVisibility(View.GONE);
        if (!mIsShowReceivingDialog) {
            mAppImage.setVisibility(View.VISIBLE);
            if (mThumbnailBitmap != null) {
                mAppImage.setImageBitmap(mThumbnailBitmap);
            } else {
                mAppImage.setImageDrawable(getResources().getDrawable(R.drawable.app_default, getTheme()));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwShareLog.info(TAG, "onConfigurationChanged is land screen:", UiUtil.isLandscape(this));
        applyDialogWindowAttributes();
        if (!mIsShowCancelImportDialog) {
            updateOverlapLayout();
            initImageViewSizes();
        }
        updateProgressBarSize();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wideColorGamut = getResources().getConfiguration().isScreenWideColorGamut();
        HwShareLog.info(TAG, "wide color", wideColorGamut);
        if (wideColorGamut) {
            ShareUiUtils.setWideColorMode(getWindow());
        }
        mHandler = new android.os.Handler();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ShareUiUtils.setTransparentSystemBars(getWindow());
        mHomeKeyReceiver = new HomeKeyReceiver();
        // The system sends this broadcast with a reason extra that HomeKeyReceiver inspects. It is
        // registered before the intent check so that onDestroy's unregister always matches a
        // registration.
        IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(mHomeKeyReceiver, homeFilter);

        mSessionManager = ReceiveInfoManager.getInstance(this);
        // Routes progress and result callbacks from the manager to this activity until onDestroy
        // clears it.
        mSessionManager.setReceiveCallback(this);
        initListeners();

        mInflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A value of -1 means the extra is absent. The checks below give previewProgress priority,
        // then importProgress, then cancelImport, and otherwise show the accept preview.
        int previewProgress = IntentUtils.getIntExtraSafe(intent, "previewProgress", -1);
        int importProgress = IntentUtils.getIntExtraSafe(intent, "importProgress", -1);
        boolean cancelImport = IntentUtils.getBooleanExtraSafe(intent, "cancelImport", false);
        mSessionId = IntentUtils.getStringExtraOrNull(intent, "previewSessionID");
        mPreviewInfo = mSessionManager.getPreviewInfo(mSessionId);
        // Must run before any dialog is built, because the dialog text and preview images are
        // chosen from the flags it sets.
        parsePreviewInfo();
        if (previewProgress != -1) {
            // The flag is set before the dialog is built so buildInfoText and showAppIcon pick the
            // receiving variants.
            setDialogState(true, false, false);
            showReceivingDialog();
            updateProgress(previewProgress);
        } else if (importProgress != -1) {
            setDialogState(false, true, false);
            showImportDialog();
            // Going through onSuccessProgress also stores the value in mLastProgress for a later
            // return from the cancel confirmation.
            onSuccessProgress(importProgress);
        } else if (cancelImport) {
            setDialogState(false, false, true);
            showCancelImportDialog();
        } else {
            showPreviewDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down every dialog, the home-key receiver and the manager callback so the singleton
        // manager stops calling into this destroyed activity.
        if (mAcceptDialog != null) {
            mAcceptDialog.dismiss();
            mAcceptDialog = null;
        }
        if (mReceivingDialog != null) {
            mReceivingDialog.dismiss();
            mReceivingDialog = null;
        }
        if (mImportDialog != null) {
            mImportDialog.dismiss();
            mImportDialog = null;
        }
        if (mCancelImportDialog != null) {
            mCancelImportDialog.dismiss();
            mCancelImportDialog = null;
        }
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
        if (mSessionManager != null) {
            mSessionManager.setReceiveCallback(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sizes the preview images on every resume, except on the cancel-import path, which has
        // no preview views.
        if (!mIsShowCancelImportDialog) {
            initImageViewSizes();
        }
    }

    /**
     * Enlarges the progress ring only when the font scale is big. The large scale is tested before
     * the huge scale, and the first big step keeps the layout size.
     */
    private void updateProgressBarSize() {
        if (!ShareUiUtils.isFontScaleBig(this) || mProgressBar == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mProgressBar.getLayoutParams();
        if (ShareUiUtils.isFontScaleLarge(this)) {
            lp.width = getResources().getDimensionPixelSize(R.dimen.preview_info_eclipse_progress_bar_width_second);
            lp.height = getResources().getDimensionPixelSize(R.dimen.preview_info_eclipse_progress_bar_height_second);
        } else if (ShareUiUtils.isFontScaleHuge(this)) {
            lp.width = getResources().getDimensionPixelSize(R.dimen.preview_info_eclipse_progress_bar_width_third);
            lp.height = getResources().getDimensionPixelSize(R.dimen.preview_info_eclipse_progress_bar_height_third);
        } else {
            HwShareLog.info(TAG, "first large gear, no need to change");
        }
        mProgressBar.setLayoutParams(lp);
    }

    /**
     * Builds the receiving dialog once; later calls do nothing while it exists. The preview
     * helpers run after inflatePreviewView because they use the view fields it binds.
     */
    private void showReceivingDialog() {
        if (mReceivingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getString(R.string.accept_info_hide), mReceivingPositiveListener);
            builder.setNegativeButton(getResources().getString(R.string.accept_info_cancel), mReceivingNegativeListener);
            builder.setOnDismissListener(mReceivingDismissListener);

            mReceivingDialog = builder.create();
            View layout = inflatePreviewView();
            updatePreviewImage();
            updateOverlapLayout();
            if (layout == null) {
                return;
            }
            initProgressView(layout);
            mPreviewInfoText.setText(buildInfoText());
            mReceivingDialog.setView(layout, 0, 0, 0, 0);

            // Showing a dialog for a finishing or destroyed activity fails with a window error, so
            // the dialog is only built in that case.
            if (isFinishing() || isDestroyed() || mReceivingDialog.isShowing()) {
                return;
            }
            mReceivingDialog.show();
            initImageViewSizes();
        }
    }

    /**
     * Reuses an existing confirmation dialog while the activity is alive; otherwise builds one
     * whose positive button continues the import and whose negative button cancels it.
     */
    private void showCancelImportDialog() {
        HwShareLog.info(TAG, "Start create cancel import dialog.");
        if (mCancelImportDialog != null && !isFinishing() && !isDestroyed()) {
            mCancelImportDialog.show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.continue_import_files), mCancelImportPositiveListener);
        builder.setNegativeButton(getResources().getString(R.string.cancel_import_files), mCancelImportNegativeListener);
        builder.setOnDismissListener(mCancelImportDismissListener);

        mCancelImportDialog = builder.create();
        initCancelImportView();

        if (isFinishing() || isDestroyed() || mCancelImportDialog.isShowing()) {
            return;
        }
        HwShareLog.info(TAG, "Show cancel import dialog.");
        mCancelImportDialog.show();
    }

    /**
     * Dismisses the receiving dialog first. Callers set the import flag beforehand, so
     * PreviewDismissListener sees it and does not finish the activity. A dialog that already
     * exists is shown again and re-sized instead of being rebuilt.
     */
    private void showImportDialog() {
        HwShareLog.info(TAG, "Start create import dialog.");
        if (mReceivingDialog != null) {
            mReceivingDialog.dismiss();
        }
        if (mImportDialog != null && !isFinishing() && !isDestroyed()) {
            mImportDialog.show();
            initImageViewSizes();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.accept_info_hide), mImportPositiveListener);
        builder.setNegativeButton(getResources().getString(R.string.accept_info_cancel), mImportNegativeListener);
        builder.setOnDismissListener(mImportDismissListener);

        mImportDialog = builder.create();
        View layout = inflatePreviewView();
        updatePreviewImage();
        updateOverlapLayout();
        if (layout == null) {
            return;
        }
        initProgressView(layout);
        mPreviewInfoText.setText(buildInfoText());
        mImportDialog.setView(layout, 0, 0, 0, 0);

        if (isFinishing() || isDestroyed() || mImportDialog.isShowing()) {
            return;
        }
        mImportDialog.show();
        initImageViewSizes();
    }

    /**
     * Resets all flags to the accept state and builds the accept dialog once; a second call leaves
     * the existing dialog alone.
     */
    private void showPreviewDialog() {
        setDialogState(false, false, false);
        if (mAcceptDialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.preview_info_accept), mAcceptPositiveListener);
        builder.setNegativeButton(getResources().getString(R.string.preview_info_reject), mAcceptNegativeListener);
        builder.setOnDismissListener(mAcceptDismissListener);

        mAcceptDialog = builder.create();
        View previewView = inflatePreviewView();
        updatePreviewImage();
        updateOverlapLayout();

        mAcceptDialog.setView(previewView, 0, 0, 0, 0);
        mPreviewInfoText.setText(buildInfoText());
        if (isFinishing() || isDestroyed() || mAcceptDialog.isShowing()) {
            return;
        }
        if (wideColorGamut) {
            HwShareLog.info(TAG, "Dialog set wide color");
            ShareUiUtils.setWideColorMode(mAcceptDialog.getWindow());
        }
        // Collapses the status bar panel before the prompt appears.
        ShareUtils.collapseStatusBar(getApplicationContext());
        mAcceptDialog.show();
        initImageViewSizes();
    }

    /**
     * Chooses the text in this priority: import, app, video, image, mixed, then generic files,
     * with a receiving variant for each stage. For example, a mixed share of 3 images and 2 videos
     * on the accept dialog gives receive_media_info with the image plural for 3 and the video
     * plural for 2.
     */
    private String buildInfoText() {
        if (mIsShowImportDialog) {
            return getResources().getQuantityString(R.plurals.importing_received_files, mFileCount, mFileCount);
        }
        if (mIsAppType) {
            if (mIsShowReceivingDialog) {
                return getResources().getString(R.string.receiving_app, mFileSizeText);
            }
            return getResources().getString(R.string.receive_app_info, mSenderName, mPreviewInfo.getFileName(), mFileSizeText);
        }
        if (mIsVideoType) {
            if (mIsShowReceivingDialog) {
                // The count is passed once as the plural quantity selector and again as the format
                // arguments.
                String videoCountText = getResources().getQuantityString(R.plurals.vedio_number_receive, mFileCount, mFileCount, mFileCount);
                return getResources().getString(R.string.receiving_files, videoCountText, mFileSizeText);
            }
            String videoCountText = getResources().getQuantityString(R.plurals.vedio_number, mFileCount, mFileCount, mFileCount);
            return getResources().getString(R.string.receive_vedio_info, mSenderName, videoCountText, mFileSizeText);
        }
        if (mIsImageType) {
            if (mIsShowReceivingDialog) {
                String imageCountText = getResources().getQuantityString(R.plurals.image_number_receive, mFileCount, mFileCount, mFileCount);
                return getResources().getString(R.string.receiving_files, imageCountText, mFileSizeText);
            }
            String imageCountText = getResources().getQuantityString(R.plurals.image_number, mFileCount, mFileCount, mFileCount);
            return getResources().getString(R.string.receive_image_info, mSenderName, imageCountText, mFileSizeText);
        }
        if (mIsMixedType) {
            if (mIsShowReceivingDialog) {
                String fileCountText = getResources().getQuantityString(R.plurals.file_number_receive, mFileCount, mFileCount, mFileCount);
                return getResources().getString(R.string.receiving_files, fileCountText, mFileSizeText);
            }
            String imageCountText = getResources().getQuantityString(R.plurals.image_number, mImageCount, mImageCount, mImageCount);
            String videoCountText = getResources().getQuantityString(R.plurals.vedio_number, mVideoCount, mVideoCount, mVideoCount);
            return getResources().getString(R.string.receive_media_info, mSenderName, imageCountText, videoCountText, mFileSizeText);
        }
        if (mIsShowReceivingDialog) {
            String fileCountText = getResources().getQuantityString(R.plurals.file_number_receive, mFileCount, mFileCount, mFileCount);
            return getResources().getString(R.string.receiving_files, fileCountText, mFileSizeText);
        }
        return buildFileInfoText();
    }

    /**
     * A single file is named directly; any other count uses the plural file-number wording.
     */
    private String buildFileInfoText() {
        if (mFileCount == 1) {
            return getResources().getString(R.string.receive_single_file, mSenderName, mPreviewInfo.getFileName(), mFileSizeText);
        }
        String fileCountText = getResources().getQuantityString(R.plurals.file_number, mFileCount, mFileCount, mFileCount);
        return getResources().getString(R.string.receive_files_info, mSenderName, fileCountText, mFileSizeText);
    }

    /**
     * In the accept stage, closing counts as a rejection, so the event is reported and the session
     * is ended. In later stages the activity just closes and the transfer is left running.
     */
    private void handleHomeExit() {
        if (!mIsShowReceivingDialog && !mIsShowImportDialog && !mIsShowCancelImportDialog) {
            DataReport.reportEvent(12);
            mSessionManager.notifySessionEnd(mSessionId);
        } else {
            finish();
        }
    }

    /**
     * Any APK makes the share an app share. Otherwise the type is image or video only when that
     * count equals the total, and mixed in all other cases. For example, images 3 and videos 2
     * give a total of 5 and the mixed type; all counts zero gives 0 == 0 and the image type.
     */
    private void parseMediaInfo(MediaPreviewInfo mediaPreviewInfo) {
        HwShareLog.warn(TAG, "mPreviewInfo is mediaType");
        int apkNum = mediaPreviewInfo.getApkNum();
        mImageCount = mediaPreviewInfo.getImageNum();
        mVideoCount = mediaPreviewInfo.getVideoNum();
        int totalNum = mImageCount + apkNum + mVideoCount;
        HwShareLog.warn(TAG, "apkNum = " + apkNum + ", imageNum = " + mImageCount + ", videoNum = " + mVideoCount + ", totalNum = " + totalNum);
        if (apkNum != 0) {
            mIsAppType = true;
        } else if (mImageCount == totalNum) {
            mIsImageType = true;
        } else if (mVideoCount == totalNum) {
            mIsVideoType = true;
        } else {
            mIsMixedType = true;
        }
    }

    /**
     * Posted to the main handler because the manager may report progress from another thread.
     * Progress is a 0 to 100 percentage: 45 becomes 0.45, which the locale percent format shows as
     * 45%. Calls made before a progress view exists, such as on the accept dialog, are ignored.
     */
    private void updateProgress(int progress) {
        mHandler.post(() -> {
            if (mProgressBar != null && mProgressValue != null) {
                mProgressBar.setProgress(progress, true, true, PROGRESS_INTERVAL);
                NumberFormat numberFormat = NumberFormat.getPercentInstance();
                String progressText = numberFormat.format(progress / 100.0f);
                mProgressValue.setText(progressText);
            }
        });
    }

    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
    }

    @Override
    public void onSuccessProgress(int progress) {
        if (progress == 0) {
            mProgressBar.resetUpdateTime();
        }
        updateProgress(progress);
        mLastProgress = progress;
    }

    /**
     * Sets the width to the full usable width, or 90% of it for overlap views, then derives the
     * height from the orientation ratio. For example, 900 px in portrait gives 900x600, or 810x540
     * for an overlap view.
     */
    private void resizeImageView(ImageView imageView, int realWidth, boolean isOverlap) {
        ViewGroup.LayoutParams backParams = imageView.getLayoutParams();
        if (!isOverlap) {
            backParams.width = realWidth;
        } else {
            backParams.width = (int) (realWidth * OVERLAP_RATIO);
        }
        if (UiUtil.isLandscape(this)) {
            backParams.height = (int) (backParams.width * LAND_RATIO);
        } else {
            backParams.height = (int) (backParams.width * NORMAL_RATIO);
        }
        imageView.setLayoutParams(backParams);
        // In landscape the content is taller than the dialog, so each resize scrolls to the
        // bottom.
        if (UiUtil.isLandscape(this)) {
            mPreviewScroll.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    public void onFinish() {
        HwShareLog.info(TAG, "onShowShareEnd");
        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
            finish();
        }, PROGRESS_INTERVAL);
    }

    @Override
    public void onResult(int errCode) {
        HwShareLog.warn(TAG, "send fail : errCode = " + errCode);
        if (errCode != -2002) {
            Intent intent = new Intent(this, FailResultActivity.class);
            intent.putExtra("acceptErrorCode", errCode);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onStart(Context srcDeviceContext) {
        HwShareLog.info(TAG, "Start import data.");
        mHandler.post(() -> {
            HwShareLog.info(TAG, "Start create import dialog.");
            setDialogState(false, true, false);
            showImportDialog();
            onSuccessProgress(0);
        });
    }

    /**
     * Turns the preview area into a progress display with a ring and a percentage over the dimmed
     * preview. It relies on the view fields that inflatePreviewView has just bound, and shows the
     * extra preview back and a fainter overlap only when overlap applies.
     */
    private void initProgressView(View layout) {
        HwShareLog.info(TAG, "initProgressView");
        mPreviewContainer.setVisibility(View.VISIBLE);
        mProgressBar = layout.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        updateProgressBarSize();
        mProgressValue = layout.findViewById(R.id.progress_value);
        mProgressValue.setVisibility(View.VISIBLE);
        mPreviewImage.setAlpha(RECEIVING_PREVIEW_IMAGE_ALPHA);
        mMediaIcon.setAlpha(RECEIVING_PREVIEW_IMAGE_ALPHA);
        if (!shouldShowOverlap()) {
            return;
        }
        mPreviewBack.setVisibility(View.VISIBLE);
        mOverlapImage.setAlpha(RECEIVING_OVERLAP_IMAGE_ALPHA);
    }

    /**
     * The first argument sets mIsShowReceivingDialog. Callers pass at most one true value, and all
     * false means the accept preview.
     */
    private void setDialogState(boolean isAcceptDialog, boolean isImportDialog, boolean isCancelImportDialog) {
        mIsShowReceivingDialog = isAcceptDialog;
        mIsShowImportDialog = isImportDialog;
        mIsShowCancelImportDialog = isCancelImportDialog;
    }

    /**
     * Closes the activity unless this dismissal is the hand-back to the import dialog, which the
     * positive button signals by setting the import flag first.
     */
    private class CancelImportDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.info(TAG, "Cancel import dialog dismiss listener.");
            if (!mIsShowImportDialog) {
                finish();
            }
        }
    }

    /**
     * Confirms the cancel: the event is reported, the manager cancels the session and the activity
     * closes.
     */
    private class CancelImportRejectListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwShareLog.info(TAG, "Cancel import negative click listener.");
            DataReport.reportEvent(14);
            mSessionManager.notifySessionCancel(mSessionId);
            finish();
        }
    }

    /**
     * Returns to the import dialog. The flag changes before the dismissal so
     * CancelImportDismissListener does not finish, then the stored progress is replayed onto the
     * reused or rebuilt import dialog.
     */
    private class CancelImportAcceptListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwShareLog.info(TAG, "Cancel import positive click listener.");
            setDialogState(false, true, false);
            if (mCancelImportDialog != null) {
                mCancelImportDialog.dismiss();
            }
            showImportDialog();
            onSuccessProgress(mLastProgress);
        }
    }

    /**
     * Closes the activity unless the dialog is being swapped for the cancel confirmation.
     */
    private class ImportDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            HwShareLog.info(TAG, "Import dialog dismiss listener.");
            if (!mIsShowCancelImportDialog) {
                finish();
            }
        }
    }

    /**
     * Asks for confirmation instead of cancelling right away. The cancel flag is set before the
     * dismissal so ImportDismissListener keeps the activity open.
     */
    private class ImportRejectListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwShareLog.info(TAG, "Import negative click listener.");
            setDialogState(false, false, true);
            if (mImportDialog != null) {
                HwShareLog.info(TAG, "Import dialog dismiss.");
                mImportDialog.dismiss();
            }
            showCancelImportDialog();
        }
    }

    /**
     * Only closes the activity; no manager call is made, so the session is left to continue.
     */
    private class ImportAcceptListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwShareLog.info(TAG, "Import positive click listener.");
            finish();
        }
    }

    /**
     * Handles CLOSE_SYSTEM_DIALOGS broadcasts; only the home key and recent apps reasons act, and
     * both handle the exit the same way before finishing. Broadcasts with any other reason, or no
     * reason, are ignored.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent.getAction())) {
                String reason = IntentUtils.getStringExtraOrNull(intent, "reason");
                if (reason != null) {
                    if ("homekey".equals(reason)) {
                        HwShareLog.info(TAG, "HOME KEY");
                        handleHomeExit();
                        finish();
                    } else if ("recentapps".equals(reason)) {
                        HwShareLog.info(TAG, "RECENT APPS");
                        handleHomeExit();
                        finish();
                    } else {
                        HwShareLog.info(TAG, "Nothing To Do");
                    }
                }
            }
        }
    }

    /**
     * Fires when the receiving dialog goes away; it finishes the activity unless the dialog is
     * being replaced by the import dialog.
     */
    private class PreviewDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!mIsShowImportDialog) {
                finish();
            }
        }
    }

    /**
     * Negative button of the receiving dialog: the event is reported, the manager cancels the
     * session and the activity closes.
     */
    private class PreviewHideListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DataReport.reportEvent(14);
            mSessionManager.notifySessionCancel(mSessionId);
            finish();
        }
    }

    /**
     * Positive button of the receiving dialog: closes the activity without notifying the manager.
     */
    private class PreviewExitListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Covers closing the accept dialog without a button, such as by back or an outside touch, and
     * treats it as a rejection. AcceptClickListener sets the receiving flag before dismissing, so
     * accepting skips this branch.
     */
    private class AcceptDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!mIsShowReceivingDialog) {
                HwShareLog.warn(TAG, "PreviewDialog on Dismiss");
                DataReport.reportEvent(12);
                mSessionManager.notifySessionEnd(mSessionId);
                finish();
            }
        }
    }

    /**
     * Rejection reports the event, ends the session through the manager and closes the activity.
     */
    private class AcceptRejectListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DataReport.reportEvent(12);
            mSessionManager.notifySessionEnd(mSessionId);
            finish();
        }
    }

    /**
     * Accepting switches the state to receiving before dismissing the accept dialog, so
     * AcceptDismissListener does not end the session. The manager is then told to receive, and the
     * progress dialog replaces the prompt.
     */
    private class AcceptClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwShareLog.info(TAG, "mIsShowAcceptDialog = true");
            setDialogState(true, false, false);
            DataReport.reportEvent(11);
            mSessionManager.notifySessionReceive(mSessionId);
            mAcceptDialog.dismiss();
            showReceivingDialog();
        }
    }
}
