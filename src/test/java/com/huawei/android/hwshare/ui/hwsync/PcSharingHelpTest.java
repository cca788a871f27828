/*
 * Exercises the computer-sharing help and prompt screens after booting the device. It covers the
 * help page's info text and its reveal link, a swipe through its guide pager, and the problem
 * list's one-open-group rule. It also covers three prompt dialogs whose positive button starts an
 * activity or the switcher service. Results are read from views, from the SyncAdapter singleton,
 * or from the intents the shadow application recorded.
 */
package com.huawei.android.hwshare.ui.hwsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.huawei.android.hwshare.Device;
import com.huawei.android.hwshare.hwsync.SyncAdapter;
import com.huawei.android.hwshare.ui.hwsync.help.HelpActivity;
import com.huawei.android.instantshare.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PcSharingHelpTest {
    @Test
    public void helpShowsNameUserAndAPasswordTheEyeReveals() {
        Application app = Device.boot();
        // The password is read before the screen opens, so the text can be searched for it: first
        // hidden, then shown.
        String password = SyncAdapter.getInstance(app).getUserInfo().getPassword();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Runs work the activity posted during setup, so the info text is complete before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView info = activity.findViewById(R.id.big_screen_project_information_tv);
        String text = info.getText().toString();
        assertTrue(text.contains(SyncAdapter.getInstance(app).getDiscoveryName()));
        assertFalse(text.contains(password));

        // The eye is a ClickableSpan inside the same text. Clicking the first span rewrites the
        // text with the password in plain view.
        Spanned spanned = (Spanned) info.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(info);
        assertTrue(info.getText().toString().contains(password));
    }

    @Test
    public void aSwipeTurnsFromTheWindowsToTheMacGuide() {
        Device.boot();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.big_screen_project_tv);
        assertEquals("Windows", title.getText().toString());

        View pager = activity.findViewById(R.id.view_pager);
        // A leftward drag at mid-height. With a width of 400, right is 300. The moves then run x =
        // 280, 260 … 80, each stamped 300 − x ms after the down, and the up lands at x = 75 at 300
        // ms.
        int y = pager.getHeight() / 2;
        int right = pager.getWidth() * 3 / 4;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int x = right - 20; x >= right / 4; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + right - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + right, MotionEvent.ACTION_UP, right / 4, y, 0));
        // One second of fake time lets the pager settle on the next guide and update the title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Mac", title.getText().toString());
    }

    @Test
    public void problemListOpensOneGroupAtATime() {
        Device.boot();
        ProblemHelpActivity activity = Robolectric.buildActivity(ProblemHelpActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListview);
        // Expanding a second group must collapse the first.
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void tipsAndPromptDialogsAct() {
        Application app = Device.boot();
        // Each prompt builds its dialog during setup, so the latest dialog is the one just shown,
        // and its positive button is clicked.
        Robolectric.buildActivity(PasswordTipsActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity and getNextStartedService remove each intent they return, so
        // every check sees the one started by its own step.
        assertEquals(ComputerNameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(PermissionRequestPromptActivity.class,
            new Intent().putExtra("share_state", 1)).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The permission prompt, opened with share_state 1, asks the switcher service for
        // new_status 1 and share_mode 1.
        Intent open = shadowOf(app).getNextStartedService();
        assertEquals(1, open.getIntExtra("new_status", -1));
        assertEquals(1, open.getIntExtra("share_mode", -1));

        Robolectric.buildActivity(HwSyncRecTipsActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The receive tips send the service an op of goto and open the settings screen.
        assertEquals("goto", shadowOf(app).getNextStartedService().getStringExtra("op"));
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
