/*
 * Tests the floating ball that appears while a send to the loopback peer waits and the sharing
 * panel is in the background. A helper starts the floating service, sends a text through Peer,
 * moves the panel to the background, and finds the ball among the window manager's root views by
 * reflection. The static offer keeps the intent that send produced, so a later step can open the
 * accept screen for it. The tests cover the ball's device list with its cancel button, the refusal
 * badge, and dragging.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.huawei.android.hwshare.common.SendBean;
import com.huawei.android.hwshare.service.FloatingService;
import com.huawei.android.instantshare.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    /** A send waiting on the peer while the panel has gone to the background: the floating ball shows. */
    private static Intent offer;

    /**
     * Each call starts a new send, so calling it a second time yields a new ball and replaces
     * offer.
     */
    private static FloatBallView ballWhileSending(Peer peer) throws Exception {
        // Flags 0 and start id 1 for a plain first start of the service.
        Robolectric.buildService(FloatingService.class, new Intent(peer.app, FloatingService.class)).create().startCommand(0, 1);
        Peer.idle();
        // A text-only bean with no uris, enough to leave a send waiting on the peer.
        offer = peer.offer(new SendBean(null, "on my way", -1, 0L, 0L));
        // Putting the panel in the background is what makes the ball show.
        peer.service.setBackGround(true, false, false);
        Peer.idle();
        // mViews is the window manager's private list of root views; the ball is added as its own
        // window, so it shows up there and not under any activity.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : windows) {
            if (window instanceof FloatBallView) {
                return (FloatBallView) window;
            }
        }
        // If no root view is a FloatBallView, the test fails and names every window found.
        throw new AssertionError("no ball in " + windows);
    }

    @Test
    public void theBallListsTheSendingDeviceWithCancelAndMarksARefusal() throws Exception {
        Peer peer = Peer.find();
        ballWhileSending(peer).findViewById(R.id.float_ball_frame_layout).performClick();
        Peer.idle();
        // Reads progressDialog directly as a field of the manager.
        View list = FloatProgressManager.getInstance().progressDialog.findViewById(R.id.float_listview_content_user_list);
        assertEquals("Nearby phone", ((TextView) list.findViewById(R.id.float_user_title)).getText().toString());
        View cancel = list.findViewById(R.id.float_user_cancel);
        assertTrue(cancel.isShown());

        // Cancelling hides the cancel button and the floating window; the dialog is then dismissed
        // so the next round starts without it.
        cancel.performClick();
        Peer.idle();
        assertFalse(cancel.isShown());
        assertFalse(FloatWindowManager.getInstance().isShowing());
        FloatProgressManager.getInstance().dismissProgressDialog();

        FloatBallView ball = ballWhileSending(peer);
        // Opening the accept screen for the second offer and pressing its negative button is the
        // receiver refusing, which the ball shows with its failed badge.
        Robolectric.buildActivity(PreviewInfoActivity.class, offer).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Peer.idle();
        assertEquals(View.VISIBLE, ball.findViewById(R.id.failed_badge).getVisibility());

        // After a refusal, a tap still opens the progress dialog while the floating window stays
        // hidden.
        ball.findViewById(R.id.float_ball_frame_layout).performClick();
        Peer.idle();
        assertNotNull(FloatProgressManager.getInstance().progressDialog);
        assertFalse(FloatWindowManager.getInstance().isShowing());
    }

    @Test
    public void theBallFollowsAFingerMovingStraightSideways() throws Exception {
        FloatBallView ball = ballWhileSending(Peer.find());
        View handle = ball.findViewById(R.id.float_ball_frame_layout);
        // The finger goes down at (10, 10) and moves to (210, 10) 50 ms later: 200 pixels sideways
        // and none downward, the same 200 that the window's x must read.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 210, 10, 0));
        assertEquals(200, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
    }
}
