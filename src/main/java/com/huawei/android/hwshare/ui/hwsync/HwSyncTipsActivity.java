/*
 * Shows a one-button notice dialog listing the sync discovery name, user name and password, all
 * taken from the SyncAdapter singleton, with each inserted value coloured. showDialog inflates the
 * layout, builds and shows the dialog, then calls fillMessage, which needs messageView already
 * found. The OK button saves the inverse of the "not show" checkbox under
 * should_show_dialogue_hwsync in instantshare_pref. OK, any dismissal and onPause all end in
 * finish().
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.android.hwshare.common.HwShareConstants;
import com.huawei.android.hwshare.hwsync.UserCredentials;
import com.huawei.android.hwshare.hwsync.SyncAdapter;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.hwshare.utils.ShareUiUtils;
import com.huawei.android.instantshare.R;

public class HwSyncTipsActivity extends Activity {

    TextView messageView;
    private AlertDialog dialog;
    private CheckBox notShowCheckBox;
    private DialogInterface.OnClickListener okListener = new TipsOkListener();
    private DialogInterface.OnDismissListener dismissListener = new TipsDismissFinisher();

    /**
     * Builds three lines: an intro chosen by HWSYNC_ENABLED, then two templates in which %1$s,
     * %2$s and %3$s are replaced by the discovery name, user name and password. Each replaced
     * value is coloured color_yalan.
     */
    private void fillMessage() {
        SyncAdapter adapter = SyncAdapter.getInstance(getApplicationContext());
        String discoveryName = adapter.getDiscoveryName();
        UserCredentials userInfo = adapter.getUserInfo();
        String name = userInfo.getName();

        String message2 = getResources().getString(R.string.hwsync_open_tip2);
        // Each placeholder's index is taken after the earlier ones are replaced, so it already
        // counts the real text before it. Example: in "A %1$s B %2$s C %3$s" with discovery name
        // "PC", %1$s is at 2. The string becomes "A PC B %2$s C %3$s", and %2$s is found at 7, its
        // final position.
        int msgPos2Name = message2.indexOf("%1$s");
        message2 = message2.replace("%1$s", discoveryName);
        int msgPos2NameHas = message2.indexOf("%2$s");
        message2 = message2.replace("%2$s", name);
        int msgPos2Path = message2.indexOf("%3$s");
        // If any placeholder is missing from hwsync_open_tip2, the method returns and messageView
        // keeps the layout's own text. The password is not fetched in that case.
        if (msgPos2Name < 0 || msgPos2NameHas < 0 || msgPos2Path < 0) {
            return;
        }
        String path = userInfo.getPassword();
        message2 = message2.replace("%3$s", path);
        SpannableStringBuilder ssbMsg2 = new SpannableStringBuilder(message2);
        // Each span ends at its start plus the inserted value's length, so an empty value gives an
        // empty span.
        ssbMsg2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_yalan)),
                msgPos2Name, msgPos2Name + discoveryName.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssbMsg2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_yalan)),
                msgPos2NameHas, msgPos2NameHas + name.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssbMsg2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_yalan)),
                msgPos2Path, msgPos2Path + path.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String message3 = getResources().getString(R.string.hwsync_open_tip3);
        int msgPos3Name = message3.indexOf("%1$s");
        message3 = message3.replace("%1$s", discoveryName);
        int msgPos3NameHas = message3.indexOf("%2$s");
        message3 = message3.replace("%2$s", name);
        int msgPos3Path = message3.indexOf("%3$s");
        // The same check applies to hwsync_open_tip3. A missing placeholder here also drops line
        // two and the intro, since nothing has been set on messageView yet.
        if (msgPos3Name < 0 || msgPos3NameHas < 0 || msgPos3Path < 0) {
            return;
        }
        message3 = message3.replace("%3$s", path);
        SpannableStringBuilder ssbMsg3 = new SpannableStringBuilder(message3);
        ssbMsg3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_yalan)),
                msgPos3Name, msgPos3Name + discoveryName.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssbMsg3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_yalan)),
                msgPos3NameHas, msgPos3NameHas + name.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssbMsg3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_yalan)),
                msgPos3Path, msgPos3Path + path.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String message1;
        if (HwShareConstants.HWSYNC_ENABLED) {
            message1 = getResources().getString(R.string.hwsync_open_offscr_tip1);
        } else {
            message1 = getResources().getString(R.string.hwsync_open_tip1);
        }

        SpannableStringBuilder ssbMsgTotal = new SpannableStringBuilder(message1);
        // Lines are joined with the platform line separator, in the order intro, tip2, tip3.
        ssbMsgTotal.append(System.lineSeparator()).append(ssbMsg2).append(System.lineSeparator())
                .append(ssbMsg3);

        messageView.setText(ssbMsgTotal);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        showDialog();

        HwShareLog.logDetail("HwSyncTipsActivity", "onCreate");
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HwShareLog.logDetail("HwSyncTipsActivity", " onPause");
        finish();
    }

    private class TipsOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
            HwShareLog.logDetail("HwSyncTipsActivity", " OnClickPositiveButton");
            boolean checked = notShowCheckBox.isChecked();
            SharedPreferences sharedPref = getSharedPreferences("instantshare_pref",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Checked means "do not show again", so the stored flag is its inverse. commit()
            // writes synchronously, before finish().
            editor.putBoolean("should_show_dialogue_hwsync", checked ? false : true);
            editor.commit();
            finish();
        }
    }

    private class TipsDismissFinisher implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface arg0) {
            HwShareLog.logDetail("HwSyncTipsActivity", " OnDismiss");
            finish();
        }
    }

    private void showDialog() {
        if (null == dialog) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_hwsync,
                    null);
            // Both views are kept in fields: TipsOkListener reads the checkbox, and fillMessage
            // writes the text view.
            notShowCheckBox = (CheckBox)dialogView.findViewById(R.id.hwsync_tips_checkbox_not_show);
            messageView = (TextView)dialogView.findViewById(R.id.hwsync_tips_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.alert_note_title);
            // The OK action sits on a neutral button, not a positive one.
            builder.setNeutralButton(
                    getResources().getString(R.string.error_dialogue_button_ok),
                    okListener);
            builder.setOnDismissListener(dismissListener);

            dialog = builder.create();
            // Zero spacing on all four sides puts the custom layout flush with the dialog frame.
            dialog.setView(dialogView, 0, 0, 0, 0);
            // The window gets the screen security flag through ShareUiUtils before show(). The
            // dialog's text includes the password read in fillMessage.
            ShareUiUtils.setScreenSecurityFlag(dialog.getWindow(), true);
            if (!isFinishing() && !isDestroyed() && !dialog.isShowing()) {
                dialog.show();
            }
            // This runs after show(), even when show() was skipped; the text view exists from
            // inflation either way.
            fillMessage();
        }
    }
}
