/*
 * Plays a frame-by-frame help animation on an ImageView. addFrames queues frame descriptions,
 * start() posts FrameRunnable on a Handler, and each tick picks the next frame, starts a
 * FrameLoadTask to decode and label its bitmap off the main thread, then reposts itself. The
 * running flag is the requested state, set by start() and stop(), while animating tracks whether
 * the tick loop is still alive; stop() only clears running, and the loop ends on its next tick.
 * Each loaded frame recycles the bitmap it replaces. Right-to-left layouts get mirrored bitmaps
 * and mirrored label positions.
 */
package com.huawei.android.hwshare.ui.hwsync.help;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.hwshare.ui.hwsync.UiUtil;
import com.huawei.android.hwshare.utils.HwShareLog;
import com.huawei.android.instantshare.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FrameAnimator {
    /**
     * Used only in log messages, to tell animations apart.
     */
    private String animationTag;

    private Context context;

    /**
     * Created in bindView on the constructing thread, so the tick loop runs on that thread's
     * looper.
     */
    private Handler handler;
    /**
     * Played in list order; index counts positions in this list, and removeAllFrames empties it.
     */
    private List<FrameInfo> frames;

    /**
     * Soft reference; once it is cleared, the next tick ends the loop and notifies the listener.
     */
    private SoftReference<ImageView> imageRef;
    /**
     * Requested state, written under the object lock; the tick reads it through isRunning().
     */
    private boolean running;
    /**
     * True while FrameRunnable keeps rescheduling itself; start() checks it so it never posts a
     * second loop.
     */
    private boolean animating;
    private final Runnable frameRunnable;

    /**
     * When true, nextFrame returns null after the last frame instead of wrapping.
     */
    private boolean oneShot;
    /**
     * Position of the frame shown last; -1 before the first frame, so the first nextFrame() yields
     * 0.
     */
    private int index;
    private FrameStopListener listener;
    /**
     * Read once from the configuration at construction.
     */
    private boolean rtl = false;

    /**
     * With a null context or view, only frameRunnable is assigned, and the view, handler and frame
     * list stay null.
     */
    public FrameAnimator(Context context, ImageView imageView) {
        this.frameRunnable = new FrameRunnable();
        if (context == null || imageView == null) {
            return;
        }
        this.context = context;
        bindView(imageView);
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rtl = true;
        }
    }

    /**
     * Advances index and wraps at the end of the list. With three frames, index goes 0, 1, 2, then
     * 3 wraps to 0 and frame 0 is returned, or null when oneShot is set. With an empty list, index
     * becomes 0, the bounds check fails and null is returned, which ends the loop.
     */
    private FrameInfo nextFrame() {
        index++;
        if (index >= frames.size()) {
            index = 0;
            if (oneShot) {
                return null;
            }
        }
        if (frames.size() > index && index >= 0) {
            return frames.get(index);
        } else {
            HwShareLog.logDetail("LazyContainer", "animationFrames is null ");
            return null;
        }
    }

    private synchronized void markNotRunning() {
        this.running = false;
    }

    /**
     * One tick. A stopped animator or a cleared view ends the loop and calls the listener. A view
     * that is not shown ends it without calling the listener.
     */
    private class FrameRunnable implements Runnable {
        @Override
        public void run() {
            ImageView imageView = imageRef.get();
            if (!isRunning() || imageView == null) {
                // stopped finally
                animating = false;
                if (listener != null) {
                    listener.onStopped();
                }
                HwShareLog.logDetail("LazyContainer", "animation stopped finally : ", animationTag);
                return;
            }
            // animating is left false, so only a later start() posts the loop again.
            if (!imageView.isShown()) {
                animating = false;
                return;
            }
            animating = true;
            FrameInfo frameInfo = nextFrame();
            // null means the list ran out or is empty; running is cleared too, so isRunning()
            // reports the stop.
            if (frameInfo == null) {
                markNotRunning();
                animating = false;
                if (listener != null) {
                    listener.onStopped();
                }
                HwShareLog.logDetail("LazyContainer", "animation stopped cause onshot : ", animationTag);
            } else {
                // doInBackground decodes the first value as a drawable resource id and reads the
                // second as the computer type and the third as the frame index that select the
                // label.
                FrameLoadTask task = new FrameLoadTask(context, imageView, rtl);
                task.execute(frameInfo.getIndex(), frameInfo.getHeight(), frameInfo.getDuration());
                // getWidth() is used as the delay in milliseconds before the next tick, which is
                // scheduled without waiting for this frame's decode.
                handler.postDelayed(this, frameInfo.getWidth());
            }
        }
    }

    /**
     * Clears the frame list and releases the bitmap being shown; only a BitmapDrawable's bitmap is
     * recycled, and other drawables stay on the view. The loop is not stopped here, but its next
     * tick finds the list empty and stops.
     */
    public void removeAllFrames() {
        frames.clear();
        ImageView imageView = imageRef.get();
        if (imageView == null) {
            HwShareLog.logError("LazyContainer", "removeAllFrames imageView is null");
            return;
        }
        Drawable lastDrawable = imageView.getDrawable();
        if (lastDrawable == null) {
            HwShareLog.logError("LazyContainer", "removeAllFrames drawable is null");
            return;
        }
        if (!(lastDrawable instanceof BitmapDrawable)) {
            HwShareLog.logError("LazyContainer", "removeAllFrames drawable not BitmapDrawable");
            return;
        }
        Bitmap lastBitmap = ((BitmapDrawable) lastDrawable).getBitmap();
        if (lastBitmap != null && !lastBitmap.isRecycled()) {
            lastBitmap.recycle();
            HwShareLog.logInfo("LazyContainer", "removeAllFrames recycel last bmp" + lastBitmap);
        }
        // Cleared after recycling, so the view never draws a recycled bitmap.
        imageView.setImageBitmap(null);
    }

    public synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * Sets running even when the loop is alive, so calling start() after stop() but before the
     * next tick keeps the current loop going without going back to frame 0.
     */
    public synchronized void start() {
        running = true;
        if (animating) {
            HwShareLog.logDetail("LazyContainer", "already running, do not start!");
            return;
        }
        // init index for each start
        index = -1;
        HwShareLog.logDetail("LazyContainer", "animation cmd start : ", animationTag, ", mIndex = ", index);
        // Posted, not run inline, so the first frame runs on the handler's thread.
        handler.post(frameRunnable);
    }

    /**
     * Only clears the flag; the pending tick sees it, sets animating to false and calls the
     * listener.
     */
    public synchronized void stop() {
        HwShareLog.logDetail("LazyContainer", "animation cmd stop : ", animationTag);
        running = false;
    }

    /**
     * Resets all per-view state; called from the constructor, where animating is still false.
     */
    private synchronized void bindView(ImageView imageView) {
        // reset state
        frames = new ArrayList<FrameInfo>();
        imageRef = new SoftReference<ImageView>(imageView);
        handler = new Handler();
        if (animating) {
            stop();
        }
        this.running = false;
        this.animating = false;
        this.index = -1;
    }

    /**
     * Adds one frame per entry of picWidth, all with the same time and numbered by array position;
     * picHeight shorter than picWidth throws ArrayIndexOutOfBoundsException.
     */
    public void addFrames(int[] picWidth, int[] picHeight, int time) {
        for (int i = 0; i < picWidth.length; i++) {
            frames.add(new FrameInfo(picWidth[i], picHeight[i], time, i));
        }
    }

    /**
     * Can lag running by one tick after stop().
     */
    public boolean isAnimating() {
        return animating;
    }

    public void setAnimationTag(String animationTag) {
        this.animationTag = animationTag;
    }

    /**
     * Called on the handler thread when the loop ends through stop(), a cleared view or running
     * out of frames, but not when it pauses because the view is hidden.
     */
    public interface FrameStopListener {
        void onStopped();
    }

    /**
     * Decodes one frame resource on a background thread, draws that frame's label into it, and
     * swaps it into the view in onPostExecute.
     */
    private static class FrameLoadTask extends AsyncTask<Integer, Void, Drawable> {

        /**
         * Weak, so a pending task does not keep the Context alive; doInBackground returns null
         * once it is gone.
         */
        private WeakReference<Context> contextRef;
        private ImageView imageView;
        private boolean rtl;

        public FrameLoadTask(Context context, ImageView imageView, Boolean rtl) {
            contextRef = new WeakReference<Context>(context);
            this.imageView = imageView;
            this.rtl = rtl;
        }

        private Context getContext() {
            if (contextRef == null) {
                HwShareLog.logError("LazyContainer", "mRef is null");
                return null;
            }
            Context context = contextRef.get();
            if (context == null) {
                HwShareLog.logError("LazyContainer", "mCon is null");
            }
            return context;
        }

        @Override
        protected Drawable doInBackground(Integer... params) {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            Resources resources = context.getResources();
            int resId = params[0];
            int computerType = params[1];
            int frameIndexTmp = params[2];
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Mutable because the labels are drawn straight into this bitmap through a Canvas,
            // which rejects immutable bitmaps.
            options.inMutable = true;
            Bitmap srcBmp = BitmapFactory.decodeResource(resources, resId, options);
            // The image is mirrored before any label is drawn; the label helpers mirror only their
            // x positions, so the text itself reads normally.
            if (rtl) {
                srcBmp = UiUtil.mirrorBitmap(context, srcBmp);
            }
            if (srcBmp == null) {
                HwShareLog.logError("LazyContainer", "bmp is null");
                return null;
            }
            String textStr;
            // Only these five combinations of computer type and frame index get a label, and any
            // other frame is shown unlabeled. The two doubles are the anchor as fractions of
            // bitmap width and height, 40 is the text size in dp, and the last argument is the
            // alignment for drawLabel or the wrap width in dp for drawLayoutLabel.
            if (computerType == 0 && frameIndexTmp == 0) {
                textStr = resources.getString(R.string.help_win10_computer);
                drawLayoutLabel(resources, srcBmp, textStr, 0.40416, 0.32917, 40, context.getColor(R.color.white), 272);
            } else if (computerType == 0 && frameIndexTmp == 3) {
                textStr = resources.getString(R.string.help_windows_network);
                drawLabel(resources, srcBmp, textStr, 0.48819, 0.5, 40, context.getColor(R.color.white), 1);
            } else if (computerType == 1 && frameIndexTmp == 3) {
                textStr = resources.getString(R.string.help_mac_go);
                drawLabel(resources, srcBmp, textStr, 0.5673, 0.17291, 40, context.getColor(R.color.white), 0);
            } else if (computerType == 1 && frameIndexTmp == 7) {
                textStr = resources.getString(R.string.help_mac_network);
                drawLabel(resources, srcBmp, textStr, 0.40694, 0.39, 40, context.getColor(R.color.white), 1);
            } else if (computerType == 1 && frameIndexTmp == 11) {
                textStr = resources.getString(R.string.help_mac_connect);
                drawLayoutLabel(resources, srcBmp, textStr, 0.81875, 0.18333, 40, context.getColor(R.color.white), 272);
            } else {
                HwShareLog.logError("LazyContainer", "Wrong computer type and index");
            }
            return new BitmapDrawable(resources, srcBmp);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            Drawable lastDrawable = imageView.getDrawable();
            if (!(lastDrawable instanceof BitmapDrawable)) {
                HwShareLog.logInfo("LazyContainer", "drawable is null");
            } else {
                Bitmap lastBitmap = ((BitmapDrawable) lastDrawable).getBitmap();
                if (lastBitmap != null && !lastBitmap.isRecycled()) {
                    lastBitmap.recycle();
                    HwShareLog.logInfo("LazyContainer", "recycel last bmp" + lastBitmap);
                }
            }
            if (result != null) {
                HwShareLog.logInfo("LazyContainer", "set current drawable");
                imageView.setImageDrawable(result);
            }
        }

        /**
         * Draws one line of text into src and returns that same bitmap. Alignment 0 centres the
         * text on the anchor, with the baseline half the text height below it: on a 1000 px bitmap
         * with xPercent 0.5673 and text 200 px wide, x = 567.3 - 100, truncated to 467, or 332
         * when mirrored. Alignment 1 starts the text at the anchor, or ends it there when
         * mirrored, with the baseline one text height below it. Any other value draws at 0,0.
         */
        private Bitmap drawLabel(Resources resources, Bitmap src, String text, double xPercent, double yPercent,
            int size, int color, int direction) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setTextSize(dpToPx(resources, size));
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            Canvas canvas = new Canvas(src);
            int x = 0;
            int y = 0;
            if (direction == 0) {
                if (!rtl) {
                    x = (int) (src.getWidth() * xPercent - bounds.width() * 0.5);
                } else {
                    x = (int) (src.getWidth() * (1 - xPercent) - bounds.width() * 0.5);
                }
                y = (int) (src.getHeight() * yPercent + bounds.height() * 0.5);
            } else if (direction == 1) {
                if (!rtl) {
                    x = (int) (src.getWidth() * xPercent);
                } else {
                    x = (int) (src.getWidth() * (1 - xPercent) - bounds.width());
                }
                y = (int) (src.getHeight() * yPercent) + bounds.height();
            } else {
                HwShareLog.logError("LazyContainer", "Wrong alignFlag");
            }
            canvas.drawText(text, x, y, paint);
            return src;
        }

        /**
         * Wraps the text to maxWidth dp, centred in that box, and places the box centred on the
         * anchor with its top half the text size above it. At density 3 on a 1080 px bitmap with
         * xPercent 0.40416, the box is 816 px and the anchor is at 436 px, so the box starts at
         * 436 - 408 = 28 px.
         */
        private Bitmap drawLayoutLabel(Resources resources, Bitmap src, String text, double xPercent, double yPercent,
            int size, int color, int maxWidth) {
            TextPaint paint = new TextPaint();
            paint.setColor(color);
            paint.setTextSize(dpToPx(resources, size));

            StaticLayout mTextLayout = new StaticLayout(text, paint, dpToPx(resources, maxWidth),
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            Canvas canvas = new Canvas(src);
            int xTranslate = 0;
            if (!rtl) {
                xTranslate = (int) (src.getWidth() * xPercent) - dpToPx(resources, maxWidth) / 2;
            } else {
                xTranslate = (int) (src.getWidth() * (1 - xPercent)) - dpToPx(resources, maxWidth) / 2;
            }
            int yTranslate = (int) (src.getHeight() * yPercent) - dpToPx(resources, size) / 2;
            // StaticLayout always draws from the canvas origin, so the label is positioned by
            // moving that origin.
            canvas.translate(xTranslate, yTranslate);
            mTextLayout.draw(canvas);
            return src;
        }

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating: 15 dp at density 1.5 is
         * 22.5, giving 23 px.
         */
        private int dpToPx(Resources resources, float dp) {
            float scale = resources.getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }

    }

}
