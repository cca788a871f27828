/*
 * Callback for a_2.a_3. It first hands the distance to the pager's performDrag and returns false
 * if that returns true. Otherwise, when the pager's scroll state is 0, it turns one page by the
 * sign of the distance and returns true.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.view.MotionEvent;

import c.b.i.p.a.a_2;

class EdgeDragListener implements a_2.a_3 {
    private final HwViewPager pager;

    EdgeDragListener(final HwViewPager hwViewPager) {
        this.pager = hwViewPager;
    }

    @Override
    public boolean a(float distance, MotionEvent motionEvent) {
        // Paging below is reached only when performDrag returns false.
        if (pager.performDrag(distance, 0.0f)) {
            return false;
        }
        // only page on a fresh gesture while the pager is idle
        if (pager.scrollState == 0) {
            // A distance of exactly 0 counts as negative here, so it moves to the next page.
            int inverseDistance = distance > 0 ? 1 : -1;
            if (inverseDistance == 1) {
                pager.goToPreviousPage();
            } else {
                pager.goToNextPage();
            }
            return true;
        }
        return false;
    }
}
