package app.animation;

import android.os.SystemClock;

/**
 * A frame posted through a Handler: notes when it ran, for the spacing of the next post, and
 * ticks.
 */
class HandlerFrameRunnable implements Runnable {
    private final AnimationHandler.HandlerFrameProvider provider;

    HandlerFrameRunnable(AnimationHandler.HandlerFrameProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        provider.lastPostTime = SystemClock.uptimeMillis();
        provider.ticker.onFrame();
    }
}
