/*
 * Turns the spring model into a stepper. step adds milliseconds to a running clock, converts them
 * to seconds, and writes the spring's absolute position to x and its velocity to y of one reused
 * Position; reset zeroes the clock and the output.
 */
package app.animation;

import motion.Position;

public class SpringAnimation extends SpringPhysics {
    private float elapsedTime = 0.0f;
    private final Position position;

    public SpringAnimation(float stiffness, float dampingRatio) {
        super(stiffness, dampingRatio, MS_TO_SECONDS);
        this.elapsedTime = 0.0f;
        this.position = new Position();
    }

    /**
     * Advances the spring by deltaT milliseconds and returns its position and velocity.
     *
     * @param deltaT long
     */
    public Position step(long deltaT) {
        this.elapsedTime += (float) deltaT;
        float elapsedTimeSeconds = this.elapsedTime / 1000.0f;
        this.position.x = getPosition(elapsedTimeSeconds);
        this.position.y = getVelocity(elapsedTimeSeconds);
        // Every call returns the same Position object, so a kept reference sees later steps
        // overwrite it.
        return this.position;
    }

    public SpringAnimation reset() {
        this.elapsedTime = 0.0f;
        this.position.x = 0.0f;
        this.position.y = 0.0f;
        return this;
    }
}
