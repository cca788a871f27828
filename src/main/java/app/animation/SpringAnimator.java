package app.animation;

/**
 * Spring animator: moves a property of a target from a start value to an end value along a damped
 * spring, one display frame at a time, and stops once the spring is at rest.
 */
public class SpringAnimator implements AnimationHandler.FrameCallback {
    /** The smallest change of the property that shows: one pixel. */
    private static final float MIN_VISIBLE_CHANGE = 1.0f;

    private final Object target;

    private final SpringProperty property;

    private final SpringPhysics spring;

    private final float startValue;

    private final float endValue;

    private final float startVelocity;

    private long startFrameTime = -1;

    private boolean running;

    public SpringAnimator(Object target, SpringProperty property, float stiffness, float damping, float startValue,
            float endValue, float velocity) {
        this.target = target;
        this.property = property;
        this.spring = new SpringPhysics(stiffness, damping, MIN_VISIBLE_CHANGE);
        this.startValue = startValue;
        this.endValue = endValue;
        this.startVelocity = velocity;
    }

    /**
     * Starts the animation on the calling thread's frames. The target takes the start value at
     * once; a running animation is left as it is.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startFrameTime = -1;
        property.setValue(target, startValue);
        // The spring runs in offsets from the start value, from 0 to endValue - startValue.
        spring.animateTo(endValue - startValue, startVelocity, 0);
        AnimationHandler.getInstance().postCallback(this, 0);
    }

    @Override
    public boolean doFrame(long frameTime) {
        if (startFrameTime < 0) {
            startFrameTime = frameTime;
        }
        float seconds = (frameTime - startFrameTime) / 1000.0f;
        float offset = spring.getPosition(seconds);
        if (spring.isAtRest(offset, spring.getVelocity(seconds))) {
            property.setValue(target, endValue);
            running = false;
            AnimationHandler.getInstance().removeCallback(this);
            return true;
        }
        property.setValue(target, startValue + offset);
        return false;
    }
}
