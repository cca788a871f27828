/*
 * Puts the pager in a 400 by 300 frame with four text pages and a dots indicator. It pages once by
 * a leftward swipe and once by setCurrentItem. A listener appends each reported state and selected
 * position to events. The test compares that sequence, the scroll offset of one page width per
 * page, and which page views stay attached.
 */
package com.huawei.uikit.hwviewpager.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help pager as its screens drive it: pages by swipe and by setCurrentItem, telling its listeners. */
@RunWith(RobolectricTestRunner.class)
public class PagerPagingTest {
    /**
     * Callback log in the order of arrival, cleared between the two moves.
     */
    private final List<String> events = new ArrayList<>();

    /** Adds and removes its page views itself, as the app's adapters do. */
    private static class ViewsAdapter extends e {
        /**
         * The same View objects serve as both page and key, so matching is by identity.
         */
        final List<View> views;

        ViewsAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int a() {
            return views.size();
        }

        @Override
        public Object a(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean a(View view, Object object) {
            return view == object;
        }
    }

    @Test
    public void pagesBySwipeAndBySetCurrentItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            TextView page = new TextView(activity);
            page.setText("page " + i);
            views.add(page);
        }
        HwViewPager pager = new com.huawei.uikit.phone.hwviewpager.widget.HwViewPager(activity, null);
        FrameLayout root = new FrameLayout(activity);
        // The pager is 400 pixels wide, so each page scrolls 400: page 1 at 400, page 3 at 1200.
        root.addView(pager, new FrameLayout.LayoutParams(400, 300));
        root.addView(new HwDotsPageIndicator(activity, null));
        activity.setContentView(root);
        pager.setAdapter(new ViewsAdapter(views));
        // Logs only states and selections; the override taking an offset does nothing.
        pager.a(new HwViewPager.e() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int position) {
                events.add("selected " + position);
            }

            @Override
            public void a(int state) {
                events.add("state " + state);
            }
        });
        pager.setCurrentItem(0);
        pager.setOffscreenPageLimit(1);
        ((HwDotsPageIndicator) root.getChildAt(1)).setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // At page 0 with a limit of 1, pages 0 and 1 are attached, hence two children.
        assertEquals(2, pager.getChildCount());

        // A swipe to the left turns to the next page.
        long down = SystemClock.uptimeMillis();
        // Drags from x 300 to 100 at y 100 in 20-pixel moves, each stamped one millisecond per
        // pixel after the down.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int x = 280; x >= 100; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + (300 - x), MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(400, pager.getScrollX());
        // The swipe must report states 1 and 2 before the selection and state 0 after it.
        assertEquals(List.of("state 1", "state 2", "selected 1", "state 0"), events);

        events.clear();
        // Jumping from page 1 to page 3 must report no state 1 and move the scroll to 3 × 400 =
        // 1200.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("state 2", "selected 3", "state 0"), events);
        assertEquals(1200, pager.getScrollX());
        // Only the pages within the offscreen limit stay: 2 and 3.
        assertEquals(2, pager.getChildCount());
        // Page 0 was removed through the adapter, so its parent is null.
        assertTrue(views.get(3).getParent() == pager && views.get(0).getParent() == null);
    }
}
