/*
 * Holds one frame's index, width, height and duration in plain int fields. They are set once by
 * the package-private constructor and afterwards only read through the getters.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

/**
 * 帮助图片信息
 */
public class FrameInfo {
    private int mIndex;

    /** 图片宽度 */
    private int mWidth;

    /** 图片高度 */
    private int mHeight;

    /** 播放时长 */
    private int mDuration;

    FrameInfo(int index, int width, int height, int duration) {
        this.mIndex = index;
        this.mWidth = width;
        this.mHeight = height;
        this.mDuration = duration;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getIndex() {
        return mIndex;
    }
}
