/*
 * Shows one recommendation dialog whose text ends in a tappable link, then closes itself. onCreate
 * records the layout direction before showDialog, because initDialogView reads isRtl to mirror the
 * image. Tapping the link fires jumpIntent at another app's package. The positive button first
 * starts HwSyncTipsReportService with op "goto", then opens SettingsActivity. Every exit path ends
 * in finish(): the positive button, any dismissal through RecTipsDismissFinisher, and onPause.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

public class HwSyncRecTipsActivity extends Activity {
    private static final String TAG = "HwSyncRecTipsActivity";
    // tips view
    private View dialogView = null;
    private ImageView tipsImage;

    private AlertDialog dialog;
    private EditText descriptionView;
    /**
     * Passed to the builder in showDialog. Dismissal by the negative button, the back key or
     * onDestroy all reach finish() through it.
     */
    private DialogInterface.OnDismissListener dismissListener = new RecTipsDismissFinisher();
    private DialogInterface.OnClickListener positiveListener = new RecTipsPositiveListener();
    private Context appContext;
    private boolean isRtl = false;
    private JumpToTipsSpan jumpSpan = new JumpToTipsSpan();
    /**
     * One Intent is reused by every link tap. JumpToTipsSpan sets its category, package, extra and
     * flags again on each click, and these overwrite the same values rather than adding to them.
     */
    private final Intent jumpIntent = new Intent("com.huawei.tips.JUMP_TO_TIPS");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwShareLog.logDetail(TAG, "onCreate");
        appContext = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This must run before showDialog, since initDialogView mirrors the tips image only when
        // isRtl is already true.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        }
        showDialog();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity. The null check and
        // reset make a repeat call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HwShareLog.logDetail(TAG, " onPause");
        // Losing the foreground ends the activity, so the tip never resumes and must be relaunched
        // to show again.
        finish();
    }

    private void initDialogView() {
        HwShareLog.logDetail(TAG, "initDialogView");
        dialogView = LayoutInflater.from(this).inflate(
                R.layout.layout_hwsync_recommand_tips, null);
        if (isRtl) {
            HwShareLog.logDetail(TAG, "image view need RTL");
            tipsImage = (ImageView)dialogView.findViewById(R.id.hwsync_recommand_tips_image);
            // A horizontal scale of -1 flips the image for right-to-left layouts. tipsImage is
            // only looked up on this path, so it stays null otherwise.
            tipsImage.setScaleX(-1.0f);
        }

        descriptionView = (EditText)dialogView.findViewById(R.id.hwsync_recommand_tips_description);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.hwsync_recsys_tip_content));

        String detail = getResources().getString(R.string.hwsync_recsys_tip_detail);
        SpannableStringBuilder spannableDetail = new SpannableStringBuilder(detail);
        // The span covers the whole detail string, from 0 to its length. INCLUSIVE_EXCLUSIVE would
        // extend it over text inserted at its start but not at its end.
        spannableDetail.setSpan(jumpSpan, 0, detail.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // A space separates the content from the link. The period added for Spanish lands outside
        // the span, because the span is exclusive at its end.
        ssb.append(" ").append(spannableDetail);
        if (UiUtil.isSpanishLanguage(appContext)) {
            ssb.append(".");
        }

        descriptionView.setText(ssb);
        // Without LinkMovementMethod the ClickableSpan would still draw, but taps would not reach
        // JumpToTipsSpan.onClick.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private class RecTipsDismissFinisher implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface arg0) {
            HwShareLog.logDetail(TAG, " OnDismiss");
            finish();
        }
    }

    private class RecTipsPositiveListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HwShareLog.logDetail(TAG, " OnClickPositiveButton");
            HwSyncRecTipsActivity.this.startReportService(appContext, "goto");
            Intent intentMain = new Intent(appContext, SettingsActivity.class);
            startActivity(intentMain);
            finish();
        }
    }

    private class JumpToTipsSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            // setFlags replaces any earlier flags with FLAG_ACTIVITY_NEW_TASK. When no activity
            // matches, the exception is logged and the dialog stays open.
            jumpIntent.addCategory("android.intent.category.DEFAULT");
            jumpIntent.setPackage("com.huawei.tips");
            jumpIntent.putExtra("featureID", "SF-10044641_f001");
            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(jumpIntent);
            } catch (ActivityNotFoundException e) {
                HwShareLog.logError(TAG, "error onClick ActivityNotFound");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // A null paint returns before the superclass call.
            if (null == ds) {
                return;
            }
            super.updateDrawState(ds);
            // the app theme that holds the highlight colour
            Context contextHighlight = new ContextThemeWrapper(HwSyncRecTipsActivity.this,
                    R.style.Theme_PcSync);
            // The colour is resolved through a Theme_PcSync wrapper, so that theme supplies
            // attr_high_light_color. The underline set by the superclass is then turned off.
            ds.setColor(contextHighlight.getColor((R.color.attr_high_light_color)));
            ds.setUnderlineText(false);
        }
    }

    private void showDialog() {
        // The dialog is built only once per instance; the dialog field serves as the guard, and
        // onDestroy resets it.
        if (null == dialog) {
            initDialogView();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setOnDismissListener(dismissListener);
            // The negative button has no listener. It only closes the dialog, which then reaches
            // finish() through dismissListener.
            builder.setNegativeButton(R.string.hwsync_recsys_tip_known, null);
            builder.setPositiveButton(R.string.hwsync_recsys_tip_enable,
                    positiveListener);
            dialog = builder.create();
            dialog.setView(dialogView);
            // show() is skipped once the activity is finishing or destroyed, so no window is
            // attached to a dead activity.
            if (!isFinishing() && !isDestroyed() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Passes op to HwSyncTipsReportService as the "op" extra and starts the service on the given
     * context.
     */
    private void startReportService(Context context, String op) {
        Intent intent = new Intent(context, HwSyncTipsReportService.class);
        intent.putExtra("op", op);
        context.startService(intent);
    }

}
