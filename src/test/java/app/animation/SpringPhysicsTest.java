package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import motion.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The spring engine: each damping regime settles at its target; only the underdamped one overshoots. */
@RunWith(RobolectricTestRunner.class)
public class SpringPhysicsTest {
    /** Steps the spring from 0 towards 100 for two seconds; returns {highest position, final position, final velocity}. */
    private static float[] run(float stiffness, float damping) {
        SpringAnimation spring = new SpringAnimation(stiffness, damping);
        spring.setTarget(100f, 0f);
        float highest = 0f;
        Position position = null;
        for (int frame = 0; frame < 125; frame++) {
            position = spring.step(16);
            highest = Math.max(highest, position.x);
        }
        return new float[] {highest, position.x, position.y};
    }

    @Test
    public void underdampedOvershootsThenSettles() {
        float[] result = run(800f, 15f);
        assertTrue("overshoot " + result[0], result[0] > 120f);
        assertEquals(100f, result[1], 0.01f);
        assertEquals(0f, result[2], 0.1f);
    }

    @Test
    public void criticallyDampedSettlesWithoutOvershoot() {
        float[] result = run(100f, 20f);
        assertTrue("overshoot " + result[0], result[0] <= 100.001f);
        assertEquals(100f, result[1], 0.01f);
    }

    @Test
    public void overdampedCreepsToTargetWithoutOvershoot() {
        float[] result = run(100f, 30f);
        assertTrue("overshoot " + result[0], result[0] <= 100.001f);
        assertEquals(100f, result[1], 0.1f);
        // Slower than the critical spring: after 100 ms it is further from the target.
        SpringAnimation over = new SpringAnimation(100f, 30f);
        SpringAnimation critical = new SpringAnimation(100f, 20f);
        over.setTarget(100f, 0f);
        critical.setTarget(100f, 0f);
        assertTrue(over.step(100).x < critical.step(100).x);
    }
}
