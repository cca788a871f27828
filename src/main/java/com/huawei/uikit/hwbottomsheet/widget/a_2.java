package com.huawei.uikit.hwbottomsheet.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet: a panel whose visible height is set from outside (the spring animator) and whose
 * state its host sets. Its listeners hear of each slide and each change of state.
 */
public class a_2 extends FrameLayout {
    private final List<b_2> listeners = new ArrayList<>();

    private final d_2 dragHelper = new d_2();

    private c_2 sheetState = c_2.EXPANDED;

    /** Visible height in px; -1 until one is set, and the sheet then takes the height its parent gives. */
    private int sheetHeight = -1;

    /** The last height set while the sheet showed, which it shows again once expanded; -1 for none. */
    private int shownHeight = -1;

    /** States of the sheet. */
    public enum c_2 {
        EXPANDED,
        COLLAPSED,
        ANCHORED
    }

    /** Listener of the sheet. */
    public interface b_2 {
        /** The sheet moved: slideOffset is 1 while it shows and 0 once it is down. */
        void a(View panel, float slideOffset);

        /** The sheet went from one state to another. */
        void a(View panel, c_2 previousState, c_2 newState);
    }

    /** Tells whether a drag of the sheet is going on. */
    public final class d_2 {
        /** The sheet is never dragged: always 0 (idle). */
        public int getDragState() {
            return 0;
        }
    }

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void a(b_2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public c_2 getSheetState() {
        return sheetState;
    }

    /**
     * A collapsed sheet shows nothing; any other state shows the sheet's last height.
     */
    public void setSheetState(c_2 state) {
        if (state == null || state == sheetState) {
            return;
        }
        c_2 previous = sheetState;
        sheetState = state;
        applyHeight(state != c_2.COLLAPSED ? shownHeight : 0);
        for (b_2 listener : new ArrayList<>(listeners)) {
            listener.a(this, previous, state);
        }
    }

    public int getSheetHeight() {
        return sheetHeight < 0 ? getHeight() : sheetHeight;
    }

    /**
     * Sets the visible height. A collapsed sheet keeps its height until its state changes.
     */
    public void setSheetHeight(int height) {
        if (sheetState == c_2.COLLAPSED) {
            return;
        }
        shownHeight = Math.max(0, height);
        applyHeight(shownHeight);
    }

    private void applyHeight(int height) {
        sheetHeight = height;
        requestLayout();
        // A sheet that shows at any height is slid fully up (1); a collapsed one is down (0).
        float slideOffset = height == 0 ? 0f : 1f;
        for (b_2 listener : new ArrayList<>(listeners)) {
            listener.a(this, slideOffset);
        }
    }

    /** A drag indicator placed in the sheet follows the sheet's state. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof HwDragImageView) {
            ((HwDragImageView) child).setBottomSheet(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sheetHeight >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(sheetHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Animations are off when the system's animator duration scale is 0. */
    public boolean isAnimationDisabled() {
        return !ValueAnimator.areAnimatorsEnabled();
    }

    /** A disabled sheet takes no drags. */
    public boolean isDragLocked() {
        return !isEnabled();
    }

    public d_2 getViewDragHelper() {
        return dragHelper;
    }
}
