/*
 * Runs frame callbacks on a per-thread loop. postCallback adds a callback to an ordered list and,
 * when the list was empty, asks the lazily chosen FrameProvider to schedule a frame.
 * FrameTicker.onFrame stamps the uptime and runs each live callback whose optional start delay has
 * passed. It then compacts removed slots and schedules the next frame only while callbacks remain.
 * removeCallback nulls a slot instead of shifting the list, so a removal made from inside a
 * callback does not disturb the running index loop.
 */
package app.animation;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.HashMap;

class AnimationHandler {
    /**
     * Holds one handler per thread; getInstance creates it the first time that thread asks.
     */
    public static final ThreadLocal<AnimationHandler> instances = new ThreadLocal();
    private final ArrayList<FrameCallback> callbacks = new ArrayList();
    /**
     * Uptime in milliseconds before which a callback is skipped; isDelayPassed deletes the entry
     * once that time has passed, so later frames run the callback without the check.
     */
    private final HashMap<FrameCallback, Long> commitTimes = new HashMap();
    private FrameProvider frameProvider;
    private long lastFrameTime = 0;
    private boolean needsCleanup = false;
    private final FrameTicker ticker = new FrameTicker();

    interface FrameCallback {
        boolean doFrame(long frameTime);
    }

    abstract static class FrameProvider {
        final FrameTicker ticker;

        abstract void scheduleNext();

        FrameProvider(FrameTicker ticker) {
            this.ticker = ticker;
        }
    }

    static class ChoreographerFrameProvider extends FrameProvider {
        private final Choreographer choreographer = Choreographer.getInstance();
        private final Choreographer.FrameCallback frameCallback = new ChoreographerFrameCallback(this);

        ChoreographerFrameProvider(FrameTicker ticker) {
            super(ticker);
        }

        @Override
        void scheduleNext() {
            this.choreographer.postFrameCallback(this.frameCallback);
        }
    }

    static class HandlerFrameProvider extends FrameProvider {
        long lastPostTime = -1;
        private final Runnable frameRunnable = new HandlerFrameRunnable(this);
        /**
         * Bound to the looper of the thread that builds this provider, which is the thread that
         * first posts a callback.
         */
        private final Handler handler = new Handler(Looper.myLooper());

        HandlerFrameProvider(FrameTicker ticker) {
            super(ticker);
        }

        @Override
        void scheduleNext() {
            long currentTime = SystemClock.uptimeMillis();
            // Aims for about 10 ms after lastPostTime: with lastPostTime 1000 and uptime 1004 the
            // delay is 6 ms, and once 10 ms or more have gone by it is 0.
            this.handler.postDelayed(this.frameRunnable, Math.max(10 - (currentTime - this.lastPostTime), 0));
        }
    }

    class FrameTicker {
        void onFrame() {
            AnimationHandler.this.lastFrameTime = SystemClock.uptimeMillis();
            AnimationHandler.this.doAnimationFrame(AnimationHandler.this.lastFrameTime);
            // The list was compacted just before, so its size is the live count; with none left
            // the loop stops and the next postCallback restarts it.
            if (AnimationHandler.this.callbacks.size() > 0) {
                AnimationHandler.this.getProvider().scheduleNext();
            }
        }
    }

    AnimationHandler() {
    }

    private void removeNullCallbacks() {
        if (this.needsCleanup) {
            // Walks backwards so removing an entry does not shift the indices still to be visited.
            for (int i = this.callbacks.size() - 1; i >= 0; i--) {
                if (this.callbacks.get(i) == null) {
                    this.callbacks.remove(i);
                }
            }
            this.needsCleanup = false;
        }
    }

    public static AnimationHandler getInstance() {
        if (instances.get() == null) {
            instances.set(new AnimationHandler());
        }
        return (AnimationHandler) instances.get();
    }

    private FrameProvider getProvider() {
        if (this.frameProvider == null) {
            // Choreographer is used from API 16; older versions fall back to delayed handler
            // posts.
            if (Build.VERSION.SDK_INT >= 16) {
                this.frameProvider = new ChoreographerFrameProvider(this.ticker);
            } else {
                this.frameProvider = new HandlerFrameProvider(this.ticker);
            }
        }
        return this.frameProvider;
    }

    public void postCallback(FrameCallback callback, long delayMillis) {
        // A non-empty list means a frame is already pending, so only the first callback requests
        // one; a repeated post keeps a single list entry but may replace its delay.
        if (this.callbacks.size() == 0) {
            getProvider().scheduleNext();
        }
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
        // A zero or negative delay leaves an earlier commit time in place.
        if (delayMillis > 0) {
            this.commitTimes.put(callback, Long.valueOf(SystemClock.uptimeMillis() + delayMillis));
        }
    }

    private boolean isDelayPassed(FrameCallback callback, long currentTime) {
        if (this.commitTimes.get(callback) == null) {
            return true;
        }
        // The callback waits while its commit time is at or after now: posted with a 100 ms delay
        // at uptime 5000, it is skipped in a frame at 5100 and first runs at 5101 or later.
        if (((Long) this.commitTimes.get(callback)).longValue() >= currentTime) {
            return false;
        }
        this.commitTimes.remove(callback);
        return true;
    }

    public void removeCallback(FrameCallback callback) {
        this.commitTimes.remove(callback);
        int id = this.callbacks.indexOf(callback);
        if (id >= 0) {
            // cleared slots are dropped after the current frame
            this.callbacks.set(id, null);
            this.needsCleanup = true;
        }
    }

    private void doAnimationFrame(long frameTime) {
        long currentTime = SystemClock.uptimeMillis();
        // The size is re-read on every pass, so a callback posted during this frame is appended
        // and can run in the same frame.
        for (int i = 0; i < this.callbacks.size(); i++) {
            FrameCallback callback = (FrameCallback) this.callbacks.get(i);
            if (callback != null) {
                if (isDelayPassed(callback, currentTime)) {
                    // frameTime is the uptime stamped by FrameTicker; the delay check uses its own
                    // fresh reading.
                    callback.doFrame(frameTime);
                }
            }
        }
        removeNullCallbacks();
    }
}
