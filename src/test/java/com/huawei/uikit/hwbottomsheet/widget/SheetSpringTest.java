/*
 * Puts a bottom sheet in a slot 300 pixels high and springs its height from 300 to 500 with
 * SpringAnimator. It then collapses the sheet and checks every callback the listener reports. The
 * three lists gather those reports, so the whole sequence can be inspected afterwards.
 */
package com.huawei.uikit.hwbottomsheet.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import app.animation.SpringAnimator;
import app.animation.SpringProperty;

import com.huawei.uikit.phone.hwbottomsheet.widget.HwBottomSheet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share panel's sheet as its activity drives it: it springs up to its full height and collapses on request. */
@RunWith(RobolectricTestRunner.class)
public class SheetSpringTest {
    /**
     * Slide offsets from the first callback, in the order they arrive.
     */
    private final List<Float> slides = new ArrayList<>();

    /**
     * The sheet height read at each slide callback, so an overshoot past 500 can be seen.
     */
    private final List<Integer> heights = new ArrayList<>();

    /**
     * New states from the second callback.
     */
    private final List<a_2.c_2> states = new ArrayList<>();

    @Test
    public void springsUpThenCollapsesTellingListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout background = new RelativeLayout(activity);
        HwBottomSheet sheet = new HwBottomSheet(activity, null);
        // -1 is MATCH_PARENT, and the sheet starts at the 300 height.
        background.addView(sheet, new RelativeLayout.LayoutParams(-1, 300));
        activity.setContentView(background);
        // One override receives the panel and an offset, the other the previous and new state.
        // Both only record what they get.
        sheet.a(new a_2.b_2() {
            @Override
            public void a(View panel, float slideOffset) {
                slides.add(slideOffset);
                heights.add(((a_2) panel).getSheetHeight());
            }

            @Override
            public void a(View panel, a_2.c_2 previousState, a_2.c_2 newState) {
                states.add(newState);
            }
        });

        new SpringAnimator(sheet, SpringProperty.SHEET_HEIGHT, 200f, 20f, 300f, 500f, 0f).start();
        // start applies the first value at once, before any frame runs.
        assertEquals(300, sheet.getSheetHeight());
        // Two seconds of frames let the spring settle at 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(500, sheet.getSheetHeight());
        assertEquals(500, sheet.getHeight());
        // Frame by frame, past its height and back.
        assertTrue(heights.size() > 20 && Collections.max(heights) > 500);
        // At full height, the last offset reported is 1.
        assertEquals(Float.valueOf(1f), slides.get(slides.size() - 1));

        // Collapsing reports exactly one state change and a final offset of 0, and the sheet's
        // laid-out height drops to 0.
        sheet.setSheetState(a_2.c_2.COLLAPSED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(a_2.c_2.COLLAPSED), states);
        assertEquals(0f, slides.get(slides.size() - 1), 0f);
        assertEquals(0, sheet.getHeight());
        // A collapsed sheet takes no more heights from an animation.
        SpringProperty.SHEET_HEIGHT.setValue(sheet, 400f);
        assertEquals(0, sheet.getSheetHeight());
    }
}
