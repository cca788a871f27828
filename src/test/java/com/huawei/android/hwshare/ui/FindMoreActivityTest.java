/*
 * Opens ThirdShareFaActivity with the card intent from ThirdShareFaActivityTest and clicks the
 * learn-more span in its tip text. It then builds the FindMoreActivity that was started and checks
 * that its toolbar is shown while the PC and TV layouts are not.
 */
package com.huawei.android.hwshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.huawei.android.hwshare.Device;
import com.huawei.android.instantshare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindMoreActivityTest {
    @Test
    public void learnMoreInACardShareOpensTheHelpPageWithoutPcAndTv() {
        Application app = Device.boot();
        ThirdShareFaActivity sheet = Robolectric.buildActivity(ThirdShareFaActivity.class, ThirdShareFaActivityTest.card()).setup().get();
        // Three seconds of looper time lets delayed work from the sheet run before the tip text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView tip = sheet.findViewById(R.id.hwshare_send_text_view);
        Spanned text = (Spanned) tip.getText();
        // Only the first span is used. If there are no spans, learnMore[0] throws
        // ArrayIndexOutOfBoundsException.
        ClickableSpan[] learnMore = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(app.getString(R.string.click_to_learn_more),
                text.subSequence(text.getSpanStart(learnMore[0]), text.getSpanEnd(learnMore[0])).toString());

        // The span's onClick is called directly with the tip view, as a tap on that text would
        // call it.
        learnMore[0].onClick(tip);
        Intent start = shadowOf(app).getNextStartedActivity();
        FindMoreActivity page = Robolectric.buildActivity(FindMoreActivity.class, start).setup().get();

        // isShown requires the view and every ancestor to be visible and attached, so it checks
        // the layout as displayed, not only the view's own visibility flag.
        assertTrue(page.findViewById(R.id.hwtoolbar).isShown());
        assertFalse(page.findViewById(R.id.pc_layout).isShown());
        assertFalse(page.findViewById(R.id.tv_layout).isShown());
    }
}
