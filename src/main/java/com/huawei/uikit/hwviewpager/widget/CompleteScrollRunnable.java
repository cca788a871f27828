/*
 * Runnable that sets the held pager's scroll state to 0 and then calls its completeScroll, in that
 * order.
 */
package com.huawei.uikit.hwviewpager.widget;

class CompleteScrollRunnable implements Runnable {
    final HwViewPager pager;

    CompleteScrollRunnable(final HwViewPager viewPager) {
        pager = viewPager;
    }

    @Override
    public void run() {
        // 0: idle scroll state
        pager.setScrollState(0);
        pager.completeScroll();
    }

}
