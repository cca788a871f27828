/*
 * Builds one page per animation group. Each page inflates the FAQ page layout and gives its image
 * view a FrameAnimator loaded with that group's drawables and delays. The animator is kept in a
 * map by pager position so HelpActivity can start and stop it. In RTL layout, positions are
 * mirrored onto groups. Only the first page built for group 0 starts its animation by itself, and
 * removing a page stops and drops its animator.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;
import com.huawei.uikit.hwviewpager.widget.e;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager adapter that plays a frame animation on each help page
 */
public class FramePagerAdapter extends e {
    private static final String TAG = "DemoPagerAdapter";

    private Context context;

    private AdapterConfig config;

    /**
     * Animators keyed by pager position, not by group index. Entries are added when a page is
     * built and removed when it is destroyed.
     */
    private Map<Integer, FrameAnimator> frames;

    /**
     * Stays true until a page for group 0 has been built and started. It is never set back, so
     * later rebuilds of that page do not start their animation by themselves.
     */
    private boolean firstPending;

    private int layoutRes = R.layout.layout_settings_help_faq_page;

    private ImageView currentImage;

    public FramePagerAdapter(Context context, AdapterConfig config) {
        this.context = context;
        this.config = config;
        this.frames = new HashMap<>();
        this.firstPending = true;
    }

    @Override
    public int a() {
        // The page count comes straight from the config.
        return config.count;
    }

    @Override
    public boolean a(View paramView, Object paramObject) {
        // The object returned when a page is built is the page's root view itself, so an identity
        // comparison is enough.
        return paramView == paramObject;
    }

    public FrameAnimator getFrame(int pos) {
        return frames.get(pos);
    }

    /**
     * Clears every stored animator, then empties the map. getFrame returns null until pages are
     * instantiated again.
     */
    public void clearFrames() {
        HwShareLog.logInfo(TAG, "clearAllFrames");
        for (FrameAnimator animator : frames.values()) {
            animator.removeAllFrames();
        }
        frames.clear();
    }

    /**
     * Builds the page for a position and returns its root view as the page object. It returns
     * null, without building anything, when the system service is not a LayoutInflater.
     */
    @Override
    public Object a(ViewGroup paramViewGroup, int paramInt) {
        Object serviceObj = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutInflater layoutInflater = null;
        if (serviceObj != null && serviceObj instanceof LayoutInflater) {
            layoutInflater = (LayoutInflater) serviceObj;
        } else {
            HwShareLog.logError(TAG, "Get inflater failed, inflater is null.");
            return null;
        }
        HwShareLog.logInfo(TAG, "instantiateItem addAllFrames pos: " + paramInt);
        // Inflated without a parent. It is added to the container further down only when a
        // container is given.
        View layout = layoutInflater.inflate(layoutRes, null);
        currentImage = layout.findViewById(R.id.image_view);
        FrameAnimator frameAnimator = new FrameAnimator(context, currentImage);
        int index = paramInt;
        boolean isRTL = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (isRTL) {
            // RTL mirrors the group. With count 2, position 0 loads group 1 and position 1 loads
            // group 0.
            index = config.count - 1 - paramInt;
        }
        frameAnimator.addFrames(config.images[index], config.delays[index], index);
        frameAnimator.setAnimationTag("anim_" + paramInt);
        // Building the same position again replaces the earlier animator in the map.
        frames.put(paramInt, frameAnimator);
        if (firstPending && index == 0) {
            frameAnimator.start();
            firstPending = false;
        }
        if (paramViewGroup != null) {
            paramViewGroup.addView(layout);
        }

        return layout;
    }

    /**
     * Removes a page: it stops the page's animator if it is running and drops it from the map.
     * Null or non-View arguments are ignored, and the view is detached only when the container is
     * an HwViewPager.
     */
    @Override
    public void a(ViewGroup container, int position, Object object) {
        if (container == null || object == null) {
            return;
        }

        boolean isGroup = object instanceof View;
        if (!isGroup) {
            return;
        }
        if (object instanceof View) {
            currentImage = ((View) object).findViewById(R.id.image_view);
        }
        FrameAnimator animator = frames.get(position);
        if (animator.isAnimating()) {
            animator.stop();
        }
        frames.remove(position);
        if (container instanceof HwViewPager) {
            container.removeView((View) object);
        }
    }

    /**
     * Adapter config
     */
    public static class AdapterConfig {
        /**
         * Number of pages. Both images and delays need at least this many rows.
         */
        int count;

        /**
         * Row i holds the drawable ids of group i. Row i of delays gives one delay per entry of
         * that row.
         */
        int[][] images;

        int[][] delays;

        /**
         * @param count        总数
         * @param images       图片
         * @param delays       帧间时长
         * @param titles       标题
         */
        AdapterConfig(int count, int[][] images, int[][] delays, int[] titles) {
            this.count = count;
            this.images = images;
            this.delays = delays;
        }
    }
}
