/*
 * Shows a two-page preview carousel inside a settings preference, with dot indicators, and
 * advances it on a timer. onCreateView inflates both pages, mirrors and sizes their images, and
 * wires the adapter and listener. onBindView then starts the timer through a handler whose
 * messages come back in onMessageReceived. Message 1002 advances a page and re-posts itself every
 * 3000 ms. Message 1001 advances one page once. The shared accessibilityOn flag stops the cycle:
 * it is set when accessibility is enabled or when the user drags the pager.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.hwshare.common.WeakHandler;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwdotspageindicator.widget.HwDotsPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HwShareViewPagerPreference extends Preference implements WeakHandler.MessageCallback {
    private static final String TAG = "ViewPagerPreference";
    /**
     * Once true, onBindView starts no timer and onMessageReceived stops re-posting 1002; no code
     * in this class sets it back to false.
     */
    private boolean accessibilityOn = false;
    private boolean isRtl = false;
    /**
     * Messages sent through this handler are delivered to onMessageReceived via the
     * MessageCallback interface.
     */
    private Handler mHandler = new WeakHandler(this);
    private HwViewPager.e pageChangeListener = new PageChangeListener();
    private HwViewPager pager;
    private List<View> views;

    public HwShareViewPagerPreference(Context context) {
        this(context, null, 0);
    }

    public HwShareViewPagerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwShareViewPagerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout direction 1 is the right-to-left direction, so RTL locales mirror the page images
        // and get one extra page advance on bind.
        if (context.getResources().getConfiguration().getLayoutDirection() == 1) {
            this.isRtl = true;
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // onBindView can run many times, so the pending-1002 check keeps a second timer chain from
        // starting alongside the first.
        if (!this.mHandler.hasMessages(1002) && !this.accessibilityOn) {
            // In RTL an immediate 1001 moves one page before the timer starts; with two pages that
            // goes from page 0 to page 1.
            if (this.isRtl) {
                this.mHandler.sendEmptyMessage(1001);
            }
            this.mHandler.sendEmptyMessageDelayed(1002, 3000);
        }
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        HwShareLog.logDetail(TAG, "PreferenceViewPager onCreateView");
        // Accessibility enabled at view creation disables auto-advance from the start, leaving
        // page changes to the user.
        Object accessibilityManager = getContext().getSystemService("accessibility");
        if (accessibilityManager instanceof AccessibilityManager) {
            AccessibilityManager am = (AccessibilityManager) accessibilityManager;
            if (am.isEnabled()) {
                this.accessibilityOn = true;
            }
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View preferenceView = layoutInflater.inflate(R.layout.layout_settings_view_pager, null);
        this.pager = (HwViewPager) preferenceView.findViewById(R.id.viewpager);
        this.pager.setFocusable(true);
        // Passing the pager with attachToRoot false gives the pages its layout params without
        // adding them; the adapter adds and removes them itself.
        View view1 = layoutInflater.inflate(R.layout.layout_settings_view_pager_page1, this.pager, false);
        View view2 = layoutInflater.inflate(R.layout.layout_settings_view_pager_page2, this.pager, false);
        setupPageImage(view1);
        setupPageImage(view2);
        // The list is fixed at two pages, and advancePage wraps around using its size.
        this.views = new ArrayList(2);
        this.views.add(view1);
        this.views.add(view2);
        this.pager.setAdapter(new UiUtil.ViewListPagerAdapter(this.views));
        // Registering the listener lets a drag cancel the timer; see PageChangeListener.
        this.pager.a(this.pageChangeListener);
        ((HwDotsPageIndicator) preferenceView.findViewById(R.id.indicator)).setViewPager(this.pager);
        return preferenceView;
    }

    @Override
    public void onMessageReceived(Message msg) {
        // 1002 keeps the cycle going by re-posting itself unless accessibilityOn has since become
        // true; 1001 is one-shot. Any other code is only logged.
        if (msg.what == 1002) {
            advancePage();
            if (!this.accessibilityOn) {
                this.mHandler.sendEmptyMessageDelayed(1002, 3000);
            }
        } else if (msg.what == 1001) {
            advancePage();
        } else {
            HwShareLog.logError(TAG, "handleMessage, msg:" + msg.what);
        }
    }

    private void advancePage() {
        // Wraps modulo the page count, for example current 1 of 2 gives (1 + 1) % 2 = 0. Relies on
        // onCreateView having set pager and views.
        this.pager.setCurrentItem((this.pager.getCurrentItem() + 1) % this.views.size());
    }

    private void setupPageImage(View view) {
        ImageView pageImage = (ImageView) view.findViewById(R.id.page_image);
        // A scaleX of -1 flips the image horizontally for RTL layouts.
        if (this.isRtl) {
            pageImage.setScaleX(-1.0f);
        }
        LinearLayout imageContainer = (LinearLayout) view.findViewById(R.id.page_image_container);
        // In landscape the image is fitted to a width of half the screen height; otherwise the
        // default height-ratio fit is used.
        if (UiUtil.isLandscape(getContext())) {
            UiUtil.adjustPreviewImageWidth(getContext(), view, imageContainer, pageImage, UiUtil.getScreenHeight(getContext()) / 2);
        } else {
            UiUtil.adjustPreviewImage(getContext(), view, imageContainer, pageImage);
        }
    }

    private class PageChangeListener implements HwViewPager.e {
        private PageChangeListener() {
        }

        @Override
        public void b(int i) {
        }

        @Override
        public void a(int state) {
            // State 1 with a pending timer removes it and sets accessibilityOn, so the carousel
            // stays under manual control from then on, including later binds.
            if (state == 1 && HwShareViewPagerPreference.this.mHandler.hasMessages(1002)) {
                HwShareLog.logDetail(HwShareViewPagerPreference.TAG, "remove msg MSG_CHANGE_PAGE");
                HwShareViewPagerPreference.this.mHandler.removeMessages(1002);
                HwShareViewPagerPreference.this.accessibilityOn = true;
            }
        }

        @Override
        public void a(int i, float v, int i2) {
        }
    }
}
