package com.huawei.android.hwshare.ui.hwsync;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Sizes a banner image to a fixed width once the page is laid out, keeping its aspect ratio.
 */
class ImageFitWidthRunnable extends ImageFitRunnable {
    private final int width;

    ImageFitWidthRunnable(Context context, int width, View parentView, LinearLayout imageContainer,
        ImageView previewImage) {
        super(context, 1.0f, parentView, imageContainer, previewImage);
        this.width = width;
    }

    @Override
    public void run() {
        Drawable drawable = previewImage.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fit(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
