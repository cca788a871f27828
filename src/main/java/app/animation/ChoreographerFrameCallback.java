package app.animation;

import android.view.Choreographer;

/**
 * Hands each display frame of the Choreographer to the provider's ticker.
 */
class ChoreographerFrameCallback implements Choreographer.FrameCallback {
    private final AnimationHandler.ChoreographerFrameProvider provider;

    ChoreographerFrameCallback(AnimationHandler.ChoreographerFrameProvider provider) {
        this.provider = provider;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        provider.ticker.onFrame();
    }
}
