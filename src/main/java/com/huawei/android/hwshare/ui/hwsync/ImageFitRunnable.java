/*
 * Sizes the image once it runs, typically after layout. It reads the drawable's intrinsic size and
 * takes heightRatio of the parent's current height as the target height. The width comes from the
 * image's aspect ratio. fit then writes both into the image's layout params and re-lays out the
 * container.
 */
package com.huawei.android.hwshare.ui.hwsync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Sizes a banner image to a share of its page's height once the page is laid out, keeping the
 * image's aspect ratio.
 */
class ImageFitRunnable implements Runnable {
    final View parentView;

    final LinearLayout imageContainer;

    final ImageView previewImage;

    private final float heightRatio;

    ImageFitRunnable(Context context, float heightRatio, View parentView, LinearLayout imageContainer,
        ImageView previewImage) {
        this.heightRatio = heightRatio;
        this.parentView = parentView;
        this.imageContainer = imageContainer;
        this.previewImage = previewImage;
    }

    @Override
    public void run() {
        Drawable drawable = previewImage.getDrawable();
        // Skips a missing drawable or a non-positive intrinsic size, so the ratio never divides by
        // zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The parent height is 0 before layout, which would give a 0 by 0 image; the cast
        // truncates.
        int height = (int) (parentView.getHeight() * heightRatio);
        // With parent 1000, ratio 0.4 and a 300x200 drawable, height is 400 and width is
        // 400*300/200 = 600.
        fit(height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), height);
    }

    /**
     * Edits the image's existing layout params in place, so the image must already have params.
     */
    void fit(int width, int height) {
        ViewGroup.LayoutParams params = previewImage.getLayoutParams();
        params.width = width;
        params.height = height;
        previewImage.setLayoutParams(params);
        imageContainer.requestLayout();
    }
}
