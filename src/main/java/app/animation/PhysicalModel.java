package app.animation;

import android.os.SystemClock;

/**
 * Base of the physical motion models: a start value, a target and a velocity from startTime on,
 * and the thresholds below which a change can no longer be seen.
 */
public abstract class PhysicalModel {
    /** Time precision of the settle search, in ms. */
    static final float precisionMs = 1.0f;

    /** A value threshold is this share of the smallest visible change. */
    private static final float THRESHOLD_MULTIPLIER = 0.75f;

    /** Velocity threshold per unit of value threshold (a change of one threshold in 16 ms). */
    private static final float VELOCITY_THRESHOLD_MULTIPLIER = 62.5f;

    protected float positionThreshold;

    protected float velocityThreshold;

    protected float startValue;

    protected float target;

    protected float velocity;

    protected long startTime;

    public void setMinVisibleChange(float minVisibleChange) {
        positionThreshold = minVisibleChange * THRESHOLD_MULTIPLIER;
        velocityThreshold = positionThreshold * VELOCITY_THRESHOLD_MULTIPLIER;
    }

    /** Milliseconds since startTime, on the elapsedRealtime clock. */
    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public abstract boolean isFinished(float time);

    public abstract float getAcceleration(float time);

    public abstract float getPosition(float time);

    public abstract float getVelocity(float time);

    public abstract float getSettleDuration();
}
